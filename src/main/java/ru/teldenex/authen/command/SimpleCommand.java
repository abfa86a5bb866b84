/*
 * Wraps an executor and an optional completer as a Command object for the caller to register on
 * the command map; it passes itself as the command argument to both.
 */
package ru.teldenex.authen.command;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command registered straight on the server's command map, so plugin.yml lists none. It hands
 * execution to its executor and completion to its completer.
 */
public final class SimpleCommand extends Command {

    private final CommandExecutor executor;
    private final TabCompleter completer;

    public SimpleCommand(@NotNull String name, @NotNull List<String> aliases, @Nullable String permission,
                         @NotNull CommandExecutor executor, @Nullable TabCompleter completer) {
        // The description is empty and the usage message is a slash and the name, e.g. "/logout".
        super(name, "", "/" + name, aliases);
        setPermission(permission);
        this.executor = executor;
        this.completer = completer;
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias,
                                             @NotNull String[] args) {
        // A missing completer, or one that returns null, gives an empty immutable list, so callers
        // never receive null.
        List<String> result = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return result == null ? List.of() : result;
    }
}
