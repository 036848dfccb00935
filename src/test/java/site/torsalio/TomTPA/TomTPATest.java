/*
 * Runs the plugin end to end. Each test gets a new Server rooted in a JUnit temporary folder and
 * loads the plugin from the test class path. It then feeds console lines such as "join", "A /tpa
 * B" or "move" and advances ticks. Results are checked through player locations, the lines each
 * sender received, tab completion and registered permission defaults. The Server constructor
 * stores itself in Bukkit, so the static lookups in the helpers reach the server of the current
 * test.
 */
package site.torsalio.TomTPA;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.*;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// Plays the plugin in the stand-in server, through console lines and ticks.
class TomTPATest {

    @TempDir
    File folder;
    Server server;

    @BeforeEach
    void start() throws Exception {
        // A new server for each test also means no players, commands or tasks are left from an
        // earlier test.
        server = new Server(folder);
        server.load(getClass().getClassLoader());
    }

    /**
     * All lines run before any tick, so a countdown started in the same call only advances once
     * the ticks begin; zero ticks just runs the lines.
     */
    private void run(int ticks, String... lines) {
        for (String line : lines) {
            server.runConsoleLine(line);
        }
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /**
     * The stub Location prints "x y z" as doubles, so a join at 4 64 4 reads "4.0 64.0 4.0".
     */
    private String at(String name) {
        return Bukkit.getPlayerExact(name).getLocation().toString();
    }

    // Each fragment stands in a line that the player or console received, in this order.
    private void assertSaid(String name, String... fragments) {
        List<String> received = (name.equals("console") ? server.getConsoleSender() : Bukkit.getPlayerExact(name)).received();
        // found advances only when a later line holds the next fragment, so fragments must come in
        // order with other lines between allowed; fragments "5","4" over lines "5","x","4" bring
        // found to 2.
        int found = 0;
        for (String line : received) {
            found += found < fragments.length && line.contains(fragments[found]) ? 1 : 0;
        }
        // On failure the message lists every line the sender received.
        assertEquals(fragments.length, found, received.toString());
    }

    private List<String> tab(String name, String line) {
        return server.tabComplete(Bukkit.getPlayerExact(name), line);
    }

    private void writeConfig(String yaml) throws IOException {
        // The plugins/TomTPA folder must already exist, since Files.writeString creates no
        // directories.
        Files.writeString(new File(folder, "plugins/TomTPA/config.yml").toPath(), yaml);
    }

    @Test
    void enableSavesTheConfigAndRegistersItsGroups() {
        assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission("tomtpa.vip").getDefault());
    }

    @Test
    void tpaCountsDownThenMovesRequesterToWhereTargetStands() {
        // 100 ticks at 20 a second cover a five-second countdown; A still stands at the join spot
        // 0 64 0 and is moved to B's new place on the 101st tick.
        run(100, "join A", "join B", "A /tpa B", "B /tpaccept", "move B 20.5 64 3");
        assertEquals("0.0 64.0 0.0", at("A"));
        run(1);
        assertSaid("A", "bar A] 5", "bar A] 4", "bar A] 3", "bar A] 2", "bar A] 1", "[teleport A] 20.5 64.0 3.0");
    }

    @Test
    void tpahereMovesTargetToRequesterAndReplacesAnEarlierRequest() {
        // B's /tpahere replaces A's request to C, so accepting pulls C to B at 4 64 4.
        run(101, "join A", "join B 4 64 4", "join C", "A /tpa C", "B /tpahere C", "C /tpaccept");
        assertEquals("4.0 64.0 4.0", at("C"));
    }

    @Test
    void declineTellsBothAndLeavesNothingToAccept() {
        run(0, "join A", "join B", "A /tpa B", "B /tpadecline", "B /tpaccept");
        assertSaid("A", "B declined your");
        assertSaid("B", "request declined", "no pending");
    }

