/*
 * Tracks which online players have proved their identity and drives the flow that gets them there.
 * On join a player is kicked (registration off), prompted to register, resumed from an in-memory
 * session, auto-logged in from a trusted IP, or prompted to log in. Prompting applies restrictions
 * and starts a repeating reminder and a kick timeout; finishLogin persists login data, then
 * markAuthenticated cancels both timers and lifts blindness. State is held in concurrent maps
 * keyed by UUID, except sessions, keyed by lowercase name, which outlive a quit in memory only.
 */
package ru.teldenex.authen.auth;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

import ru.teldenex.authen.Authen;
import ru.teldenex.authen.config.Settings;
import ru.teldenex.authen.storage.Storage;

public final class AuthManager {

    /**
     * Address of the quitting connection plus an absolute expiry in epoch milliseconds; used at
     * most once, on the next join.
     */
    private record Session(String ip, long expiresAt) {
    }

    private final Authen plugin;
    private final Storage storage;
    private final Settings settings;

    /**
     * Sole source for isAuthenticated; cleared on join, quit and logout.
     */
    private final Set<UUID> authenticated = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Integer> attempts = new ConcurrentHashMap<>();
    /**
     * At most one task per player in each of these maps; the start methods cancel any previous
     * task before storing the new one.
     */
    private final Map<UUID, BukkitTask> timeoutTasks = new ConcurrentHashMap<>();
    private final Map<UUID, BukkitTask> reminderTasks = new ConcurrentHashMap<>();
    /**
     * Held only in this object, so sessions do not survive a new AuthManager being built on the
     * next enable.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>(); // by lowercase name

    public AuthManager(Authen plugin, Storage storage) {
        this.plugin = plugin;
        this.storage = storage;
        // reloadSettings reloads this same object instead of replacing it, so references obtained
        // through settings() stay the ones in use.
        this.settings = new Settings(plugin);
    }

    public Settings settings() {
        return settings;
    }

    public void reloadSettings() {
        settings.reload();
    }

    public boolean isAuthenticated(Player player) {
        return authenticated.contains(player.getUniqueId());
    }

    // ---------- join / quit ----------

    public void handleJoin(Player player) {
        // Reset first so a rejoin, or the enable-time call for players already online, always
        // starts unauthenticated with zero attempts.
        UUID id = player.getUniqueId();
        authenticated.remove(id);
        attempts.remove(id);

        String name = player.getName();
        String ip = ip(player);
        boolean registered = storage.isRegistered(name);

        if (!registered) {
            if (!settings.registrationEnabled) {
                player.kick(plugin.messages().component("registration-disabled"));
                return;
            }
            promptRegister(player);
            return;
        }

        PlayerData data = storage.load(name);

        // session resume (within the same run, timed window)
        if (settings.sessionEnabled) {
            // remove consumes the session even when it does not match, so an expired or wrong-IP
            // session is gone for later joins. Example: quit at t=1000 with a 600000 ms duration
            // gives expiresAt 601000; rejoining from the same IP at t=300000 resumes, at t=700000
            // it falls through.
            Session ses = sessions.remove(name.toLowerCase(Locale.ROOT));
            if (ses != null && ip != null && ip.equals(ses.ip())
                    && System.currentTimeMillis() < ses.expiresAt()) {
                finishLogin(player, data, ip);
                plugin.messages().send(player, "session-resumed");
                return;
            }
        }

        // IP auto-login
        if (settings.ipLoginEnabled && ipTrusted(ip)
                && data.isTrusted(ip) && !ipSharedWithOthers(ip)) {
            finishLogin(player, data, ip);
            plugin.messages().send(player, "ip-login-success");
            return;
        }

        promptLogin(player);
    }

    /**
     * The two prompt methods differ only in the message key and the registered flag handed to the
     * title, reminder and timeout.
     */
    private void promptRegister(Player player) {
        applyRestrictions(player);
        plugin.messages().send(player, "register-prompt");
        showPromptTitle(player, false);
        startReminder(player, false);
        startTimeout(player, false);
    }

    private void promptLogin(Player player) {
        applyRestrictions(player);
        plugin.messages().send(player, "login-prompt");
        showPromptTitle(player, true);
        startReminder(player, true);
        startTimeout(player, true);
    }

    public void handleQuit(Player player) {
        UUID id = player.getUniqueId();
        // Only authenticated players with an IP that passes ipTrusted leave a session behind; with
        // ignore-local on, a local address never gets one.
        if (settings.sessionEnabled && authenticated.contains(id)) {
            String ip = ip(player);
            if (ip != null && ipTrusted(ip)) {
                sessions.put(player.getName().toLowerCase(Locale.ROOT),
                        new Session(ip, System.currentTimeMillis() + settings.sessionDurationMillis));
            }
        }
        authenticated.remove(id);
        attempts.remove(id);
        // Cancelling here keeps the timers from running for a player who has already left.
        cancelTimeout(id);
        cancelReminder(id);
    }

