package ru.teldenex.authen.config;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

import ru.teldenex.authen.Authen;

/**
 * MiniMessage texts from the messages section of config.yml. A key that the config lacks shows
 * as the key itself.
 */
public final class Messages {

    private final Authen plugin;
    private ConfigurationSection section;

    public Messages(Authen plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        section = plugin.getConfig().getConfigurationSection("messages");
    }

    /** The text behind the prefix. */
    public Component component(String key) {
        return component(key, Map.of());
    }

    /** The text behind the prefix, with each placeholder such as {@code <name>} filled as plain text. */
    public Component component(String key, Map<String, String> placeholders) {
        TagResolver.Builder resolvers = TagResolver.builder();
        placeholders.forEach((name, value) -> resolvers.resolver(Placeholder.unparsed(name, value)));
        return MiniMessage.miniMessage().deserialize(text("prefix", "") + text(key, key), resolvers.build());
    }

    /** The bare text without the prefix, for titles. */
    public Component raw(String key) {
        return MiniMessage.miniMessage().deserialize(text(key, key));
    }

    public void send(CommandSender sender, String key) {
        sender.sendMessage(component(key));
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(component(key, placeholders));
    }

    private String text(String key, String fallback) {
        return section == null ? fallback : section.getString(key, fallback);
    }
}
