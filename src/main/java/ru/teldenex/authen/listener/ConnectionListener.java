/*
 * Screens connection attempts on the async pre-login event, before the player joins. Checks run in
 * a fixed order: name length, name pattern, blocked names, then a join-rate limit per IP address.
 * The first check that fails disallows the login with a message and returns. Only the rate limit
 * keeps state, in a map shared across concurrent pre-login threads.
 */
package ru.teldenex.authen.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import ru.teldenex.authen.Authen;
import ru.teldenex.authen.config.Settings;

/** Фильтрация подключений до входа игрока: имена, запрет ников, throttle для IP. */
public final class ConnectionListener implements Listener {

    private final Authen plugin;
    /**
     * Maps each address string to the time in milliseconds of the last join let through by the
     * throttle; a concurrent map is used because pre-login events run off the main thread.
     */
    private final Map<String, Long> lastJoinByIp = new ConcurrentHashMap<>();

    public ConnectionListener(Authen plugin) {
        this.plugin = plugin;
    }

    /**
     * LOW priority runs these checks ahead of NORMAL-priority listeners; names rejected here
     * return before the throttle, so they never record a time.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        Settings settings = plugin.auth().settings();
        String name = event.getName();

        // Both bounds are inclusive: with min 3 and max 16, "ab" is rejected and "abc" passes.
        if (name.length() < settings.minNameLength || name.length() > settings.maxNameLength) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    plugin.messages().component("name-invalid-length",
                            plugin.auth().placeholders("min", String.valueOf(settings.minNameLength),
                                    "max", String.valueOf(settings.maxNameLength))));
            return;
        }
        // matches() requires the whole name to fit the pattern, not just part of it.
        if (!settings.namePattern.matcher(name).matches()) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    plugin.messages().component("name-invalid"));
            return;
        }
        // Blocked names are compared ignoring case, so a "Notch" entry also rejects "notch".
        for (String blocked : settings.blockedNames) {
            if (blocked.equalsIgnoreCase(name)) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        plugin.messages().component("name-blocked"));
                return;
            }
        }

        // A throttle of 0 or less, or an event with no address, skips the limit entirely.
        if (settings.joinThrottleSeconds > 0 && event.getAddress() != null) {
            String ip = event.getAddress().getHostAddress();
            long now = System.currentTimeMillis();
            Long last = lastJoinByIp.get(ip);
            // The seconds are widened to long before multiplying, so the product does not overflow
            // int. The time is written only if no other pre-login wrote one since the read, so of
            // joins at once from one address only one gets in.
            if (last != null && (now - last) < settings.joinThrottleSeconds * 1000L
                    || !(last == null ? lastJoinByIp.putIfAbsent(ip, now) == null
                            : lastJoinByIp.replace(ip, last, now))) {
                // A rejection inside the window does not update the map, so the window runs from
                // the last admitted join: with 5 seconds, a join at 1000 ms and a retry at 4000 ms
                // gives 3000 < 5000, so the retry is refused.
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        plugin.messages().component("join-throttle",
                                plugin.auth().placeholders("seconds", String.valueOf(settings.joinThrottleSeconds))));
                return;
            }
        }
    }
}
