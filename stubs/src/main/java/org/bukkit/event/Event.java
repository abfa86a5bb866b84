// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.event;

/** The stand-in keeps the cancel flag here; only events that implement Cancellable expose it. */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
