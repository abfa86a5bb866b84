package ru.teldenex.authen.storage;

import ru.teldenex.authen.auth.PlayerData;

public interface Storage {

    boolean isRegistered(String name);

    PlayerData load(String name);

    void save(PlayerData data);

    void delete(String name);

    /**
     * Counts accounts whose last IP matches or whose trusted IPs include it.
     */
    int countAccountsByIp(String ip);

    int countAccountsTrustingIp(String ip);

    /**
     * Writes all stored data to the backing store.
     */
    void saveAll();
}
