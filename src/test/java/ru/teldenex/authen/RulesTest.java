/*
 * Checks three rules apart from any player: password validation under a strict policy, the order
 * and cap of trusted IPs, and the hash check. Only the policy test needs StandInServer, for the
 * plug-in's config; the others call PlayerData and PasswordHasher directly.
 */
package ru.teldenex.authen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.teldenex.authen.auth.AuthManager;
import ru.teldenex.authen.auth.PasswordHasher;
import ru.teldenex.authen.auth.PlayerData;
import standin.StandInServer;

/** The rules under the jobs: password policy, trusted-IP cap and the hash check. */
class RulesTest {

    @TempDir
    File dir;

    @Test
    void passwordPolicyReportsTheFirstFailingCheck() throws Exception {
        StandInServer server = new StandInServer(dir);
        server.start();
        Authen plugin = (Authen) server.plugin();
        FileConfiguration config = plugin.getConfig();
        for (String rule : List.of("uppercase", "lowercase", "digit", "special")) {
            config.set("password.require-" + rule, true);
        }
        config.set("password.forbidden", List.of("Pass_w0rd", "Secret_1"));
        config.save(new File(dir, "config.yml"));
        // reloadAll makes the plug-in read the saved file, so every require flag and the forbidden
        // list apply below.
        plugin.reloadAll();

        AuthManager auth = plugin.auth();
        // Each password passes every check before the one it fails, so the order is length,
        // uppercase, lowercase, digit, special, name, forbidden.
        Map<String, String> expected = Map.of(
                "abc", "must be 4 to 32 characters",
                "abcdef", "needs an uppercase letter",
                "ABCDEF", "needs a lowercase letter",
                "Abcdef", "needs a digit",
                "Abcde1", "needs a special character",
                "pass_W0RD", "may not be your name",
                "sECRET_1", "too common");
        // The first argument is the player name, Pass_w0rd; pass_W0RD still fails, so the name
        // check ignores case.
        expected.forEach((password, message) -> assertTrue(PlainTextComponentSerializer.plainText()
                .serialize(auth.validatePassword("Pass_w0rd", password)).contains(message), password));
        // null means the password passes every check.
        assertNull(auth.validatePassword("Pass_w0rd", "Good_Pass1"));
    }

    @Test
    void trustedIpsKeepTheNewestUpToTheCap() {
        PlayerData data = new PlayerData("Alice");
        // Trace with cap 2: a gives [a]; b gives [a, b]; a moves to the end, [b, a]; c gives [b,
        // a, c] and the oldest is dropped, [a, c].
        for (String ip : List.of("a", "b", "a", "c")) {
            data.addTrustedIp(ip, 2);
        }
        assertEquals(List.of("a", "c"), data.getTrustedIps());
        // A cap of 0 drops nothing, and re-adding a only moves it to the end: [a, c] to [a, c, d]
        // to [c, d, a].
        data.addTrustedIp("d", 0);
        data.addTrustedIp("a", 0);
        assertEquals(List.of("c", "d", "a"), data.getTrustedIps());
    }

    @Test
    void hashesAreSaltedAndOnlyTheRightPasswordVerifies() {
        String hash = PasswordHasher.hash("Secret1");
        // Two hashes of one password differ because each gets its own random salt.
        assertNotEquals(hash, PasswordHasher.hash("Secret1"));
        assertTrue(PasswordHasher.verify("Secret1", hash));
        assertFalse(PasswordHasher.verify("secret1", hash));
        // Arrays.asList is used because List.of rejects null. Null, the empty string and a bare
        // word lack four $-separated parts, pbkdf2$x$y$z has a non-numeric count, and the md5
        // prefix is not pbkdf2.
        for (String stored : Arrays.asList(null, "", "Secret1", "pbkdf2$x$y$z", hash.replace("pbkdf2", "md5"))) {
            assertFalse(PasswordHasher.verify("Secret1", stored), stored);
        }
    }
}
