// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {

    public AsyncChatEvent(Player player) {
        super(player);
    }
}
