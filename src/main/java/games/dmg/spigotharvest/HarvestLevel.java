/*
 * Converts between level numbers and their display names. The index in NAMES is the level, so 0
 * stays "0" and 1 through 10 use Roman numerals.
 */
package games.dmg.spigotharvest;

/** Roman-numeral helpers for level 0 through X. */
public final class HarvestLevel {
    private static final String[] NAMES = {
            "0", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"
    };

    private HarvestLevel() {}

    public static String format(int level) {
        // The bound comes from the array length, so format(4) gives "IV" and format(11) throws.
        if (level < 0 || level >= NAMES.length)
            throw new IllegalArgumentException("level must be from 0 through X");
        return NAMES[level];
    }

    public static int parse(String value) {
        for (int level = 0; level < NAMES.length; level++) {
            // Matching ignores case, so "viii" gives 8; Arabic numbers other than "0" are
            // rejected.
            if (NAMES[level].equalsIgnoreCase(value)) return level;
        }
        throw new IllegalArgumentException("level must be 0 or I through X");
    }
}
