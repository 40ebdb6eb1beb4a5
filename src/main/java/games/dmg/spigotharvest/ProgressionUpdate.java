/*
 * Result of one progression step: level before, level after, and current progress.
 */
package games.dmg.spigotharvest;

public record ProgressionUpdate(int previousLevel, int currentLevel, long currentProgress) {
    public int levelsUnlocked() {
        return currentLevel - previousLevel;
    }
}
