/*
 * Drives the plug-in end to end. Each test starts a StandInServer over a fresh plugins folder, has
 * alice join and fills a 4 by 4 field of ripe wheat at height 64. It then sends console lines
 * through run and checks the printed output, the block ages and the saved state.yml. The output
 * buffer is shared by start and run and is reset by each, so an assertion sees only the latest
 * call's text. A restart within a test reuses the same folder, so config.yml and state.yml carry
 * over.
 */
package games.dmg.spigotharvest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.StandInWorld;

/** Each job, driven through the stand-in server that loads the plug-in from plugin.yml. */
class SpigotHarvestPluginTest {
    /**
     * JUnit makes a new folder for each test, and it outlives restarts within that test.
     */
    @TempDir
    File plugins;
    /**
     * Collects everything the server prints; start and run each clear it first.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;
    private JavaPlugin plugin;

    @BeforeEach
    void setUp() throws Exception {
        start();
        // Fills 16 wheat blocks at age 7, from (0, 64, 0) to (3, 64, 3).
        run("join alice", "fill 0 64 0 3 64 3 wheat 7");
    }

    private void start() throws Exception {
        // Cleared first, so that after a failed enable the bad-config test checks only this
        // start's log.
        out.reset();
        server = new StandInServer(plugins, new PrintStream(out, true, StandardCharsets.UTF_8));
        // Loads and enables the plug-in with the test's class loader; the returned plug-in is what
        // isEnabled is checked on.
        plugin = server.load(getClass().getClassLoader());
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // Each call returns only its own lines, so tests can compare whole outputs with
        // assertEquals.
        out.reset();
        for (String line : lines) server.execute(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * The plug-in's data folder is named SpigotHarvest, inside the plugins folder.
     */
    private Path dataFile(String name) { return plugins.toPath().resolve("SpigotHarvest").resolve(name); }

    @Test
    void enableWritesTheBundledConfigOnceAndRejectsABadOne() throws Exception {
        assertTrue(plugin.isEnabled());
        // Read before the loop overwrites config.yml, so the last assertion checks what the first
        // enable wrote.
        String bundled = Files.readString(dataFile("config.yml"));
        // Each string is a whole config. Every one must stop the plug-in from enabling, log a
        // SEVERE line and leave /harvest unregistered.
        for (String bad : new String[] {"crops-per-tick: 0", "eligible-game-modes: [FLYING]",
                "eligible-game-modes: []", "crops:\n  wheat:\n    block-material: WHEAT\n    planting-material: CARROT\n    maturity: maximum-age",
                "crops:\n  potato:\n    block-material: POTATOES\n    planting-material: POTATO\n    maturity: any-age",
                "crops:\n  beetroot:\n    requirements: [100, 400, 800, 1600, 3200, 12800, 25600, 51200, 153600, 409600]"}) {
            // The running server is stopped before the file is replaced, so the next start reads
            // the new config.
            server.stop();
            Files.writeString(dataFile("config.yml"), bad);
            start();
            assertFalse(plugin.isEnabled(), bad);
            assertTrue(out.toString(StandardCharsets.UTF_8).contains("[SEVERE] [SpigotHarvest] Invalid Spigot Harvest configuration: "), bad);
            assertTrue(run("harvest").contains("Unknown command: harvest"));
        }
        assertTrue(bundled.contains("crops-per-tick: 1"));
    }

