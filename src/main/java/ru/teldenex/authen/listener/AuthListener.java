/*
 * Cancels or undoes the actions of players whom the plugin's auth service does not report as
 * authenticated, one protection key at a time. Each guard handler goes through block, so it acts
 * only when the player is locked and that key is switched on in settings. Join and quit are always
 * passed to the auth service, with no check. Commands are handled differently from other actions:
 * typed commands are checked against a small allowed set, and the command list sent to the client
 * is trimmed down to that set.
 */
package ru.teldenex.authen.listener;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Locale;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;

import ru.teldenex.authen.Authen;

/** Блокировка действий игроков, которые ещё не авторизовались. */
public final class AuthListener implements Listener {

    /** Команды, разрешённые до авторизации. */
    private static final Set<String> ALLOWED_COMMANDS = Set.of("login", "l", "register", "reg");

    /**
     * Gives access to the auth service, its settings and the message sender; every handler reads
     * state through it on each event instead of caching anything.
     */
    private final Authen plugin;

    public AuthListener(Authen plugin) {
        this.plugin = plugin;
    }

    /**
     * A player counts as locked exactly while the auth service returns false for isAuthenticated,
     * so the lock lifts as soon as that service changes its answer.
     */
    private boolean locked(Player player) {
        return !plugin.auth().isAuthenticated(player);
    }

    /**
     * Both conditions must hold: an authenticated player is never blocked, and a locked player is
     * blocked only for keys whose protection settings enable, so an admin can switch off single
     * guards such as "hunger".
     */
    private boolean block(Player player, String protection) {
        return locked(player) && plugin.auth().settings().protection(protection);
    }

    /**
     * Join and quit carry no guard; the auth service receives every join and quit and keeps its
     * own per-player state.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.auth().handleJoin(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.auth().handleQuit(event.getPlayer());
    }

    /**
     * Cancelled moves are skipped, and a null destination returns early because the coordinates
     * below read from it.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        if (!block(event.getPlayer(), "move") || event.getTo() == null) {
            return;
        }
        // Only position is compared, so turning the head alone leaves the event untouched; exact
        // double comparison means even a tiny shift counts as movement.
        boolean moved = event.getFrom().getX() != event.getTo().getX()
                || event.getFrom().getY() != event.getTo().getY()
                || event.getFrom().getZ() != event.getTo().getZ();
        if (moved) {
            // The player is put back at the old coordinates but keeps the new view direction, so
            // from (10, 64, 5) to (10.3, 64, 5) yields (10, 64, 5) facing the new way.
            event.setTo(event.getFrom().clone().setDirection(event.getTo().getDirection()));
        }
    }

    /**
     * LOWEST priority cancels chat before other listeners act on it; the player is sent the
     * not-authenticated message instead.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        if (block(event.getPlayer(), "chat")) {
            event.setCancelled(true);
            plugin.messages().send(event.getPlayer(), "not-authenticated");
        }
    }

    /**
     * Lets a locked player run only the login and register commands; every other command is
     * cancelled and the player is told to authenticate.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!block(player, "commands")) {
            return;
        }
        // Only the first space-separated token is checked, lowercased with the root locale so
        // results do not depend on the server language.
        String first = event.getMessage().toLowerCase(Locale.ROOT).split(" ")[0];
        if (first.startsWith("/")) {
            first = first.substring(1);
        }
        // A namespace prefix is dropped after the first colon, so "/Authen:LOGIN secret" becomes
        // "authen:login" and then "login", which is allowed.
        if (first.contains(":")) {
            first = first.substring(first.indexOf(':') + 1);
        }
        if (ALLOWED_COMMANDS.contains(first)) {
            return;
        }
        event.setCancelled(true);
        plugin.messages().send(player, "not-authenticated");
    }

    /**
     * Trims the command list sent to the client, which shapes what tab completion offers; these
     * names carry no leading slash, so only the namespace is stripped.
     */
    @EventHandler
    public void onCommandSend(PlayerCommandSendEvent event) {
        if (!block(event.getPlayer(), "hide-commands")) {
            return;
        }
        // The namespace is stripped before lowercasing here, the reverse of onCommand;
        // "authen:REG" becomes "REG" and then "reg", so it stays in the list.
        event.getCommands().removeIf(cmd -> {
            String base = cmd.contains(":") ? cmd.substring(cmd.indexOf(':') + 1) : cmd;
            return !ALLOWED_COMMANDS.contains(base.toLowerCase(Locale.ROOT));
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (block(event.getPlayer(), "interact")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (block(event.getPlayer(), "interact-entity")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (block(event.getPlayer(), "block-break")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (block(event.getPlayer(), "block-place")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event) {
        if (block(event.getPlayer(), "sign-change")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBookEdit(PlayerEditBookEvent event) {
        if (block(event.getPlayer(), "book-edit")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        if (block(event.getPlayer(), "bucket")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        if (block(event.getPlayer(), "bucket")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBed(PlayerBedEnterEvent event) {
        if (block(event.getPlayer(), "bed")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        if (block(event.getPlayer(), "fishing")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (block(event.getPlayer(), "consume")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        if (block(event.getPlayer(), "toggle-flight")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDropItem(PlayerDropItemEvent event) {
        if (block(event.getPlayer(), "drop-item")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        // For pickup, inventory, damage and hunger events the pattern match limits the guard to
        // players; events from other entities pass through unchanged.
        if (event.getEntity() instanceof Player player && block(player, "pickup-item")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (block(event.getPlayer(), "swap-hands")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onItemHeld(PlayerItemHeldEvent event) {
        if (block(event.getPlayer(), "item-held")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (event.getPlayer() instanceof Player player && block(player, "inventory-open")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player && block(player, "inventory-click")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player && block(player, "inventory-drag")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && block(player, "damage-taken")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamageByEntity(EntityDamageByEntityEvent event) {
        // This guard checks the attacker rather than the victim: it cancels only when the damaging
        // entity itself is a locked player.
        if (event.getDamager() instanceof Player player && block(player, "damage-dealt")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onHunger(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player player && block(player, "hunger")) {
            event.setCancelled(true);
        }
    }

    /**
     * Experience gain is removed by setting the amount to 0 rather than by cancelling the event.
     */
    @EventHandler(ignoreCancelled = true)
    public void onExpChange(PlayerExpChangeEvent event) {
        if (block(event.getPlayer(), "exp-change")) {
            event.setAmount(0);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMobTarget(EntityTargetLivingEntityEvent event) {
        // Keyed on the target, so mobs cannot pick a locked player as a target while the guard is
        // on.
        if (event.getTarget() instanceof Player player && block(player, "mob-target")) {
            event.setCancelled(true);
        }
    }
}
