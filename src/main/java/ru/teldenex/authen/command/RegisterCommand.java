/*
 * Registers the calling player's name with a password typed twice. It first checks that
 * registration is on, that the player is neither authenticated nor already registered, that both
 * entries match, that the password passes auth().validatePassword and that the IP account limit
 * allows another account. Each failed check sends its own message key and stops.
 */
package ru.teldenex.authen.command;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import ru.teldenex.authen.Authen;
import ru.teldenex.authen.auth.AuthManager;
import ru.teldenex.authen.config.Settings;

public final class RegisterCommand implements CommandExecutor {

    private final Authen plugin;

    public RegisterCommand(Authen plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "players-only");
            return true;
        }
        Settings s = plugin.auth().settings();
        if (!s.registrationEnabled) {
            plugin.messages().send(player, "registration-disabled");
            return true;
        }
        if (plugin.auth().isAuthenticated(player)) {
            plugin.messages().send(player, "already-authenticated");
            return true;
        }
        if (plugin.storage().isRegistered(player.getName())) {
            plugin.messages().send(player, "already-registered");
            return true;
        }
        if (args.length < 2) {
            plugin.messages().send(player, "register-usage");
            return true;
        }
        // The comparison is exact and case-sensitive, so "Pass1" and "pass1" count as a mismatch.
        if (!args[0].equals(args[1])) {
            plugin.messages().send(player, "password-mismatch");
            return true;
        }
        Component error = plugin.auth().validatePassword(player.getName(), args[0]);
        if (error != null) {
            player.sendMessage(error);
            return true;
        }
        // Anti-abuse: limit the number of accounts per IP address.
        if (s.maxAccountsPerIp > 0) {
            // A limit of 0 or less skips this block entirely, and a null address also lets
            // registration through.
            String ip = AuthManager.ip(player);
            // The existing count must stay below the limit: with max 1, an address that already
            // has one account is refused.
            if (ip != null && plugin.storage().countAccountsByIp(ip) >= s.maxAccountsPerIp) {
                plugin.messages().send(player, "max-accounts-ip",
                        plugin.auth().placeholders("max", String.valueOf(s.maxAccountsPerIp)));
                return true;
            }
        }
        // Registration happens only after every check above has passed.
        plugin.auth().register(player, args[0]);
        plugin.messages().send(player, "register-success");
        return true;
    }
}
