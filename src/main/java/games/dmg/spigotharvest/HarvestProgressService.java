/*
 * Credits harvests to players. It checks the player's game mode, advances the crop's progression
 * on the stored state and refreshes feedback. State is written to disk only when at least one
 * level was gained; other progress stays in memory until a later save.
 */
package games.dmg.spigotharvest;

import org.bukkit.entity.Player;

public final class HarvestProgressService {
    private final HarvestStateManager states;
    private final HarvestSettings settings;
    private final HarvestFeedback feedback;

    public HarvestProgressService(HarvestStateManager states,
                                  HarvestSettings settings,
                                  HarvestFeedback feedback) {
        this.states = states;
        this.settings = settings;
        this.feedback = feedback;
    }

    /**
     * Returns false, changing nothing, when the game mode is not eligible.
     */
    public boolean record(Player player, CropType crop, long amount) {
        if (!settings.isEligible(player.getGameMode())) {
            return false;
        }

        PlayerHarvestState state = states.stateFor(player);
        ProgressionUpdate update = settings.progression(crop).add(state, crop, amount);
        feedback.update(player, crop, state, update);
        if (update.levelsUnlocked() > 0) {
            states.save();
        }
        return true;
    }
}
