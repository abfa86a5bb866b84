// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
