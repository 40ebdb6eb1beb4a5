/*
 * Defines ten levels per crop, each with a harvest requirement and an operation-size cap, and
 * applies harvest counts to a player's CropProgress. The harvest counter only tracks progress
 * toward the next level: on a level-up that level's requirement is subtracted and the excess
 * carries over.
 */
package games.dmg.spigotharvest;

import java.util.Arrays;
import java.util.Objects;

public final class HarvestProgression {
    public static final int MAX_LEVEL = 10;

    private final long[] requirements;
    private final int[] caps;

    /**
     * The arrays are copied, so later caller edits have no effect. Both arrays need positive
     * entries, and caps must strictly increase while requirements need not.
     */
    public HarvestProgression(long[] requirements, int[] caps) {
        if (requirements.length != MAX_LEVEL || caps.length != MAX_LEVEL) {
            throw new IllegalArgumentException("exactly ten requirements and caps are required");
        }

        this.requirements = Arrays.copyOf(requirements, requirements.length);
        this.caps = Arrays.copyOf(caps, caps.length);
        for (int index = 0; index < MAX_LEVEL; index++) {
            if (this.requirements[index] <= 0 || this.caps[index] <= 0) {
                throw new IllegalArgumentException("requirements and caps must be positive");
            }
            if (index > 0 && this.caps[index] <= this.caps[index - 1]) {
                throw new IllegalArgumentException("caps must increase by level");
            }
        }
    }

    public static HarvestProgression defaults() {
        return new HarvestProgression(
            new long[]{100L, 400L, 800L, 1_600L, 3_200L, 12_800L, 25_600L, 51_200L, 153_600L, 409_600L},
            new int[]{4, 8, 16, 32, 64, 128, 256, 512, 1_024, 2_048}
        );
    }

    public ProgressionUpdate add(PlayerHarvestState state, CropType crop, long amount) {
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(crop, "crop");
        if (amount < 0) {
            throw new IllegalArgumentException("amount cannot be negative");
        }

        CropProgress progress = state.progress(crop);
        int previousLevel = progress.level();
        // At level 10 nothing accrues: the counter is held at zero and the update reports no
        // change.
        if (previousLevel == MAX_LEVEL) {
            progress.setHarvests(0L);
            return new ProgressionUpdate(previousLevel, previousLevel, 0L);
        }

        progress.addHarvests(amount);
        // Several levels can be gained in one call. From level 0 with 0 harvests, adding 550
        // passes level 1 (100, leaving 450) and level 2 (400, leaving 50), and stops at level 2
        // with 50 because level 3 needs 800.
        while (progress.level() < MAX_LEVEL
               && progress.harvests() >= requirementForLevel(progress.level() + 1)) {
            long remainder = progress.harvests() - requirementForLevel(progress.level() + 1);
            progress.setLevel(progress.level() + 1);
            // On reaching level 10 any excess is discarded.
            progress.setHarvests(progress.level() == MAX_LEVEL ? 0L : remainder);
        }

        return new ProgressionUpdate(previousLevel, progress.level(), progress.harvests());
    }

    public long requirementForLevel(int level) {
        requireLevel(level);
        return requirements[level - 1];
    }

    public int capForLevel(int level) {
        requireLevel(level);
        return caps[level - 1];
    }

    /**
     * Level 0 has no table entry, so it permits a single block.
     */
    public int operationCap(PlayerHarvestState state, CropType crop) {
        int level = state.progress(crop).level();
        return level == 0 ? 1 : capForLevel(level);
    }

    private static void requireLevel(int level) {
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("level must be from 1 through 10");
        }
    }
}
