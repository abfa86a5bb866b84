/*
 * Keeps player accounts in one YAML file plus an in-memory map keyed by lowercased name. The
 * constructor creates the file if needed, parses it and fills the map once. After that, lookups
 * and IP counts read only the map. save and delete change both the map and the YAML tree, then
 * rewrite the whole file.
 */
package ru.teldenex.authen.storage;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ru.teldenex.authen.Authen;
import ru.teldenex.authen.auth.PlayerData;

public final class YamlStorage implements Storage {

    private final Authen plugin;
    private final File file;
    private final FileConfiguration data;
    /**
     * Lowercased keys make "Steve" and "steve" one account.
     */
    private final Map<String, PlayerData> cache = new ConcurrentHashMap<>();

    public YamlStorage(Authen plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        if (!file.exists()) {
            plugin.getDataFolder().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create data.yml: " + e.getMessage());
            }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
        loadCache();
    }

    private void loadCache() {
        ConfigurationSection players = data.getConfigurationSection("players");
        if (players == null) return;
        for (String key : players.getKeys(false)) {
            ConfigurationSection section = players.getConfigurationSection(key);
            if (section == null) continue;
            // If the stored name is missing, the section key is used as the name.
            PlayerData pd = new PlayerData(section.getString("name", key));
            pd.setPasswordHash(section.getString("password"));
            pd.setLastIp(section.getString("last-ip"));
            pd.setLastLogin(section.getLong("last-login"));
            pd.setRegisteredAt(section.getLong("registered-at"));
            List<String> trusted = section.getStringList("trusted-ips");
            // Older entries without a trusted list fall back to the last known IP
            if (trusted.isEmpty()) {
                String lastIp = section.getString("last-ip");
                if (lastIp != null && !lastIp.isBlank()) {
                    trusted = List.of(lastIp);
                }
            }
            pd.setTrustedIps(trusted);
            // Lowercased here so it matches the lowercased lookups in isRegistered and load.
            cache.put(key.toLowerCase(Locale.ROOT), pd);
        }
    }

    @Override
    public boolean isRegistered(String name) {
        return cache.containsKey(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public PlayerData load(String name) {
        return cache.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public void save(PlayerData pd) {
        String key = pd.getName().toLowerCase(Locale.ROOT);
        cache.put(key, pd);
        // "Steve" is stored under players.steve, while the name field keeps the original case.
        String base = "players." + key;
        data.set(base + ".name", pd.getName());
        data.set(base + ".password", pd.getPasswordHash());
        data.set(base + ".last-ip", pd.getLastIp());
        data.set(base + ".last-login", pd.getLastLogin());
        data.set(base + ".registered-at", pd.getRegisteredAt());
        data.set(base + ".trusted-ips", pd.getTrustedIps());
        saveFile();
    }

    @Override
    public void delete(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        cache.remove(key);
        // Setting the path to null drops the whole section, including name, hash and trusted IPs.
        data.set("players." + key, null);
        saveFile();
    }

    @Override
    public int countAccountsByIp(String ip) {
        // A null IP matches no account, so callers get 0.
        if (ip == null) return 0;
        int count = 0;
        for (PlayerData pd : cache.values()) {
            // An account whose last IP is also trusted adds only 1.
            if (ip.equals(pd.getLastIp()) || pd.getTrustedIps().contains(ip)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int countAccountsTrustingIp(String ip) {
        if (ip == null) return 0;
        int count = 0;
        for (PlayerData pd : cache.values()) {
            // Unlike countAccountsByIp, a last IP that is not in the trusted list is not counted.
            if (pd.getTrustedIps().contains(ip)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void saveAll() {
        // Only the YAML tree is written, so PlayerData changed in memory without a save call is
        // not persisted.
        saveFile();
    }

    /**
     * synchronized lets only one thread write the file at a time on this instance.
     */
    private synchronized void saveFile() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }
}
