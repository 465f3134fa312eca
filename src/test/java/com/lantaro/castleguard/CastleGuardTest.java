/*
 * Runs the plug-in end to end on the stub Server. Each test writes config.yml lines into its own
 * temporary directory and starts a server that loads and enables the plug-in named in plugin.yml.
 * It then sends commands as the console or as a player and logs players in, checking the replies,
 * kick texts, the saved file and the logged lines. The helpers share the current server, so start
 * must run before run or login. Calling start again replaces the server and empties LOGS; given no
 * lines, it leaves the file as it was.
 */
package com.lantaro.castleguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Server;
import org.bukkit.event.player.PlayerLoginEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CastleGuardTest {
    /**
     * The stub Command sends this usage line after any reply when the executor returns false.
     */
    static final String USAGE = "/castleguard [reload|version|getenabled|getmode|setenabled <true|false>|setmode <mode>]";
    static final String INVALID = "Invalid mode set! Valid options are whitelist, alpha, beta, staff, lockdown.";
    /**
     * The filter set in start fills this list and start empties it, so it holds only the latest
     * server's records, in order.
     */
    static final List<String> LOGS = new ArrayList<>();
    /**
     * java.util.logging holds named loggers only weakly, so a static field keeps this logger and
     * its filter from being collected. The stub JavaPlugin asks for the logger named in
     * plugin.yml, which is this same object when that name is CastleGuard.
     */
    static final Logger LOGGER = Logger.getLogger("CastleGuard");

    @TempDir
    Path root;
    Server server;

    Path config() {
        return root.resolve("plugins/CastleGuard/config.yml");
    }

    /** Starts the server on config.yml holding LINES, if any. */
    void start(String... lines) throws Exception {
        // With no lines nothing is written, and the stub reads a missing file as an empty
        // configuration.
        if (lines.length > 0) {
            Files.createDirectories(config().getParent());
            Files.write(config(), List.of(lines));
        }
        LOGS.clear();
        // ArrayList.add always returns true, so the filter always answers false and no record gets
        // past it.
        LOGGER.setFilter(record -> !LOGS.add(record.getMessage())); // records each line, prints none
        server = new Server(root);
        server.load(getClass().getClassLoader());
    }

    /** Runs "castleguard ARGS" as the console, or as a player holding PERMISSIONS; returns what is sent back. */
    List<String> run(String permissions, String args) {
        List<String> messages = new ArrayList<>();
        // A null permission list means the console, which the stub grants every node; otherwise
        // the string holds the player's comma-separated nodes.
        server.dispatch(permissions == null ? new Server.Console(messages::add) : new Server.OnlinePlayer(permissions, messages::add), "castleguard " + args);
        return messages;
    }

    /** Logs in a player holding castleguard.NODE: "allowed", or the kick message of a whitelist kick. */
    String login(String node) throws Exception {
        // The node is prefixed, so login("-") gives a player holding only castleguard.-.
        PlayerLoginEvent event = server.login(new Server.OnlinePlayer("castleguard." + node, null));
        if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
            return "allowed";
        }
        // Any refusal must be a whitelist kick. Because of the cast, a kick message of another
        // component type fails the test.
        assertEquals(PlayerLoginEvent.Result.KICK_WHITELIST, event.getResult());
        return ((TextComponent) event.kickMessage()).content();
    }

    @Test
    void enableWritesEveryDefaultAndKeepsSetValues() throws Exception {
        start("mode: alpha");
        String written = Files.readString(config());
        // Keys already in the file come first and the copied defaults follow, since the stub
        // appends them to the loaded map.
        assertTrue(written.startsWith("mode: alpha\nconfig-version-dont-change: '1'\nenabled: false\nkick-messages:\n"), written);
        assertTrue(written.endsWith("lockdown: Server is in admin-only lockdown.\nextras:\n  verbose: false\n"), written);
    }

    /**
     * Each row gives a mode, a node whose holder gets in, and a node whose holder is kicked. "-"
     * names no real node, so in beta mode a player with nothing is kicked.
     */
    @ParameterizedTest
    @CsvSource({"whitelist, join, alpha", "alpha, whitelist, beta", "beta, alpha, -", "staff, staff, whitelist",
        "staff-only, admin, beta", "lockdown, admin, staff"})
    void modeAdmitsItsNodesAndKicksOthers(String mode, String admitted, String kicked) throws Exception {
        start("enabled: true", "mode: " + mode);
        assertEquals("allowed", login(admitted));
        // Kick texts begin with the section-sign colour code that the stub ChatColor.RED prints.
        assertTrue(login(kicked).startsWith("\u00a7c"));
    }

    @Test
    void anUnknownModeKicksNobody() throws Exception {
        start("enabled: true", "mode: closed");
        // A mode that matches none lets even a player with no nodes in.
        assertEquals("allowed", login("-"));
    }

    @Test
    void kickMessageFallsBackAndReloadAppliesTheFile() throws Exception {
        start("enabled: true", "mode: beta");
        // The file has no kick-messages section, so beta's built-in text is sent.
        assertEquals("\u00a7cServer in Closed Beta.", login("-"));
        start("enabled: true", "mode: staff", "kick-messages:", "  default: Staff only.");
        assertEquals("\u00a7cStaff only.", login("-"));
        // Rewriting the file alone changes nothing, as the next login shows. Only reload applies
        // it, and the rewritten file has no kick-messages, so the generic text follows.
        Files.writeString(config(), "enabled: true\nmode: staff\n");
        assertEquals("\u00a7cStaff only.", login("-"));
        assertEquals(List.of("Reloading CastleGuard config."), run(null, "reload"));
        assertEquals("\u00a7cYou are not whitelisted on this server.", login("-"));
    }

    @Test
    void usageVersionAndGetters() throws Exception {
        start("mode: staff-only");
        // Dispatch trims the trailing space, so the command gets an empty argument array and
        // answers with seven lines.
        assertEquals(7, run(null, "").size());
        assertEquals(List.of(USAGE), run(null, "bogus"));
        assertEquals(List.of("CastleGuard version: 1.0.0"), run(null, "version"));
        assertEquals(List.of("Castle is enabled: false"), run(null, "getenabled"));
        // The parameterized rows show logins acting on staff-only, yet getmode answers with the
        // invalid-mode line.
        assertEquals(List.of(INVALID), run(null, "getmode"));
    }

    @Test
    void setenabledSavesAndAppliesAtTheNextLogin() throws Exception {
        start("mode: lockdown");
        // enabled is absent and reads as false, so lockdown does not apply yet.
        assertEquals("allowed", login("-"));
        assertEquals(List.of("Mode set to true"), run(null, "setenabled TRUE"));
        assertTrue(Files.readString(config()).contains("enabled: true"));
        assertEquals("\u00a7cServer is in admin-only lockdown.", login("-"));
        // A rejected value makes the executor return false, so the usage line follows the error.
        assertEquals(List.of("Invalid value! Valid options are true, false.", USAGE), run(null, "setenabled on"));
        assertEquals(List.of("Usage: /castleguard setenabled <true|false>", USAGE), run(null, "setenabled"));
    }

    @Test
    void setmodeLowercasesAndSavesForAdminsOnly() throws Exception {
        start();
        // A player without castleguard.admin gets only the usage line.
        assertEquals(List.of(USAGE), run("castleguard.staff", "setmode beta"));
        // The mode is stored lower-cased and written to the file at once.
        assertEquals(List.of("Mode set to alpha"), run("castleguard.admin", "setmode Alpha"));
        assertTrue(Files.readString(config()).contains("mode: alpha"));
        assertEquals(List.of("Current mode: alpha"), run(null, "getmode"));
        assertEquals(List.of(INVALID, USAGE), run(null, "setmode staff-only"));
        assertEquals(List.of("Usage: /castleguard setmode <whitelist|alpha|beta|staff|lockdown>", USAGE), run(null, "setmode"));
    }

    @Test
    void verboseLogsModeAndLoginsOnlyWhenTrue() throws Exception {
        start("enabled: true", "mode: beta");
        // Without extras.verbose, only the reload line is logged after start empties LOGS.
        login("beta");
        assertEquals(List.of("CastleGuard reloaded."), LOGS);
        start("enabled: true", "mode: beta", "extras:", "  verbose: true");
        login("beta");
        assertEquals(List.of("CastleGuard reloaded.", "Beta mode is enabled.", "Player has permission to join."), LOGS);
    }
}