    @Test
    void ripeCropBreaksInAnEligibleModeCountAndUnlockLevels() throws Exception {
        // Cancels every break at x = 3, as a protection plug-in would; the plug-in must not count
        // such a break.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(BlockBreakEvent event) { event.setCancelled(event.getBlock().getX() == 3); }
        }, plugin);
        // None of these count: the unripe wheat at age 6, the stone, the break in creative and the
        // cancelled break at x = 3, so wheat stays at 0.
        run("fill 0 65 0 0 65 0 wheat 6", "fill 1 65 0 1 65 0 stone", "break alice 0 65 0", "break alice 1 65 0",
            "gamemode creative alice", "break alice 0 64 0", "gamemode survival alice", "break alice 3 64 0");
        assertTrue(run("as alice harvest status wheat").contains("Wheat: Level 0, 0 / 100"));
        // 98 plus one ripe break gives 99 of 100.
        run("harvestadmin setprogress alice wheat 98", "break alice 0 64 1");
        assertTrue(run("as alice harvest status wheat").contains("Wheat: Level 0, 99 / 100"));
        // The 100th harvest reaches level I, and the title names the new auto-harvest cap of 4.
        assertTrue(run("break alice 0 64 2").contains("[alice] title: wheat Level I / Auto-harvest up to 4 crops"));
        // The level-up is already in state.yml without any stop.
        assertTrue(Files.readString(dataFile("state.yml")).contains("level: 1"));
    }

    @Test
    void bossBarShowsProgressAndHidesWhenIdleOrDisabled() {
        // One harvest out of the 100 needed shows as 0.01 on the bar.
        run("break alice 0 64 0");
        assertTrue(run("player alice").contains("boss bar: wheat 1 / 100 (0.01)"));
        // The bundled idle time is 100 ticks, so after 99 ticks the bar still shows, and the 100th
        // tick hides it.
        assertTrue(run("tick 99", "player alice").contains("boss bar"));
        assertFalse(run("tick 1", "player alice").contains("boss bar"));
        // Once the bar is disabled, a new harvest no longer brings it back.
        run("as alice harvest bossbar disable", "break alice 1 64 0");
        assertFalse(run("player alice").contains("boss bar"));
    }

    @Test
    void autoHarvestReplantsConnectedRipeCropsUpToTheCap() {
        run("harvestadmin setlevel alice wheat I");
        assertTrue(run("break alice 1 64 1").contains("The break was cancelled"));
        run("tick 3");
        // (2, 64, 2) is diagonal to the start. The search finds the start, (1, 64, 0), (2, 64, 1)
        // and (1, 64, 2) first, so it falls past the cap of 4 and stays ripe.
        assertEquals("WHEAT age 7/7", run("block 2 64 2").strip());
        run("tick 1");
        for (String block : new String[] {"1 64 1", "1 64 0", "2 64 1", "1 64 2"}) {
            // Each of the four found crops is harvested and replanted at age 0.
            assertEquals("WHEAT age 0/7", run("block " + block).strip());
        }
        assertTrue(run("player alice").contains("inventory: {WHEAT=4, WHEAT_SEEDS=4}"));
        // Sneaking skips auto-harvest and lets the break go through as a normal one.
        assertTrue(run("sneak alice on", "break alice 3 64 3").contains("Broken"));
        // The four auto-harvested crops and the sneaking break make 5 harvests toward level II's
        // 400.
        assertTrue(run("as alice harvest status wheat").contains("Level I, 5 / 400"));
    }

    @Test
    void autoHarvestSkipsCancelledUnripeAndUnloadedCropsAndDropsWhatDoesNotFit() {
        // Cancels breaks at x = 11 only.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(BlockBreakEvent event) { event.setCancelled(event.getBlock().getX() == 11); }
        }, plugin);
        // Eight ripe wheat in a row at z = 5, from x = 10 to 17.
        run("fill 10 64 5 17 64 5 wheat 7", "harvestadmin setlevel alice wheat II");
        Player alice = Bukkit.getPlayerExact("alice");
        // The stone and the 63 wheat nearly fill the inventory, so some of the produce has to be
        // dropped at the block.
        alice.getInventory().addItem(new ItemStack(Material.STONE, 35 * 64), new ItemStack(Material.WHEAT, 63));
        // x = 12 is made unripe only after the operation has begun.
        run("break alice 10 64 5", "fill 12 64 5 12 64 5 wheat 2");
        ((StandInWorld) alice.getWorld()).setChunkLoaded(1, 0, false);
        // The chunk unloaded above, (1, 0), covers x = 16 to 31, so x = 16 and 17 now lie in an
        // unloaded chunk.
        String harvest = run("tick 8");
        assertTrue(harvest.contains("Dropped 1 WHEAT_SEEDS at") && harvest.contains("Dropped 1 WHEAT at"), harvest);
        // Expected ages for x = 10 to 17: harvested and replanted, cancelled, unripe, three
        // harvested, then two in the unloaded chunk.
        String[] ages = {"0", "7", "2", "0", "0", "0", "7", "7"};
        for (int x = 10; x <= 17; x++) {
            assertEquals("WHEAT age " + ages[x - 10] + "/7", run("block " + x + " 64 5").strip(), "x " + x);
        }
        // Only x = 10, 13, 14 and 15 count, giving 4 harvests toward level III's 800.
        assertTrue(run("harvestadmin status alice wheat").contains("Level II, 4 / 800"));
    }

    @Test
    void harvestStatusShowsTheLinesOrTheUsage() {
        // harvest with no arguments prints the same lines as harvest status.
        String all = run("as alice harvest");
        assertTrue(all.contains("[alice] Harvest progress (boss bar: enabled)") && all.contains("[alice] Beetroot: Level 0, 0 / 100, cap 1 → 4"));
        assertEquals(all, run("as alice harvest status"));
        // Crop names match regardless of case.
        assertEquals("[alice] Carrot: Level 0, 0 / 100, cap 1 → 4", run("as alice harvest status CARROT").strip());
        assertTrue(run("as alice harvest status onion").contains("Usage: /harvest"));
        // From the console there is no player, so the command refuses.
        assertEquals("This command requires a player.", run("harvest").strip());
    }

    @Test
    void bossBarChoiceIsSavedAndDisablingHidesTheBar() throws Exception {
        run("break alice 0 64 0");
        // Disabling replies to alice and is written to state.yml at once.
        assertTrue(run("as alice harvest bossbar disable").contains("[alice] Harvest progress boss bar disabled."));
        assertFalse(run("player alice").contains("boss bar"));
        assertTrue(Files.readString(dataFile("state.yml")).contains("boss-bar-enabled: false"));
        // Enabling again brings the bar back on the next harvest.
        run("as alice harvest bossbar enable", "break alice 1 64 0");
        assertTrue(run("player alice").contains("boss bar"));
    }

    @Test
    void adminStatusNeedsThePermissionAndKnownNames() {
        // alice lacks the admin permission until she is made an operator, while the console has
        // it.
        assertEquals("[alice] You do not have permission.", run("as alice harvestadmin status alice").strip());
        run("op alice");
        assertTrue(run("as alice harvestadmin status alice wheat").contains("[alice] Wheat: Level 0, 0 / 100"));
        // The full status ends with every crop and whether an auto-harvest is running.
        assertTrue(run("harvestadmin status alice").endsWith("Beetroot: Level 0, 0 / 100, cap 1 → 4\nActive operation: false\n"));
        assertEquals("Unknown player: bob", run("harvestadmin status bob").strip());
        assertEquals("Unknown crop: onion", run("harvestadmin status alice onion").strip());
    }

    @Test
    void adminChangesLevelsAndProgressAndCancelsTheOperation() throws Exception {
        // Starts an auto-harvest at level I, so the setlevel that follows has one to end.
        run("harvestadmin setlevel alice wheat I", "break alice 0 64 0");
        assertEquals("Set alice wheat level IV.", run("harvestadmin setlevel alice wheat iv").strip());
        // Changing the level ended the running operation.
        assertTrue(run("harvestadmin status alice wheat").contains("Active operation: false"));
        assertEquals("Set alice carrot progress 50.", run("harvestadmin setprogress alice carrot 550").strip());
        assertTrue(run("harvestadmin status alice carrot").contains("Carrot: Level II, 50 / 800"));
        assertEquals("level must be 0 or I through X", run("harvestadmin setlevel alice wheat XI").strip());
        // A value that is not a number is echoed back in the error.
        assertTrue(run("harvestadmin setprogress alice wheat lots").contains("lots"));
        assertEquals("Set alice carrot reset.", run("harvestadmin reset alice carrot").strip());
        // Resetting every crop needs the extra confirm word; without it, only the usage is shown.
        assertTrue(run("harvestadmin reset alice all").contains("Usage: /harvestadmin"));
        run("as alice harvest bossbar disable");
        // The full reset also turns the disabled boss bar back on, as the next status line shows.
        assertEquals("Reset all harvest progression for alice.", run("harvestadmin reset alice all confirm").strip());
        assertTrue(run("harvestadmin status alice").contains("(boss bar: enabled)\nWheat: Level 0"));
        assertTrue(Files.readString(dataFile("state.yml")).contains("level: 0"));
    }

    @Test
    void tabCompletesSubcommandsCropsPlayersLevelsAndConfirm() {
        assertEquals("Completions: status, bossbar", run("tab alice harvest ").strip());
        assertEquals("Completions: wheat", run("tab alice harvest status w").strip());
        assertEquals("Completions: enable, disable", run("tab alice harvest bossbar ").strip());
        // alice has no admin permission, so she gets no completions.
        assertEquals("Completions:", run("tab alice harvestadmin ").strip());
        assertEquals("Completions: setlevel, setprogress", run("tab console harvestadmin se").strip());
        assertEquals("Completions: alice", run("tab console harvestadmin status a").strip());
        // The crop list for reset ends with all.
        assertEquals("Completions: wheat, carrot, potato, beetroot, all", run("tab console harvestadmin reset alice ").strip());
        // Level numerals match by prefix with case ignored: V through VIII and X do not start with
        // I.
        assertEquals("Completions: I, II, III, IV, IX", run("tab console harvestadmin setlevel alice wheat i").strip());
        assertEquals("Completions: confirm", run("tab console harvestadmin reset alice all c").strip());
    }

    @Test
    void stateIsReadBackAfterARestartAndStoredPlayersAreFoundByName() throws Exception {
        // alice quits before the restart, so afterwards she is known only from state.yml.
        run("harvestadmin setlevel alice potato II", "quit alice");
        server.stop();
        start();
        assertTrue(run("harvestadmin status alice potato").contains("Potato: Level II"));
        // Names of stored players complete even though no one is online.
        assertEquals("Completions: alice", run("tab console harvestadmin status ").strip());
    }

    @Test
    void quitEndsTheOperationAndRemovesTheBar() {
        // At level I, the break at (0, 64, 1) starts an operation over (0, 64, 1), (0, 64, 0), (1,
        // 64, 1) and (0, 64, 2).
        run("harvestadmin setlevel alice wheat I", "break alice 0 64 1", "break alice 0 64 0");
        run("quit alice", "tick 5", "join alice");
        // (0, 64, 2) is still ripe, so quitting ended the operation before it reached that block.
        assertEquals("WHEAT age 7/7", run("block 0 64 2").strip());
        assertFalse(run("player alice").contains("boss bar"));
    }

    @Test
    void disableStopsTheTaskRemovesBarsAndSaves() throws Exception {
        // The sneaking break counts one harvest; the break at (0, 64, 0) then starts an operation
        // whose crops include (0, 64, 1).
        run("harvestadmin setlevel alice wheat I", "sneak alice on", "break alice 3 64 3", "sneak alice off", "break alice 0 64 0");
        server.stop();
        // Stopping the server removes the bar from alice.
        assertFalse(run("player alice").contains("boss bar"));
        run("tick 5");
        // (0, 64, 1) is still ripe after five more ticks, so the task no longer runs.
        assertEquals("WHEAT age 7/7", run("block 0 64 1").strip());
        // Saved on stop with level 1 and progress 1, so only the sneaking break was counted.
        assertTrue(Files.readString(dataFile("state.yml")).contains("level: 1\n        progress: 1"));
    }
}
