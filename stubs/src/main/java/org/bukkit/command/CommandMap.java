// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.command;

public interface CommandMap {

    /** Files the command under its name and aliases, each also as fallbackPrefix:label. */
    boolean register(String fallbackPrefix, Command command);
}