    @Test
    void reloadAppliesTheChangedConfigForAdminsOnly() throws IOException {
        writeConfig("teleport-delay: 2\ncustom-delays:\n  mod: 1\n");
        // A is refused reload, then, once op, gets the usage for a bare /tt and a successful
        // reload; B then counts down from the new delay 2, and the mod group in custom-delays is
        // registered with a false default.
        run(1, "join A", "join B", "A /tomtpa reload", "op A", "A /tt", "A /tt reload", "B /tpa A", "A /tpaccept");
        assertSaid("A", "lack the required", "Usage: /tomtpa reload", "reloaded successfully");
        assertSaid("B", "bar B] 2");
        assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission("tomtpa.mod").getDefault());
    }

    @Test
    void tabCompletionOffersReloadToAdminsAndOtherOnlineNames() {
        run(0, "join Alice", "join Alan", "join Bob", "op Bob");
        // Matching ignores case and leaves out the player typing, so "al" from Alice gives only
        // Alan.
        assertEquals(List.of("Alan"), tab("Alice", "tpa al"));
        assertEquals(List.of("reload"), tab("Bob", "tt re"));
        // A player who is not an admin gets nothing for the reload argument.
        assertEquals(List.of(), tab("Alice", "tomtpa "));
    }

    @Test
    void countdownStopsOnABlockChangeOrALogout() {
        // Moving from 0.2 to 0.9 keeps A in block 0 64 0, so the countdown goes on; the move to x
        // 1.1 on the next call changes the block and cancels it.
        run(21, "join A 0.2 64 0.2", "join B", "A /tpa B", "B /tpaccept", "move A 0.9 64.9 0.9");
        run(20, "move A 1.1 64 0.9");
        run(1, "A /tpa B", "B /tpaccept");
        run(1, "quit B", "join C", "C /tpa A", "A /tpaccept");
        // C's received list is kept before C quits, because getPlayerExact no longer finds C
        // afterwards.
        List<String> requester = Bukkit.getPlayerExact("C").received();
        run(120, "quit C");
        assertSaid("A", "bar A] 5", "bar A] 4", "cancelled because you moved");
        assertEquals("1.1 64.0 0.9", at("A"));
        assertFalse(requester.toString().contains("[teleport"));
    }

    @Test
    void delayIsBypassedOrTheLowestOfThePlayersGroups() throws IOException {
        // With the bypass permission, A is moved with no ticks run at all.
        run(0, "join A", "join B 3 64 3", "perm A tomtpa.bypass.timer true", "A /tpa B", "B /tpaccept");
        assertEquals("3.0 64.0 3.0", at("A"));
        writeConfig("teleport-delay: 0\n");
        // A zero teleport-delay also moves C at once.
        run(0, "/tomtpa reload", "join C", "C /tpa B", "B /tpaccept");
        assertEquals("3.0 64.0 3.0", at("C"));
        writeConfig("teleport-delay: 4\ncustom-delays:\n  vip: 2\n  slow: 9\n");
        // D is op, yet the custom groups default to false, so D counts from the base 4 until
        // tomtpa.slow gives 9; adding tomtpa.vip then gives the lower of the two, 2.
        run(1, "/tomtpa reload", "join D", "op D", "perm D tomtpa.bypass.timer false", "D /tpa B", "B /tpaccept",
                "perm D tomtpa.slow true", "D /tpa B", "B /tpaccept", "perm D tomtpa.vip true", "D /tpa B", "B /tpaccept");
        assertSaid("D", "bar D] 4", "bar D] 9", "bar D] 2");
    }

    @Test
    void requestsAreTurnedAway() {
        // The console line "/tpa B" has no player and is answered "Only players"; after B quits,
        // A's pending request from B is reported as no longer online, then as gone.
        run(0, "join A", "join B", "A /tpahere", "A /tpa Nobody", "A /tpa a", "perm A tomtpa.here false", "A /tpahere B", "/tpa B",
                "B /tpahere A", "quit B", "A /tpaccept", "A /tpaccept");
        assertSaid("A", "Usage: /tpahere <", "not found", "to yourself", "use /tpahere", "has requested", "no longer online", "no pending");
        assertSaid("console", "Only players");
    }
}
