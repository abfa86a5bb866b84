// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.event;

public interface Listener {
}
