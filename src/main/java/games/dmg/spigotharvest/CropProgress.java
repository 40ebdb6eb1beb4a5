/*
 * Holds one player's level and harvest count for one crop family. The getters are public, but the
 * setters are package-private, so only classes in this package can change the values.
 */
package games.dmg.spigotharvest;

/** Mutable per-player progress for one crop family. */
public final class CropProgress {
    private int level;
    private long harvests;

    public int level() { return level; }
    public long harvests() { return harvests; }

    /**
     * Math.addExact throws ArithmeticException on long overflow instead of wrapping to a negative
     * count.
     */
    void addHarvests(long amount) { harvests = Math.addExact(harvests, amount); }
    void restore(int restoredLevel, long restoredHarvests) {
        level = restoredLevel;
        harvests = restoredHarvests;
    }
    void setLevel(int newLevel) { level = newLevel; }
    void setHarvests(long newHarvests) { harvests = newHarvests; }
}
