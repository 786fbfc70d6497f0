/*
 * Runs the plugin end to end on the stub Server, starting a fresh server on a temporary plugins
 * folder before each test. Each test replays console lines, drains scheduled tasks, and compares
 * exact strings in the captured output or in the saved Alts/config.yml.
 */
package com.priredor.Alts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    private static final String[] LOGINS = {"join Steve 1.2.3.4 op", "join Steve 1.2.3.4 op", "join Steve 127.0.0.1 op",
        "join Alex 1.2.3.4", "join Bob 9.9.9.9 altcheck.allowChecks", "join Mod 7.7.7.7 alts.use"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void start() throws Exception {
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new Server(folder.getRoot());
    }

    /**
     * Resetting first makes each call return only what its own lines printed; runTasks then drains
     * every scheduled task, so output from later ticks is included.
     */
    private String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            server.dispatch(line);
        }
        server.runTasks();
        return out.toString(StandardCharsets.UTF_8);
    }

    private String config() throws Exception {
        return Files.readString(folder.getRoot().toPath().resolve("Alts/config.yml"));
    }

    /**
     * Uses the same derivation as the stub Player.getUniqueId, so expected config keys and UUID
     * targets match what players get.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    public void enableWritesTheDefaultConfigOnce() throws Exception {
        // The default is already on disk before any login, and the second Server on the same
        // folder must keep the saved players.
        assertEquals("Jugadores: {}\n", config());
        run(LOGINS);
        server = new Server(folder.getRoot());
        assertTrue(config().contains("name: Steve"));
    }

    @Test
    public void loginStoresAddressesWithCountsNameAndFlag() throws Exception {
        run(LOGINS);
        assertTrue(config().contains(uuid("Steve") + ":\n    allowChecks: true\n    ips: ['1.2.3.4[1]', '127.0.0.1[0]']\n    name: Steve\n"));
        assertTrue(config().contains(uuid("Alex") + ":\n    ips: ['1.2.3.4[0]']\n    name: Alex\n"));
        assertTrue(config().contains(uuid("Bob") + ":\n    allowChecks: true\n"));
    }

    @Test
    public void altcheckListsTheNamesOnEachAddressOfThePlayer() throws Exception {
        run(LOGINS);
        for (String target : List.of("steve", uuid("Steve"))) {
            String shown = run("/altcheck " + target);
            assertTrue(shown.contains("IP: §a1.2.3.4[1]\nNames that have connected to this IP: §a[Steve[1], Alex[0]]\n"));
            assertTrue(shown.contains("IP: §a127.0.0.1[0]\nNames that have connected to this IP: §a[Steve[0]]\n"));
        }
        assertEquals("", run("Mod /altcheck Steve"));
        assertEquals("", run("/altcheck Nobody"));
        // Console replies carry no name prefix, while replies to Alex print as "Alex: " plus the
        // text, as CommandSender.sendMessage formats them.
        assertEquals("§cUse §e/altcheck <name> §co §e/altcheck <uuid>\n", run("/altcheck"));
        assertEquals("Alex: §cNo perms\n", run("Alex /altcheck Steve"));
    }

    @Test
    public void altipcheckListsTheNamesOnTheAddress() throws Exception {
        run(LOGINS);
        assertEquals("§6Show all found users using the IP: §e1.2.3.4\n§a[Steve[1], Alex[0]]\n", run("/altipcheck 1.2.3.4"));
        assertEquals("/altipcheck <ip>\n", run("/altipcheck"));
        assertEquals("Alex: §cNo perms\n", run("Alex /altipcheck 1.2.3.4"));
    }
}
