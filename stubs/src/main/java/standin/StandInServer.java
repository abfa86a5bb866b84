// Stand-in for a Paper server (stubs/): loads Authen as Paper does so that its jobs can be run here.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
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
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * One world, its players and the plug-in named by plugin.yml on the class path. Everything a
 * player or the console is shown is printed as "who | line" and kept in {@link #log}.
 */
public final class StandInServer implements Server {

    public final List<String> log = new ArrayList<>();
    public final StandInPluginManager pluginManager = new StandInPluginManager();
    public final StandInCommandMap commandMap = new StandInCommandMap();
    public final StandInScheduler scheduler = new StandInScheduler();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    /**
     * The spawn is fixed at x 0.5, y 64, z 0.5 in this stub, while a Paper world keeps its own
     * spawn point, which can be moved.
     */
    private final World world = () -> new Location(this.world, 0.5, 64, 0.5);
    private final File dataFolder;
    private JavaPlugin plugin;

    public final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print("console", plain(message));
        }
    };

    public StandInServer(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** Creates the main class that plugin.yml names and enables it, as Paper does. */
    public void start() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String version = String.valueOf(description.get("version"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, dataFolder, () -> version);
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
        pluginManager.clear();
        scheduler.clear();
    }

    /** Disables the plug-in and enables a fresh instance, with the players still online. */
    public void reload() throws ReflectiveOperationException {
        stop();
        start();
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    /** Pre-login, then join; a refused player is shown the kick and stays off the server. */
    public StandInPlayer join(String name, String ip) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(ip);
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, address);
        // The pre-login event runs on the caller's thread here, whereas Paper fires it off the
        // main thread.
        pluginManager.callEvent(preLogin);
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(name, "kicked: " + plain(preLogin.kickMessage()));
            return null;
        }
        // The player's socket address always carries port 0 here, while Paper gives the address
        // and port of the real connection.
        StandInPlayer player = new StandInPlayer(this, name, new InetSocketAddress(address, 0), world.getSpawnLocation());
        players.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StandInPlayer player) {
        String key = player.getName().toLowerCase(Locale.ROOT);
        if (players.get(key) == player) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(key);
        }
    }

    /** A command typed by the player, without its slash; it runs unless the event is cancelled. */
    public void command(StandInPlayer player, String line) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            commandMap.dispatch(player, event.getMessage().substring(1));
        }
    }

    /** Everyone online sees the line unless the event is cancelled. */
    public void chat(StandInPlayer player, String text) {
        AsyncChatEvent event = new AsyncChatEvent(player);
        // The chat event is called on the caller's thread, and the raw text goes to every online
        // player whatever the event's message, renderer or viewers hold; Paper usually fires it
        // asynchronously and renders the message for the event's viewers.
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            List.copyOf(players.values()).forEach(p -> print(p.getName(), "<" + player.getName() + "> " + text));
        }
    }

    /** Fires the event of a protection key in config.yml with this player as the one who acts. */
    public Event act(StandInPlayer player, String action) {
        Event event = switch (action) {
            // Every move here goes exactly one block along x from the current location.
            case "move" -> new PlayerMoveEvent(player, player.getLocation(), player.getLocation().add(1, 0, 0));
            case "interact" -> new PlayerInteractEvent(player);
            case "interact-entity" -> new PlayerInteractEntityEvent(player);
            case "block-break" -> new BlockBreakEvent(player);
            case "block-place" -> new BlockPlaceEvent(player);
            case "sign-change" -> new SignChangeEvent(player);
            case "book-edit" -> new PlayerEditBookEvent(player);
            case "bucket" -> new PlayerBucketEmptyEvent(player);
            case "bed" -> new PlayerBedEnterEvent(player);
            case "fishing" -> new PlayerFishEvent(player);
            case "consume" -> new PlayerItemConsumeEvent(player);
            case "toggle-flight" -> new PlayerToggleFlightEvent(player);
            case "drop-item" -> new PlayerDropItemEvent(player);
            case "pickup-item" -> new EntityPickupItemEvent(player);
            case "swap-hands" -> new PlayerSwapHandItemsEvent(player);
            case "item-held" -> new PlayerItemHeldEvent(player);
            case "inventory-open" -> new InventoryOpenEvent(player);
            case "inventory-click" -> new InventoryClickEvent(player);
            case "inventory-drag" -> new InventoryDragEvent(player);
            case "damage-taken" -> new EntityDamageEvent(player);
            // The stand-in has no mobs: the other side of these two is left empty.
            case "damage-dealt" -> new EntityDamageByEntityEvent(player, null);
            case "mob-target" -> new EntityTargetLivingEntityEvent(null, player);
            case "hunger" -> new FoodLevelChangeEvent(player);
            // The experience change is always 5 points in this stub.
            case "exp-change" -> new PlayerExpChangeEvent(player, 5);
            default -> throw new IllegalArgumentException("Unknown action: " + action);
        };
        pluginManager.callEvent(event);
        if (event instanceof PlayerMoveEvent move && !move.isCancelled()) {
            player.location = move.getTo();
        }
        return event;
    }

    void print(String who, String line) {
        log.add(who + " | " + line);
        System.out.println(who + " | " + line);
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInCommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public StandInPlayer getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public StandInPlayer getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }
}
