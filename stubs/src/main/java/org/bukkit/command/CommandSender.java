// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** As in Paper, a sender is an Adventure audience: messages and titles are Adventure's. */
public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String permission);
}
