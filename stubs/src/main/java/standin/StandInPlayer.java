// Stand-in for a Paper server (stubs/): loads Authen as Paper does so that its jobs can be run here.
package standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A player whose client shows what it receives as lines marked with its name. */
public final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final InetSocketAddress address;
    public final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);
    Location location;

    StandInPlayer(StandInServer server, String name, InetSocketAddress address, Location location) {
        this.server = server;
        this.name = name;
        // The same name-based id Paper gives in offline mode; in online mode Paper uses the
        // account's id instead.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission check fails here, unlike Paper, where operators and granted permissions
        // pass.
        return false;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean teleport(Location to) {
        // Always succeeds and fires no teleport event, unlike Paper, whose teleport can be
        // cancelled and then returns false.
        location = to.clone();
        show("teleported to " + to);
        return true;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.add(effect.getType());
        show("effect added: " + effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type)) {
            show("effect removed: " + type);
        }
    }

    /** Fires PlayerCommandSendEvent with the labels this player may use and shows what is left. */
    @Override
    public void updateCommands() {
        List<String> labels = server.commandMap.labels(this);
        server.pluginManager.callEvent(new PlayerCommandSendEvent(this, labels));
        show("commands: " + String.join(" ", labels));
    }

    @Override
    public void kick(Component message) {
        show("kicked: " + StandInServer.plain(message));
        server.quit(this);
    }

    @Override
    public void sendMessage(Component message) {
        show(StandInServer.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        show("title: " + StandInServer.plain(title.title()) + " / " + StandInServer.plain(title.subtitle()));
    }

    @Override
    public void clearTitle() {
        show("title cleared");
    }

    private void show(String line) {
        server.print(name, line);
    }
}
