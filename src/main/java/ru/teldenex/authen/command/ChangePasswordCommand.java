/*
 * Lets an authenticated player change their password with old and new arguments. The new password
 * is validated first, and then auth().changePassword decides, using the old password, whether the
 * change succeeds.
 */
package ru.teldenex.authen.command;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import ru.teldenex.authen.Authen;

public final class ChangePasswordCommand implements CommandExecutor {

    private final Authen plugin;

    public ChangePasswordCommand(Authen plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "players-only");
            return true;
        }
        if (!plugin.auth().isAuthenticated(player)) {
            plugin.messages().send(player, "not-authenticated");
            return true;
        }
        if (args.length < 2) {
            plugin.messages().send(player, "changepassword-usage");
            return true;
        }
        // Validation runs on the new password before the old one is checked, so a weak new
        // password is refused even when the old one is wrong. A non-null Component is the error
        // text and is sent as-is.
        Component error = plugin.auth().validatePassword(player.getName(), args[1]);
        if (error != null) {
            player.sendMessage(error);
            return true;
        }
        // A false result is always reported as a wrong old password.
        if (plugin.auth().changePassword(player, args[0], args[1])) {
            plugin.messages().send(player, "changepassword-success");
        } else {
            plugin.messages().send(player, "changepassword-wrong-old");
        }
        return true;
    }
}
