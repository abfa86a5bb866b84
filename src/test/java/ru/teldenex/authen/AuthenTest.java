/*
 * Drives the plug-in end to end inside StandInServer: each test starts a new server on its own
 * temporary folder, then has players join, type commands, act and chat while the console
 * dispatches commands. The checks look at lock state, stored accounts and the text lines the
 * server recorded, which saw matches by sender name. Config changes go through configure, which
 * saves config.yml and reloads it with the authen reload command, so the plug-in rereads it the
 * way an admin would.
 */
package ru.teldenex.authen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.teldenex.authen.auth.PasswordHasher;
import standin.StandInPlayer;
import standin.StandInServer;

/** Each job of the plug-in, loaded in the stand-in server and played as players and the console would. */
class AuthenTest {

    private static final String IP = "203.0.113.7";

    /**
     * JUnit gives each test a new empty folder, where the server writes config.yml and data.yml,
     * so no account or setting carries over between tests.
     */
    @TempDir
    File dir;
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir);
        server.start();
    }

    private Authen plugin() {
        return (Authen) server.plugin();
    }

    private StandInPlayer join(String name, String ip) throws Exception {
        return server.join(name, ip);
    }

    /**
     * Registers with the password Secret1, which, as the register test shows, leaves the player
     * unlocked and trusting the address.
     */
    private StandInPlayer registered(String name, String ip) throws Exception {
        StandInPlayer player = join(name, ip);
        server.command(player, "register Secret1 Secret1");
        return player;
    }

    private boolean locked(StandInPlayer player) {
        // Locked means the auth manager does not count the player as authenticated, checked
        // directly rather than through messages.
        return !plugin().auth().isAuthenticated(player);
    }

    /** Whether the player or console was shown a line holding the text. */
    private boolean saw(String who, String text) {
        // Matches lines such as "Alice | ...", so "Al" never matches Alice's lines; the text may
        // sit anywhere after the prefix.
        return server.log.stream().anyMatch(line -> line.startsWith(who + " | ") && line.contains(text));
    }

    private void console(String command) {
        // Dispatches as the console, which runs admin commands that the admin-commands test shows
        // a player is refused.
        server.commandMap.dispatch(server.console, command);
    }

    /** Edits config.yml on disk and has the console reload it. */
    private void configure(String path, Object value) throws Exception {
        FileConfiguration config = plugin().getConfig();
        config.set(path, value);
        // Saving before the reload matters, since the admin-commands test shows a reload picks up
        // what is on disk.
        config.save(new File(dir, "config.yml"));
        console("authen reload");
    }

    @Test
    void enableRegistersCommandsLocksOnlinePlayersAndDisableSaves() throws Exception {
        // Enabling writes both files into the empty folder before any player joins.
        assertTrue(new File(dir, "config.yml").isFile());
        assertTrue(new File(dir, "data.yml").isFile());
        StandInPlayer alice = registered("Alice", "127.0.0.1");
        // The plain name, the name with the plugin prefix and an upper-case form must each reach
        // logout; logging back in with the l alias resets the state for the next label.
        for (String label : List.of("logout", "authen:logout", "LOGOUT")) {
            server.log.clear();
            server.command(alice, label);
            assertTrue(saw("Alice", "You are logged out."), label);
            server.command(alice, "l Secret1");
        }
        assertFalse(locked(alice));
        // The command list shown to Alice holds changepass under its prefixed label, while the
        // admin alias sauth is kept from her.
        assertTrue(saw("Alice", "commands: authen:changepass"));
        assertFalse(saw("Alice", "sauth"));
        // A reload with Alice online must lock and blind her again, even though she had logged in.
        server.reload();
        assertTrue(locked(alice));
        assertTrue(alice.effects.contains(PotionEffectType.BLINDNESS));
        // The file is deleted first, so its reappearance holding alice, stored in lower case,
        // shows that disabling writes the accounts out.
        Files.delete(dir.toPath().resolve("data.yml"));
        server.stop();
        assertTrue(Files.readString(dir.toPath().resolve("data.yml")).contains("alice"));
    }

    @Test
    void joiningLocksAndClosedRegistrationKicks() throws Exception {
        StandInPlayer alice = join("Alice", IP);
        assertTrue(locked(alice));
        assertTrue(alice.effects.contains(PotionEffectType.BLINDNESS));
        assertTrue(saw("Alice", "Register with /register"));
        assertTrue(saw("Alice", "title: Register"));

        // With registration turned off, a new name is kicked at join and is not online afterwards,
        // so getPlayerExact finds nobody.
        configure("registration.enabled", false);
        join("Bob", "203.0.113.8");
        assertTrue(saw("Bob", "kicked: [Authen] Registration is closed."));
        assertNull(server.getPlayerExact("Bob"));
    }

    @Test
    void registerStoresUnlocksAndTrustsTheAddressOrRefuses() throws Exception {
        StandInPlayer alice = join("Alice", IP);
        // The mismatch and the length rule each give their own message; only the third attempt
        // stores the account, unlocks Alice and trusts IP.
        server.command(alice, "register Secret1 Other1");
        assertTrue(saw("Alice", "do not match"));
        server.command(alice, "reg abc abc");
        assertTrue(saw("Alice", "must be 4 to 32 characters"));
        server.command(alice, "reg Secret1 Secret1");
        assertFalse(locked(alice));
        assertFalse(alice.effects.contains(PotionEffectType.BLINDNESS));
        assertTrue(plugin().storage().load("alice").isTrusted(IP));

        server.quit(alice);
        // Names are compared without case: ALICE finds Alice's account.
        server.command(join("ALICE", "127.0.0.1"), "register Secret1 Secret1");
        assertTrue(saw("ALICE", "already registered"));
        // Bob on Alice's address hits the cap of one account per address, and nothing is stored
        // for him.
        server.command(join("Bob", IP), "register Secret2 Secret2");
        assertTrue(saw("Bob", "At most 1 accounts"));
        assertFalse(plugin().storage().isRegistered("Bob"));
    }

    @Test
    void loginUnlocksCountsWrongPasswordsAndKicksAtTheLast() throws Exception {
        // Login for a name with no account is refused before any password check.
        server.command(join("Carl", IP), "login Secret1");
        assertTrue(saw("Carl", "not registered"));

        server.quit(registered("Alice", "127.0.0.1"));
        StandInPlayer alice = join("Alice", "127.0.0.1");
        server.command(alice, "login wrong");
        server.command(alice, "l Secret1");
        assertFalse(locked(alice));

        // A login clears the count, so the next run again allows five.
        server.command(alice, "logout");
        // Cleared so that the remaining-attempts lines below come from this run only.
        server.log.clear();
        for (int i = 0; i < 4; i++) {
            server.command(alice, "login wrong");
        }
        // Attempts left is five minus the wrong passwords so far: after the first, 5 - 1 = 4;
        // after the fourth, 5 - 4 = 1.
        assertTrue(saw("Alice", "Attempts left: 4"));
        assertTrue(saw("Alice", "Attempts left: 1"));
        assertTrue(alice.isOnline());
        // The fifth wrong password, with none left, kicks instead of warning.
        server.command(alice, "login wrong");
        assertTrue(saw("Alice", "kicked: [Authen] Too many wrong passwords."));
        assertFalse(alice.isOnline());

        // The count starts again on the next join.
        alice = join("Alice", "127.0.0.1");
        // A single wrong password after rejoining does not kick, which it would if the old count
        // of five had carried over.
        server.command(alice, "login wrong");
        assertTrue(alice.isOnline());
    }

    @Test
    void changePasswordReplacesTheOldOne() throws Exception {
        StandInPlayer alice = registered("Alice", "127.0.0.1");
        // passwd and changepass both reach the password change, and the old password must match
        // before anything changes.
        server.command(alice, "passwd Wrong1 Newpass2");
        assertTrue(saw("Alice", "old password is wrong"));
        server.command(alice, "changepass Secret1 Newpass2");
        assertTrue(saw("Alice", "password is changed"));

        // After logout only the new password unlocks; the old one leaves Alice locked.
        server.command(alice, "logout");
        server.command(alice, "login Secret1");
        assertTrue(locked(alice));
        server.command(alice, "login Newpass2");
        assertFalse(locked(alice));
    }

    @Test
    void logoutLocksAgainAndARejoinAsksForThePassword() throws Exception {
        StandInPlayer alice = registered("Alice", "127.0.0.1");
        server.command(alice, "logout");
        assertTrue(locked(alice));
        assertTrue(alice.effects.contains(PotionEffectType.BLINDNESS));
        server.quit(alice);
        // Clearing the log makes sure the login prompt comes from the rejoin and not from the
        // earlier join.
        server.log.clear();
        assertTrue(locked(join("Alice", "127.0.0.1")));
        assertTrue(saw("Alice", "Log in with /login"));
    }

    @Test
    void rejoinResumesTheSessionOrLogsInFromATrustedAddress() throws Exception {
        server.quit(registered("Alice", IP));
        // Quitting while logged in keeps a session, so rejoining from the same address unlocks
        // without a password.
        StandInPlayer alice = join("Alice", IP);
        assertTrue(saw("Alice", "session is resumed"));
        assertFalse(locked(alice));

        // Logged out, no session is kept, but the address is still trusted.
        server.command(alice, "logout");
        server.quit(alice);
        alice = join("Alice", IP);
        assertFalse(locked(alice));
        assertTrue(saw("Alice", "Logged in from a trusted address"));

        // Not when another account trusts the address too.
        configure("anti-bot.max-accounts-per-ip", 0);
        server.command(alice, "logout");
        server.quit(alice);
        StandInPlayer bob = registered("Bob", IP);
        server.command(bob, "logout");
        server.quit(bob);
        // Both accounts now trust IP, and that shared trust keeps Alice locked.
        assertTrue(locked(join("Alice", IP)));

        // Nor from a local address, which is never trusted.
        server.quit(registered("Carl", "192.168.1.5"));
        assertTrue(locked(join("Carl", "192.168.1.5")));
    }

    @Test
    void adminCommandsReloadUnregisterAndForceLogin() throws Exception {
        Path config = dir.toPath().resolve("config.yml");
        // config.yml is edited on disk directly and reloaded through the sauth alias, so the new
        // minimum of 8 shows that the reload reads the file.
        Files.writeString(config, Files.readString(config).replace("min-length: 4", "min-length: 8"));
        console("sauth reload");
        assertTrue(saw("console", "Configuration reloaded."));
        StandInPlayer alice = join("Alice", IP);
        server.command(alice, "register Secret1 Secret1");
        assertTrue(saw("Alice", "must be 8 to 32 characters"));

        // Secret1 has 7 characters, below the new minimum of 8, while Secret12 has 8 and passes.
        server.command(alice, "register Secret12 Secret12");
        // The console gives the name in lower case; removing the account also locks Alice while
        // she stays online.
        console("authen unregister alice");
        assertTrue(saw("console", "Account alice removed."));
        assertFalse(plugin().storage().isRegistered("Alice"));
        assertTrue(locked(alice));
        // forcelogin unlocks an online player without a password, even though the account is gone.
        console("authen forcelogin Alice");
        assertFalse(locked(alice));
        console("authen forcelogin Nobody");
        assertTrue(saw("console", "No player Nobody is online."));

        // Alice is refused the admin command and gets no completions, while the console sees the
        // three subcommands in this order.
        server.commandMap.dispatch(alice, "authen reload");
        assertTrue(saw("Alice", "You may not use this command."));
        assertEquals(List.of("reload", "unregister", "forcelogin"), server.commandMap.tabComplete(server.console, "authen "));
        assertEquals(List.of(), server.commandMap.tabComplete(alice, "authen "));
    }

    @Test
    void preLoginRefusesBadNamesAndFastRejoins() throws Exception {
        // Each configure call saves and reloads on its own; Admin is refused by the entry admin,
        // so the block list is matched without case.
        configure("names.blocked", List.of("admin"));
        configure("anti-bot.join-throttle-seconds", 60);
        // Al has 2 characters, one below the minimum of 3; a null join means the player never came
        // online.
        assertNull(join("Al", "203.0.113.1"));
        assertTrue(saw("Al", "must be 3 to 16 characters"));
        assertNull(join("Bad-Name", "203.0.113.2"));
        assertTrue(saw("Bad-Name", "characters that are not allowed"));
        assertNull(join("Admin", "203.0.113.3"));
        assertTrue(saw("Admin", "This name is not allowed."));

        // Bob joins from the address Alice used moments before, within the 60-second throttle, so
        // he is refused even though his name differs.
        server.quit(join("Alice", IP));
        assertNull(join("Bob", IP));
        assertTrue(saw("Bob", "Wait 60 seconds"));
    }

    @Test
    void lockedPlayersAreHeldUntilTheyLogIn() throws Exception {
        StandInPlayer alice = join("Alice", IP);
        // The same move leaves X at 0.5 while locked and takes it to 1.5 after registering, a step
        // of 1.
        server.act(alice, "move");
        assertEquals(0.5, alice.getLocation().getX());
        server.chat(alice, "hi");
        assertFalse(saw("Alice", "<Alice> hi"));
        // A command outside the auth set is stopped before its executor runs, so no usage message
        // for the bad arguments appears.
        server.command(alice, "changepassword a b");
        assertTrue(saw("Alice", "Log in first."));
        assertFalse(saw("Alice", "Usage"));
        // While locked, the command list holds only the login and register labels, both with and
        // without the prefix.
        assertTrue(saw("Alice", "commands: authen:l authen:login authen:reg authen:register l login reg register"));
        List<String> actions = List.of("interact", "interact-entity", "block-break", "block-place", "sign-change",
                "book-edit", "bucket", "bed", "fishing", "consume", "toggle-flight", "drop-item", "pickup-item",
                "swap-hands", "item-held", "inventory-open", "inventory-click", "inventory-drag", "damage-taken",
                "damage-dealt", "hunger", "mob-target");
        // The action name is the assertion message, so a failure names the event that slipped
        // through.
        actions.forEach(action -> assertTrue(server.act(alice, action).isCancelled(), action));
        // PlayerExpChangeEvent is not cancellable, so the lock shows as an amount of 0.
        assertEquals(0, ((PlayerExpChangeEvent) server.act(alice, "exp-change")).getAmount());

        // Each protection has its own switch: turning off bed lets that one event through while
        // Alice is still locked.
        configure("protections.bed", false);
        assertFalse(server.act(alice, "bed").isCancelled());

        server.command(alice, "register Secret1 Secret1");
        // After registering, none of the same events is cancelled.
        actions.forEach(action -> assertFalse(server.act(alice, action).isCancelled(), action));
        server.act(alice, "move");
        assertEquals(1.5, alice.getLocation().getX());
        server.chat(alice, "hi");
        assertTrue(saw("Alice", "<Alice> hi"));
    }

    @Test
    void timeoutsKickPlayersStillLockedAndRemindersRepeat() throws Exception {
        // Bob never registers, Alice must log in, and Carl registers at once, giving one locked
        // player of each kind and one free one.
        StandInPlayer bob = join("Bob", IP);
        server.quit(registered("Alice", "127.0.0.1"));
        StandInPlayer alice = join("Alice", "127.0.0.1");
        StandInPlayer carl = join("Carl", "203.0.113.8");
        server.command(carl, "register Secret1 Secret1");
        server.log.clear();

        // 59 seconds at 20 ticks each is 1180 ticks; exactly five reminders reach Bob in that
        // time, and no one is kicked yet.
        server.scheduler.advance(59 * 20);
        assertEquals(5, server.log.stream().filter(line -> line.startsWith("Bob | [Authen] Register with")).count());
        assertTrue(saw("Alice", "Log in with /login"));
        assertTrue(bob.isOnline());
        // One more second makes 1200 ticks, 60 seconds in all, which kicks both locked players
        // with their own messages, while Carl stays and gets no reminders.
        server.scheduler.advance(20);
        assertTrue(saw("Bob", "kicked: [Authen] You took too long to register."));
        assertTrue(saw("Alice", "kicked: [Authen] You took too long to log in."));
        assertFalse(alice.isOnline());
        assertTrue(carl.isOnline());
        assertFalse(saw("Carl", "Register with"));
    }

    @Test
    void accountsSurviveARestartAndOldEntriesTrustTheirLastIp() throws Exception {
        server.quit(registered("Alice", "127.0.0.1"));
        server.stop();
        // Bob's entry gets a name, a hash and a last IP but no trusted list, the form of an older
        // entry.
        Files.writeString(dir.toPath().resolve("data.yml"), Files.readString(dir.toPath().resolve("data.yml"))
                + "  bob:\n    name: Bob\n    password: " + PasswordHasher.hash("Secret2") + "\n    last-ip: " + IP + "\n");
        // A new server on the same folder reads the accounts the previous run wrote.
        start();

        StandInPlayer alice = join("Alice", "127.0.0.1");
        server.command(alice, "login Secret1");
        assertFalse(locked(alice));
        // Bob has no trusted list stored, yet he is logged in from his last IP, so such an entry
        // counts last-ip as trusted.
        assertFalse(locked(join("Bob", IP)));
        assertTrue(saw("Bob", "Logged in from a trusted address"));
    }
}