    // ---------- login / register ----------

    private void finishLogin(Player player, PlayerData data, String ip) {
        // Shared by session resume, IP login, register and login: data is saved before the player
        // is marked authenticated.
        data.setLastLogin(System.currentTimeMillis());
        if (ip != null) {
            data.setLastIp(ip);
            // The cap on trusted addresses is passed along to PlayerData, which applies it.
            if (settings.ipLoginAutoAdd && ipTrusted(ip)) {
                data.addTrustedIp(ip, settings.maxTrustedIps);
            }
        }
        storage.save(data);
        markAuthenticated(player);
    }

    /**
     * Also reached directly by forceLogin, which therefore updates no last-login time, IP or
     * storage.
     */
    private void markAuthenticated(Player player) {
        authenticated.add(player.getUniqueId());
        attempts.remove(player.getUniqueId());
        cancelTimeout(player.getUniqueId());
        cancelReminder(player.getUniqueId());
        removeRestrictions(player);
        // Resends the command list to the client, as applyRestrictions does, so suggestions are
        // rebuilt after the state change.
        player.updateCommands();
        // 200 ms fade-in, 2 s stay, 500 ms fade-out; when titles are off, clearTitle still removes
        // anything shown on screen.
        if (settings.titleEnabled) {
            player.showTitle(Title.title(
                    plugin.messages().raw("title-success"),
                    plugin.messages().raw("subtitle-success"),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(2), Duration.ofMillis(500))));
        } else {
            player.clearTitle();
        }
    }

    /**
     * Checks neither existing registration nor password policy; it builds fresh PlayerData and
     * relies on finishLogin to save it.
     */
    public void register(Player player, String password) {
        PlayerData data = new PlayerData(player.getName());
        data.setPasswordHash(PasswordHasher.hash(password));
        data.setRegisteredAt(System.currentTimeMillis());
        finishLogin(player, data, ip(player));
    }

    /**
     * A failure here does not count as an attempt; counting is left to recordFailedAttempt.
     */
    public boolean login(Player player, String password) {
        PlayerData data = storage.load(player.getName());
        if (data == null) {
            return false;
        }
        if (!PasswordHasher.verify(password, data.getPasswordHash())) {
            return false;
        }
        finishLogin(player, data, ip(player));
        return true;
    }

    /**
     * Only the stored hash changes; authentication state, sessions and trusted IPs are left as
     * they are.
     */
    public boolean changePassword(Player player, String oldPassword, String newPassword) {
        PlayerData data = storage.load(player.getName());
        if (data == null) {
            return false;
        }
        if (!PasswordHasher.verify(oldPassword, data.getPasswordHash())) {
            return false;
        }
        data.setPasswordHash(PasswordHasher.hash(newPassword));
        storage.save(data);
        return true;
    }

    /**
     * Dropping the session keeps a later rejoin from resuming; promptLogin re-applies restrictions
     * and restarts both timers.
     */
    public void logout(Player player) {
        authenticated.remove(player.getUniqueId());
        sessions.remove(player.getName().toLowerCase(Locale.ROOT));
        promptLogin(player);
    }

    /** Marks a player authenticated without checking the password. */
    public void forceLogin(Player player) {
        markAuthenticated(player);
    }

    /** @return the (1-based) wrong attempt count for this session. */
    public int recordFailedAttempt(Player player) {
        // The first failure stores 1, the next 2, and so on until the counter is cleared by join,
        // quit or authentication.
        return attempts.merge(player.getUniqueId(), 1, Integer::sum);
    }

    // ---------- password policy ----------

    /** @return a message describing the reason, or null if the password complies. */
    public Component validatePassword(String name, String password) {
        // Checks run in order and the first failure is returned. Example: min 6, max 32 and "abc"
        // (length 3) yields the password-length message with min 6 and max 32.
        int len = password.length();
        if (len < settings.minPasswordLength || len > settings.maxPasswordLength) {
            return plugin.messages().component("password-length", placeholders(
                    "min", String.valueOf(settings.minPasswordLength),
                    "max", String.valueOf(settings.maxPasswordLength)));
        }
        if (settings.requireUppercase && password.chars().noneMatch(Character::isUpperCase)) {
            return plugin.messages().component("password-need-upper");
        }
        if (settings.requireLowercase && password.chars().noneMatch(Character::isLowerCase)) {
            return plugin.messages().component("password-need-lower");
        }
        if (settings.requireDigit && password.chars().noneMatch(Character::isDigit)) {
            return plugin.messages().component("password-need-digit");
        }
        // Any character that is neither letter nor digit counts as special: "abc123" fails,
        // "abc_1" passes.
        if (settings.requireSpecial && password.chars().allMatch(Character::isLetterOrDigit)) {
            return plugin.messages().component("password-need-special");
        }
        if (settings.forbidEqualsName && password.equalsIgnoreCase(name)) {
            return plugin.messages().component("password-equals-name");
        }
        for (String forbidden : settings.forbiddenPasswords) {
            if (forbidden.equalsIgnoreCase(password)) {
                return plugin.messages().component("password-forbidden");
            }
        }
        return null;
    }

    public boolean canRegisterFromIp(String ip) {
        // A limit of zero or less, or an unknown IP, means no limit. With a limit of 2, one
        // existing account allows registration and two refuse it.
        if (settings.maxAccountsPerIp <= 0 || ip == null) {
            return true;
        }
        return storage.countAccountsByIp(ip) < settings.maxAccountsPerIp;
    }

    // ---------- restrictions ----------

    private void applyRestrictions(Player player) {
        if (settings.teleportToSpawn) {
            player.teleport(player.getWorld().getSpawnLocation());
        }
        if (settings.blindness) {
            // Effectively endless blindness at amplifier 1, with the ambient, particle and icon
            // flags all off.
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false, false));
        }
        player.updateCommands();
    }

    private void removeRestrictions(Player player) {
        // Only blindness is undone; a teleport to spawn is not reversed.
        player.removePotionEffect(PotionEffectType.BLINDNESS);
    }

    // ---------- timers ----------

    private void startTimeout(Player player, boolean registered) {
        // Zero or negative disables the kick. Seconds are converted to ticks at 20 per second, so
        // 60 s becomes 1200 ticks.
        if (settings.timeoutSeconds <= 0) {
            return;
        }
        UUID id = player.getUniqueId();
        cancelTimeout(id);
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Looked up again by UUID because the player may have left or authenticated before the
            // delay ends.
            Player online = Bukkit.getPlayer(id);
            if (online != null && !isAuthenticated(online)) {
                online.kick(plugin.messages().component(
                        registered ? "kick-login-timeout" : "kick-register-timeout"));
            }
        }, settings.timeoutSeconds * 20L);
        timeoutTasks.put(id, task);
    }

    private void cancelTimeout(UUID id) {
        BukkitTask task = timeoutTasks.remove(id);
        if (task != null) {
            task.cancel();
        }
    }

    private void showPromptTitle(Player player, boolean registered) {
        if (!settings.titleEnabled) {
            return;
        }
        Component main = plugin.messages().raw(registered ? "title-login" : "title-register");
        Component sub = plugin.messages().raw(registered ? "subtitle-login" : "subtitle-register");
        player.showTitle(Title.title(main, sub,
                Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(12), Duration.ofMillis(500))));
    }

    private void startReminder(Player player, boolean registered) {
        UUID id = player.getUniqueId();
        // Cancels before the disabled check, so a restarted prompt with reminders off still stops
        // an older reminder.
        cancelReminder(id);
        if (settings.reminderSeconds <= 0) {
            return;
        }
        // The same tick value is used for the first delay and the repeat, so 10 s gives a message
        // every 200 ticks.
        long period = settings.reminderSeconds * 20L;
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            Player online = Bukkit.getPlayer(id);
            // The task stops itself once the player is gone or authenticated.
            if (online == null || !online.isOnline() || isAuthenticated(online)) {
                cancelReminder(id);
                return;
            }
            // A registered player (flag true) gets the login prompt, anyone else the register
            // prompt.
            plugin.messages().send(online, registered ? "login-prompt" : "register-prompt");
            showPromptTitle(online, registered);
        }, period, period);
        reminderTasks.put(id, task);
    }

    private void cancelReminder(UUID id) {
        BukkitTask task = reminderTasks.remove(id);
        if (task != null) {
            task.cancel();
        }
    }

    // ---------- ip helpers ----------

    private boolean ipSharedWithOthers(String ip) {
        if (!settings.ipLoginBlockShared) {
            return false;
        }
        // A count of 1 is just the player's own account; two or more accounts trusting the address
        // block auto-login.
        return storage.countAccountsTrustingIp(ip) > 1;
    }

    public boolean ipTrusted(String ip) {
        if (ip == null) {
            return false;
        }
        // With ignore-local off, every non-null address passes.
        if (!settings.ipLoginIgnoreLocal) {
            return true;
        }
        try {
            // Loopback, private site-local ranges, the wildcard address and link-local addresses
            // all fail; a parse error also fails.
            InetAddress addr = InetAddress.getByName(ip);
            return !addr.isLoopbackAddress() && !addr.isSiteLocalAddress()
                    && !addr.isAnyLocalAddress() && !addr.isLinkLocalAddress();
        } catch (Exception e) {
            return false;
        }
    }

    public static String ip(Player player) {
        InetSocketAddress address = player.getAddress();
        // Gives the bare host address without the port, or null when the connection address is
        // unknown or unresolved.
        return (address != null && address.getAddress() != null)
                ? address.getAddress().getHostAddress() : null;
    }

    public Map<String, String> placeholders(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Arguments are read as key, value pairs; a trailing key without a value is dropped, so
        // ("min", "6", "max") gives only min=6.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
