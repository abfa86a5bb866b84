// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
