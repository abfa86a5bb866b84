package ru.teldenex.authen.auth;

import java.util.ArrayList;
import java.util.List;

/** One stored account. Trusted IPs run from the oldest to the newest. */
public final class PlayerData {

    private final String name;
    private String passwordHash;
    private String lastIp;
    private long lastLogin;
    private long registeredAt;
    private List<String> trustedIps = new ArrayList<>();

    public PlayerData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public long getRegisteredAt() {
        return registeredAt;
    }

    public void setRegisteredAt(long registeredAt) {
        this.registeredAt = registeredAt;
    }

    public List<String> getTrustedIps() {
        return trustedIps;
    }

    public void setTrustedIps(List<String> trustedIps) {
        this.trustedIps = new ArrayList<>(trustedIps);
    }

    public boolean isTrusted(String ip) {
        return trustedIps.contains(ip);
    }

    /**
     * Makes the ip the newest entry. With a max above 0 the oldest entries past it are dropped;
     * 0 or less means no cap.
     */
    public void addTrustedIp(String ip, int max) {
        trustedIps.remove(ip);
        trustedIps.add(ip);
        while (max > 0 && trustedIps.size() > max) {
            trustedIps.remove(0);
        }
    }
}
