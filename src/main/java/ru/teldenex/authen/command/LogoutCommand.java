/*
 * Lets an authenticated player end their login through auth().logout; console senders and
 * unauthenticated players only receive a message.
 */
package ru.teldenex.authen.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import ru.teldenex.authen.Authen;

/** Logs out an authenticated player. */
public final class LogoutCommand implements CommandExecutor {

    private final Authen plugin;

    public LogoutCommand(Authen plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "players-only");
            return true;
        }
        // Players who are not logged in are refused instead of being logged out a second time.
        if (!plugin.auth().isAuthenticated(player)) {
            plugin.messages().send(player, "not-authenticated");
            return true;
        }
        plugin.auth().logout(player);
        plugin.messages().send(player, "logout-success");
        return true;
    }
}
