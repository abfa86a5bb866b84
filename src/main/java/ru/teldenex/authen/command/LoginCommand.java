/*
 * Logs in a registered, not yet authenticated player using the first argument as the password. On
 * failure it counts the attempt and either kicks the player or shows how many tries remain.
 */
package ru.teldenex.authen.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import ru.teldenex.authen.Authen;
import ru.teldenex.authen.config.Settings;

public final class LoginCommand implements CommandExecutor {

    private final Authen plugin;

    public LoginCommand(Authen plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "players-only");
            return true;
        }
        // The refusals run in a fixed order: login disabled, already authenticated, not
        // registered, then missing argument.
        Settings s = plugin.auth().settings();
        if (!s.loginEnabled) {
            plugin.messages().send(player, "login-disabled");
            return true;
        }
        if (plugin.auth().isAuthenticated(player)) {
            plugin.messages().send(player, "already-authenticated");
            return true;
        }
        if (!plugin.storage().isRegistered(player.getName())) {
            plugin.messages().send(player, "not-registered");
            return true;
        }
        if (args.length < 1) {
            plugin.messages().send(player, "login-usage");
            return true;
        }

        if (plugin.auth().login(player, args[0])) {
            plugin.messages().send(player, "login-success");
            return true;
        }

        // The count returned here is what gets compared with max-attempts for both the kick and
        // the remaining figure.
        int attempts = plugin.auth().recordFailedAttempt(player);
        int max = s.maxAttempts;
        // A max of 0 or less turns the limit off; reaching the limit kicks only when
        // kick-on-max-attempts is set.
        if (max > 0 && attempts >= max && s.kickOnMaxAttempts) {
            player.kick(plugin.messages().component("kick-too-many-attempts"));
            return true;
        }
        // Example: with max 5 and 3 attempts this shows "2"; with kicking off, 7 attempts is
        // clamped to "0"; with max 0 it shows "∞".
        String remaining = max > 0 ? String.valueOf(Math.max(0, max - attempts)) : "∞";
        plugin.messages().send(player, "wrong-password",
                plugin.auth().placeholders("remaining", remaining));
        return true;
    }
}
