/*
 * Decides what a player's break of a crop block means. Breaks the operation manager reports it is
 * dispatching are skipped, as are non-crop blocks, crops not fully grown and game modes the
 * settings exclude. A grown break either counts as one harvest, or starts an auto-harvest capped
 * by the crop's level and cancels the original break. Quitting cancels the player's operation and
 * hides their bar.
 */
package games.dmg.spigotharvest;

import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Turns eligible fully grown crop breaks into progress or auto-harvest operations. */
public final class HarvestListener implements Listener {
    private final HarvestStateManager states;
    private final HarvestSettings settings;
    private final HarvestProgressService progress;
    private final HarvestOperationManager operations;
    private final HarvestFeedback feedback;

    public HarvestListener(HarvestStateManager states, HarvestSettings settings,
                           HarvestProgressService progress,
                           HarvestOperationManager operations,
                           HarvestFeedback feedback) {
        this.states = states;
        this.settings = settings;
        this.progress = progress;
        this.operations = operations;
        this.feedback = feedback;
    }

    /**
     * With ignoreCancelled, breaks already cancelled by other handlers never reach this method;
     * HIGHEST priority runs it after lower-priority handlers have decided.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // Such breaks are neither counted nor allowed to start another operation.
        if (operations.isDispatchingBreakEvent(player.getUniqueId())) return;
        Block block = event.getBlock();
        CropType crop = CropType.fromBlock(block.getType()).orElse(null);
        if (crop == null || !(block.getBlockData() instanceof Ageable ageable)) return;
        // Only the maximum age counts, so wheat at age 6 of 7 is ignored entirely.
        if (ageable.getAge() != ageable.getMaximumAge() || !settings.isEligible(player.getGameMode())) return;

        PlayerHarvestState state = states.stateFor(player);
        int level = state.progress(crop).level();
        if (player.isSneaking() || level == 0 || operations.isActive(player.getUniqueId())) {
            // Sneaking, no unlocked level or an operation already running: count this single break.
            progress.record(player, crop, 1);
            return;
        }

        // The cap depends on the player's level for this crop.
        int cap = settings.progression(crop).capForLevel(level);
        if (operations.start(player, block, crop, cap)) {
            // A started operation replaces the original break, which is cancelled and not recorded
            // here.
            event.setCancelled(true);
        } else {
            // The operation did not start, so the break proceeds normally and counts once.
            progress.record(player, crop, 1);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        QuitCleanup.cancel(event.getPlayer(), operations, feedback);
    }

    private static final class QuitCleanup {
        static void cancel(Player player, HarvestOperationManager operations, HarvestFeedback feedback) {
            // The player's operation is cancelled first, then their boss bar and pending hide task
            // are cleared.
            operations.cancel(player.getUniqueId());
            feedback.hide(player.getUniqueId());
        }
    }
}
