/*
 * Handles the admin command: after a permission check, the first argument picks reload, unregister
 * or forcelogin, and each one reports back through plugin message keys with a name placeholder.
 * Unregister deletes the stored account and, if a player with that exact name is online, passes
 * them to auth().logout. Forcelogin works only on online players. Tab completion offers the three
 * subcommand words to permitted senders and nothing for later arguments.
 */
package ru.teldenex.authen.command;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.teldenex.authen.Authen;

/**
 * Administration subcommands: reload | unregister <name> | forcelogin <name>
 */
public final class AdminCommand implements CommandExecutor, TabCompleter {

    private final Authen plugin;

    public AdminCommand(Authen plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {
        // The permission check comes before argument parsing, so a sender without authen.admin
        // gets only the no-permission message, even for malformed arguments.
        if (!sender.hasPermission("authen.admin")) {
            plugin.messages().send(sender, "no-permission");
            return true;
        }
        if (args.length == 0) {
            plugin.messages().send(sender, "admin-usage");
            return true;
        }
        // Locale.ROOT lowercasing makes "RELOAD" and "Reload" pick the same branch without
        // locale-specific letter rules such as the Turkish dotted i.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                plugin.reloadAll();
                plugin.messages().send(sender, "admin-reload");
            }
            case "unregister" -> {
                if (args.length < 2) {
                    plugin.messages().send(sender, "admin-usage");
                    return true;
                }
                String name = args[1];
                // An unknown name is reported and nothing is deleted.
                if (!plugin.storage().isRegistered(name)) {
                    plugin.messages().send(sender, "admin-unregister-notfound",
                            plugin.auth().placeholders("name", name));
                    return true;
                }
                plugin.storage().delete(name);
                // The online lookup runs after deletion; an offline name just skips the logout.
                Player online = Bukkit.getPlayerExact(name);
                if (online != null) plugin.auth().logout(online);
                plugin.messages().send(sender, "admin-unregister-success",
                        plugin.auth().placeholders("name", name));
            }
            case "forcelogin" -> {
                if (args.length < 2) {
                    plugin.messages().send(sender, "admin-usage");
                    return true;
                }
                String name = args[1];
                // A registered but offline name gets player-not-found, because forcelogin needs a
                // live Player.
                Player online = Bukkit.getPlayerExact(name);
                if (online == null) {
                    plugin.messages().send(sender, "player-not-found",
                            plugin.auth().placeholders("name", name));
                    return true;
                }
                plugin.auth().forceLogin(online);
                plugin.messages().send(sender, "admin-forcelogin-success",
                        plugin.auth().placeholders("name", name));
            }
            // Any other first word, for example "help", falls back to the usage message.
            default -> plugin.messages().send(sender, "admin-usage");
        }
        // Returning true on every path stops Bukkit from also printing the command's registered
        // usage text.
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                                @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("authen.admin")) return List.of();
        // Only the first argument is completed; no player names are suggested for the second.
        if (args.length == 1) return List.of("reload", "unregister", "forcelogin");
        return List.of();
    }
}
