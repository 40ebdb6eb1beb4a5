/*
 * Checks the plug-in's rules without a server: progression arithmetic and its limits, settings
 * read from YAML and their fallbacks, the flat crop search, drop plans, level numerals, the YAML
 * state file and the tracker that decides which breaks count. Settings come from YAML text through
 * the settings helper, the same path a config file takes. The repository test works on a file in a
 * JUnit temporary folder.
 */
package games.dmg.spigotharvest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on, each fault one a player or admin would meet. */
class HarvestRulesTest {
    private static final String STEPS = "[100, 400, 800, 1600, 3200, 12800, 25600, 51200, 153600, 409600]";

    /**
     * Parses YAML text the same way as a config file, so each test states only the keys it means
     * to set.
     */
    private static HarvestSettings settings(String yaml) {
        return HarvestSettings.from(YamlConfiguration.loadConfiguration(new StringReader(yaml)));
    }

    @Test
    void progressionUnlocksSeveralLevelsCarriesTheRestAndStopsAtX() {
        PlayerHarvestState state = new PlayerHarvestState(UUID.randomUUID(), "alice");
        assertEquals(new ProgressionUpdate(0, 2, 50), HarvestProgression.defaults().add(state, CropType.WHEAT, 550));
        state.progress(CropType.WHEAT).restore(10, 0);
        // At level X, adding 5 leaves the level at 10 and the carried amount at 0, so nothing
        // builds up past the top level.
        assertEquals(new ProgressionUpdate(10, 10, 0), HarvestProgression.defaults().add(state, CropType.WHEAT, 5));
        long[] ten = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Nine requirements are refused because the constructor wants one for each level.
        assertThrows(IllegalArgumentException.class, () -> new HarvestProgression(new long[9], new int[10]));
        // Caps must rise from level to level: 9 then 0 is refused, and so is 9 then 9 on the next
        // line, which shows that equal caps fail too.
        assertThrows(IllegalArgumentException.class, () -> new HarvestProgression(ten, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0}));
        assertThrows(IllegalArgumentException.class, () -> new HarvestProgression(ten, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 9}));
    }

    @Test
    void bundledConfigGivesTheDefaultSettings() throws IOException {
        HarvestSettings bundled;
        // Reads config.yml from the class-path resources; for every crop, each level's requirement
        // and cap must then match the built-in defaults.
        try (var reader = new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8)) {
            bundled = HarvestSettings.from(YamlConfiguration.loadConfiguration(reader));
        }
        HarvestSettings defaults = HarvestSettings.defaults();
        for (CropType crop : CropType.values()) {
            for (int level = 1; level <= HarvestProgression.MAX_LEVEL; level++) {
                assertEquals(defaults.progression(crop).requirementForLevel(level), bundled.progression(crop).requirementForLevel(level));
                assertEquals(defaults.progression(crop).capForLevel(level), bundled.progression(crop).capForLevel(level));
            }
        }
        // In order: crops per tick, the ticks the boss bar waits while idle, and the title's
        // fade-in, stay and fade-out ticks.
        assertEquals(List.of(1, 100, 10, 70, 20), List.of(bundled.cropsPerTick(), bundled.bossBarIdleTicks(),
            bundled.titleFadeInTicks(), bundled.titleStayTicks(), bundled.titleFadeOutTicks()));
        assertTrue(bundled.isEligible(GameMode.SURVIVAL) && !bundled.isEligible(GameMode.CREATIVE));
    }

    @Test
    void settingsFallBackToSurvivalAndDefaultsOnlyWhenKeysAreLeftOut() {
        // Only crops-per-tick and the wheat section are given, so the game modes and the other
        // crops must come from the defaults.
        HarvestSettings plain = settings("crops-per-tick: 64\ncrops:\n  wheat:\n    caps: [1, 2, 3, 4, 5, 6, 7, 8, 9, 10]\n    requirements: " + STEPS);
        assertTrue(plain.isEligible(GameMode.SURVIVAL));
        // Carrot is absent from the YAML and keeps the default cap of 4 at level I, while wheat
        // takes the given cap of 1.
        assertEquals(4, plain.progression(CropType.CARROT).capForLevel(1));
        assertEquals(1, plain.progression(CropType.WHEAT).capForLevel(1));
        // An explicit empty list is refused rather than treated as a key that was left out.
        assertThrows(IllegalArgumentException.class, () -> settings("eligible-game-modes: []"));
    }

    @Test
    void searchKeepsTheStartFirstStopsAtGapsAndAtTheCap() {
        // A 2 by 2 square at height 64. (3, 64, 0) is cut off by the empty x = 2 column, and (1,
        // 65, 0) is one block up, where the flat search never goes.
        Set<BlockPosition> field = Set.of(new BlockPosition(0, 64, 0), new BlockPosition(1, 64, 0), new BlockPosition(0, 64, 1),
            new BlockPosition(1, 64, 1), new BlockPosition(3, 64, 0), new BlockPosition(1, 65, 0));
        List<BlockPosition> found = ConnectedCropSearch.find(new BlockPosition(0, 64, 0), field::contains, 10);
        assertEquals(new BlockPosition(0, 64, 0), found.get(0));
        // Trace: from the start, east gives (1, 64, 0) and south gives (0, 64, 1); (1, 64, 1) is
        // then queued from (1, 64, 0), so it comes fourth.
        assertEquals(new BlockPosition(1, 64, 1), found.get(3));
        assertEquals(4, found.size());
        assertEquals(2, ConnectedCropSearch.find(new BlockPosition(0, 64, 0), field::contains, 2).size());
        // A start outside the field gives an empty list, not a list holding the start alone.
        assertTrue(ConnectedCropSearch.find(new BlockPosition(2, 64, 0), field::contains, 10).isEmpty());
    }

    @Test
    void dropPlanTakesOnePlantingItemOrPlantsNothing() {
        // Two seeds drop; one is kept back to replant, leaving one wheat and one seed.
        CropDropPlan wheat = CropDropPlan.create(CropType.WHEAT,
            List.of(new ItemStack(Material.WHEAT, 1), new ItemStack(Material.WHEAT_SEEDS, 2)));
        assertTrue(wheat.canReplant());
        assertEquals("[1 WHEAT, 1 WHEAT_SEEDS]", wheat.remainingDrops().toString());
        // The single carrot is both the produce and the planting item, so it goes to replanting
        // and nothing is left to drop.
        assertEquals(List.of(), CropDropPlan.create(CropType.CARROT, List.of(new ItemStack(Material.CARROT, 1))).remainingDrops());
        // With no beetroot seeds among the drops there is nothing to replant, and the test expects
        // the plan to leave no drops either.
        CropDropPlan none = CropDropPlan.create(CropType.BEETROOT, List.of(new ItemStack(Material.BEETROOT, 1)));
        assertFalse(none.canReplant());
        assertTrue(none.remainingDrops().isEmpty());
    }

    @Test
    void levelsParseAndFormatFromZeroThroughX() {
        // Numerals parse in lower case too; level 0 has no numeral and formats as the digit.
        assertEquals(4, HarvestLevel.parse("iv"));
        assertEquals("0", HarvestLevel.format(0));
        assertEquals("X", HarvestLevel.format(10));
        assertThrows(IllegalArgumentException.class, () -> HarvestLevel.parse("XI"));
        assertThrows(IllegalArgumentException.class, () -> HarvestLevel.format(11));
    }

    @Test
    void repositoryRoundTripsSkipsInvalidEntriesAndKeepsOthersOnSave(@TempDir Path folder) throws IOException {
        Path file = folder.resolve("state.yml");
        UUID kept = UUID.randomUUID();
        // Three entries: a key that is not a UUID, a player with a blank name, and bob, whose
        // wheat level of 11 is out of range.
        Files.writeString(file, "players:\n  not-a-uuid:\n    name: x\n  " + UUID.randomUUID() + ":\n    name: ''\n  "
            + kept + ":\n    name: bob\n    crops:\n      wheat: {level: 11, progress: 5}\n      carrot: {level: 3, progress: 7}\n");
        YamlHarvestStateRepository repository = new YamlHarvestStateRepository(file);
        PlayerHarvestState bob = repository.load().get(kept);
        // Only bob is loaded; the two invalid entries are skipped rather than failing the whole
        // load.
        assertEquals(1, repository.load().size());
        // The out-of-range level 11 reads back as 0, while bob's carrot entry keeps its values.
        assertEquals(0, bob.progress(CropType.WHEAT).level());
        assertEquals(7, bob.progress(CropType.CARROT).harvests());
        PlayerHarvestState alice = new PlayerHarvestState(UUID.randomUUID(), "alice");
        alice.progress(CropType.POTATO).restore(2, 9);
        alice.setBossBarEnabled(false);
        // Saving only alice must not drop bob from the file, as the last assertion checks.
        repository.save(List.of(alice));
        PlayerHarvestState loaded = repository.load().get(alice.playerId());
        // The literal is 9L because harvests() boxes to a Long, and an Integer 9 would not be
        // equal to it when the lists are compared.
        assertEquals(List.of(2, 9L, false), List.of(loaded.progress(CropType.POTATO).level(),
            loaded.progress(CropType.POTATO).harvests(), loaded.bossBarEnabled()));
        assertEquals(3, repository.load().get(kept).progress(CropType.CARROT).level());
    }

    @Test
    void trackerCountsOnlyRipeCropsBrokenInSurvival() {
        PlayerHarvestState state = new PlayerHarvestState(UUID.randomUUID(), "alice");
        HarvestProgressTracker tracker = new HarvestProgressTracker();
        // The arguments are the block material, its age, its maximum age and the game mode; only
        // this first call is a ripe crop broken in survival.
        assertTrue(tracker.record(state, Material.BEETROOTS, 3, 3, GameMode.SURVIVAL));
        assertFalse(tracker.record(state, Material.BEETROOTS, 3, 3, GameMode.CREATIVE));
        assertFalse(tracker.record(state, Material.BEETROOTS, 2, 3, GameMode.SURVIVAL));
        assertFalse(tracker.record(state, Material.STONE, 0, 0, GameMode.SURVIVAL));
        // Only the first call added a harvest.
        assertEquals(1, state.progress(CropType.BEETROOT).harvests());
    }
}
