/*
 * Builds plain-text progress reports: a header giving the boss bar setting, then one line per crop
 * type in enum order.
 */
package games.dmg.spigotharvest;

import java.util.Locale;

public final class HarvestStatusFormatter {
    private HarvestStatusFormatter() {
    }

    public static String summary(PlayerHarvestState state, HarvestSettings settings) {
        StringBuilder text = new StringBuilder("Harvest progress (boss bar: ")
            .append(state.bossBarEnabled() ? "enabled" : "disabled")
            .append(")");
        for (CropType crop : CropType.values()) {
            text.append('\n').append(crop(state, crop, settings.progression(crop)));
        }
        return text.toString();
    }

    public static String crop(PlayerHarvestState state,
                              CropType crop,
                              HarvestProgression progression) {
        CropProgress progress = state.progress(crop);
        // Capitalizes only the first letter, e.g. "wheat" becomes "Wheat".
        String name = crop.displayName().substring(0, 1).toUpperCase(Locale.ROOT)
            + crop.displayName().substring(1);
        // Level 10 gets its own line because requirementForLevel(11) would throw.
        if (progress.level() == HarvestProgression.MAX_LEVEL) {
            return name + ": Level X complete, cap " + progression.capForLevel(HarvestProgression.MAX_LEVEL);
        }

        // With default tables, level 0 and 30 harvests gives "30 / 100, cap 1 → 4".
        long requirement = progression.requirementForLevel(progress.level() + 1);
        int currentCap = progression.operationCap(state, crop);
        int nextCap = progression.capForLevel(progress.level() + 1);
        return name + ": Level " + HarvestLevel.format(progress.level())
            + ", " + progress.harvests() + " / " + requirement
            + ", cap " + currentCap + " → " + nextCap;
    }
}
