/*
 * Holds the plugin's configuration as public typed fields, which reload() fills from the plugin
 * config with a default for each missing key. The constructor calls reload once, and later calls
 * overwrite every field in place. Only protection() reads the config live on each call. An invalid
 * name regex is logged and replaced by the default pattern instead of failing the load.
 */
package ru.teldenex.authen.config;

import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;

import ru.teldenex.authen.Authen;

/** Cached typed configuration values. */
public final class Settings {

    /**
     * Supplies getConfig() and the logger; reload() reads whatever configuration the plugin
     * currently holds.
     */
    private final Authen plugin;

    // Restrictions
    public boolean blindness;
    public boolean teleportToSpawn;

    // Login
    public boolean loginEnabled;
    public int timeoutSeconds;
    /**
     * In the login command, a value of 0 or less turns the attempt limit off.
     */
    public int maxAttempts;
    public boolean kickOnMaxAttempts;

    // Registration / password
    public boolean registrationEnabled;
    public int minPasswordLength;
    public int maxPasswordLength;
    public boolean requireUppercase;
    public boolean requireLowercase;
    public boolean requireDigit;
    public boolean requireSpecial;
    public boolean forbidEqualsName;
    public List<String> forbiddenPasswords;

    // Names
    public Pattern namePattern;
    public int minNameLength;
    public int maxNameLength;
    public List<String> blockedNames;

    // Anti-bot
    public int maxAccountsPerIp;
    public int joinThrottleSeconds;

    // IP-login
    public boolean ipLoginEnabled;
    public boolean ipLoginIgnoreLocal;
    public boolean ipLoginAutoAdd;
    public int maxTrustedIps;
    public boolean ipLoginBlockShared;

    // Session
    public boolean sessionEnabled;
    /**
     * Configured in minutes but stored in milliseconds.
     */
    public long sessionDurationMillis;

    // UI
    public boolean titleEnabled;
    public int reminderSeconds;

    public Settings(Authen plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Reads only plugin.getConfig(), so edits to the file show up here only after that
     * configuration itself has been reloaded.
     */
    public void reload() {
        FileConfiguration c = plugin.getConfig();
        blindness = c.getBoolean("restrictions.blindness", true);
        teleportToSpawn = c.getBoolean("restrictions.teleport-to-spawn", false);

        loginEnabled = c.getBoolean("login.enabled", true);
        timeoutSeconds = c.getInt("login.timeout-seconds", 60);
        maxAttempts = c.getInt("login.max-attempts", 5);
        kickOnMaxAttempts = c.getBoolean("login.kick-on-max-attempts", true);

        registrationEnabled = c.getBoolean("registration.enabled", true);
        minPasswordLength = c.getInt("password.min-length", 4);
        maxPasswordLength = c.getInt("password.max-length", 32);
        requireUppercase = c.getBoolean("password.require-uppercase", false);
        requireLowercase = c.getBoolean("password.require-lowercase", false);
        requireDigit = c.getBoolean("password.require-digit", false);
        requireSpecial = c.getBoolean("password.require-special", false);
        forbidEqualsName = c.getBoolean("password.forbid-equals-name", true);
        // getStringList yields an empty list when the key is missing, so by default no password is
        // forbidden.
        forbiddenPasswords = c.getStringList("password.forbidden");

        // The regex and the min/max name lengths are separate settings, and both default to 3 to
        // 16 characters.
        String regex = c.getString("names.allowed-regex", "^[a-zA-Z0-9_]{3,16}$");
        namePattern = compileSafe(regex);
        minNameLength = c.getInt("names.min-length", 3);
        maxNameLength = c.getInt("names.max-length", 16);
        blockedNames = c.getStringList("names.blocked");

        maxAccountsPerIp = c.getInt("anti-bot.max-accounts-per-ip", 1);
        joinThrottleSeconds = c.getInt("anti-bot.join-throttle-seconds", 0);

        ipLoginEnabled = c.getBoolean("ip-login.enabled", true);
        ipLoginIgnoreLocal = c.getBoolean("ip-login.ignore-local-addresses", true);
        ipLoginAutoAdd = c.getBoolean("ip-login.auto-add-on-login", true);
        maxTrustedIps = c.getInt("ip-login.max-trusted-ips", 0);
        ipLoginBlockShared = c.getBoolean("ip-login.block-shared-ips", true);

        sessionEnabled = c.getBoolean("session.enabled", true);
        // Example: the default of 5 minutes becomes 5 × 60000 = 300000 ms, and multiplying as long
        // avoids int overflow for large values.
        sessionDurationMillis = c.getLong("session.duration-minutes", 5) * 60_000L;

        titleEnabled = c.getBoolean("ui.title-enabled", true);
        reminderSeconds = c.getInt("ui.reminder-seconds", 10);
    }

    /** Whether the protection with the given key is enabled. */
    public boolean protection(String key) {
        // Not cached, so each call reads the current config, and a missing key counts as enabled.
        return plugin.getConfig().getBoolean("protections." + key, true);
    }

    /**
     * PatternSyntaxException is a RuntimeException, so a malformed regex lands in the catch and
     * the hard-coded default pattern is used.
     */
    private Pattern compileSafe(String regex) {
        try {
            return Pattern.compile(regex);
        } catch (RuntimeException e) {
            plugin.getLogger().warning("Invalid names.allowed-regex, using default: " + e.getMessage());
            return Pattern.compile("^[a-zA-Z0-9_]{3,16}$");
        }
    }
}
