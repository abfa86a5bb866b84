// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers each of the listener's @EventHandler methods. */
    void registerEvents(Listener listener, Plugin plugin);
}
