/*
 * Bootstraps the authentication plugin: on enable it writes the default config, builds the
 * message, storage and auth services, registers two event listeners and five commands, then runs
 * the join flow for everyone already online. Listeners and commands receive this instance and
 * reach the shared services through the three accessors. reloadAll refreshes config-driven parts
 * without rebuilding storage, and onDisable flushes storage.
 */
package ru.teldenex.authen;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.plugin.java.JavaPlugin;

import ru.teldenex.authen.auth.AuthManager;
import ru.teldenex.authen.command.AdminCommand;
import ru.teldenex.authen.command.ChangePasswordCommand;
import ru.teldenex.authen.command.LoginCommand;
import ru.teldenex.authen.command.LogoutCommand;
import ru.teldenex.authen.command.RegisterCommand;
import ru.teldenex.authen.command.SimpleCommand;
import ru.teldenex.authen.config.Messages;
import ru.teldenex.authen.listener.AuthListener;
import ru.teldenex.authen.listener.ConnectionListener;
import ru.teldenex.authen.storage.Storage;
import ru.teldenex.authen.storage.YamlStorage;

public final class Authen extends JavaPlugin {

    private Storage storage;
    private AuthManager authManager;
    private Messages messages;

    @Override
    public void onEnable() {
        // Written first so the config file exists before any service below is built.
        saveDefaultConfig();
        this.messages = new Messages(this);
        this.storage = new YamlStorage(this);
        // Must follow the storage line, because AuthManager is handed the storage instance built
        // just above.
        this.authManager = new AuthManager(this, storage);

        getServer().getPluginManager().registerEvents(new AuthListener(this), this);
        getServer().getPluginManager().registerEvents(new ConnectionListener(this), this);

        registerCommands();

        // catch players already online (e.g. plugin reload)
        getServer().getOnlinePlayers().forEach(p -> authManager.handleJoin(p));

        getLogger().info("Authen v" + getPluginMeta().getVersion() + " enabled.");
    }

    private void registerCommands() {
        CommandMap map = getServer().getCommandMap();

        // Player-facing commands pass null in the third and fifth positions; only the admin
        // command fills them, with "authen.admin" and the same AdminCommand instance.
        register(map, new SimpleCommand("register", List.of("reg"), null, new RegisterCommand(this), null));
        register(map, new SimpleCommand("login", List.of("l"), null, new LoginCommand(this), null));
        register(map, new SimpleCommand("changepassword", List.of("changepass", "passwd"), null,
                new ChangePasswordCommand(this), null));
        register(map, new SimpleCommand("logout", List.of(), null, new LogoutCommand(this), null));

        AdminCommand admin = new AdminCommand(this);
        register(map, new SimpleCommand("authen", List.of("sauth"), "authen.admin", admin, admin));
    }

    private void register(CommandMap map, Command command) {
        // Bukkit uses "authen" as the fallback prefix, so each command is also reachable as
        // "authen:<name>" if another plugin claims the plain name.
        map.register("authen", command);
    }

    @Override
    public void onDisable() {
        // Storage stays null if onEnable failed before it was created, so the save is skipped
        // then.
        if (storage != null) {
            storage.saveAll();
        }
        getLogger().info("Authen disabled.");
    }

    /** Reloads config + messages and re-applies runtime settings. */
    public void reloadAll() {
        // The config is re-read first so the message and settings reloads that follow run after
        // the new file is loaded.
        reloadConfig();
        messages.reload();
        authManager.reloadSettings();
    }

    public Storage storage() {
        return storage;
    }

    public AuthManager auth() {
        return authManager;
    }

    public Messages messages() {
        return messages;
    }
}
