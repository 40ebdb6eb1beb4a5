/*
 * Applies administrator edits to one player's progress for a crop: setting a level directly,
 * rebuilding progress from a harvest count, and clearing one crop or every crop. Level and reset
 * edits write the CropProgress fields directly. setProgress clears the counter and then passes the
 * full count to the crop's progression from the settings.
 */
package games.dmg.spigotharvest;

/** Administrative changes to a player's crop levels and harvest counters. */
public final class AdminHarvestService {
    private final HarvestSettings settings;

    public AdminHarvestService(HarvestSettings settings) { this.settings = settings; }

    public void setLevel(PlayerHarvestState state, CropType crop, int level) {
        // The range check is inclusive, so 0 through MAX_LEVEL are accepted, and restore always
        // zeroes the harvest counter for the new level.
        if (level < 0 || level > HarvestProgression.MAX_LEVEL) throw new IllegalArgumentException("level must be 0 or I through X");
        state.progress(crop).restore(level, 0);
    }

    public ProgressionUpdate setProgress(PlayerHarvestState state, CropType crop, long harvests) {
        if (harvests < 0) throw new IllegalArgumentException("progress cannot be negative");
        // Only the counter is cleared and the current level is kept, so the amount is added on top
        // of the existing level rather than from level 0.
        state.progress(crop).setHarvests(0);
        return settings.progression(crop).add(state, crop, harvests);
    }

    public void reset(PlayerHarvestState state, CropType crop) { state.progress(crop).restore(0, 0); }

    public void resetAll(PlayerHarvestState state) {
        for (CropType crop : CropType.values()) reset(state, crop);
        // A full reset also turns the boss bar back on, which a single-crop reset leaves alone.
        state.setBossBarEnabled(true);
    }
}
