/*
 * Shows a player a title when a crop levels up and a boss bar with progress toward the next level.
 * The bar hides again after an idle delay. The bars and removals maps are keyed by player id and
 * kept in step: update creates or reuses the bar and replaces the pending hide task, while hide
 * and close clear both.
 */
package games.dmg.spigotharvest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** Level-up toast and temporary progress bar presented to one player. */
public final class HarvestFeedback {
    private final JavaPlugin plugin;
    private final HarvestSettings settings;
    private final Map<UUID, BossBar> bars = new HashMap<>();
    private final Map<UUID, BukkitTask> removals = new HashMap<>();

    public HarvestFeedback(JavaPlugin plugin, HarvestSettings settings) {
        this.plugin = plugin;
        this.settings = settings;
    }

    public void update(Player player, CropType crop, PlayerHarvestState state, ProgressionUpdate update) {
        // The title appears only when at least one level was unlocked, and its cap is the one for
        // the new current level.
        if (update.levelsUnlocked() > 0) {
            int cap = settings.progression(crop).capForLevel(update.currentLevel());
            player.sendTitle(ChatColor.GREEN + crop.displayName() + " Level "
                    + HarvestLevel.format(update.currentLevel()),
                    ChatColor.GOLD + "Auto-harvest up to " + cap + " crops",
                    settings.titleFadeInTicks(), settings.titleStayTicks(),
                    settings.titleFadeOutTicks());
        }
        // With the bar disabled, any shown bar is removed and the update stops here; the title
        // above is still sent.
        if (!state.bossBarEnabled()) {
            hide(player.getUniqueId());
            return;
        }
        CropProgress progress = state.progress(crop);
        // At MAX_LEVEL no next requirement is looked up; 1 keeps the value defined but is not
        // displayed. At level 2 with 30 harvests and a next requirement of 50, the bar reads "30 /
        // 50" at 0.6.
        long requirement = progress.level() == HarvestProgression.MAX_LEVEL
                ? 1 : settings.progression(crop).requirementForLevel(progress.level() + 1);
        // One bar is created per player and shown only to that player; later updates retitle the
        // same bar.
        BossBar bar = bars.computeIfAbsent(player.getUniqueId(), ignored -> {
            BossBar created = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
            created.addPlayer(player);
            return created;
        });
        String target = progress.level() == HarvestProgression.MAX_LEVEL ? "complete"
                : progress.harvests() + " / " + requirement;
        bar.setTitle(ChatColor.GREEN + crop.displayName() + " " + target);
        bar.setProgress(progress.level() == HarvestProgression.MAX_LEVEL ? 1.0
                : Math.max(0.0, Math.min(1.0, (double) progress.harvests() / requirement)));
        bar.setVisible(true);
        // Cancelling the earlier hide task restarts the idle timer, so the bar disappears
        // bossBarIdleTicks after the latest update.
        BukkitTask previous = removals.remove(player.getUniqueId());
        if (previous != null) previous.cancel();
        removals.put(player.getUniqueId(), Bukkit.getScheduler().runTaskLater(plugin,
                () -> hide(player.getUniqueId()), settings.bossBarIdleTicks()));
    }

    public void hide(UUID playerId) {
        // This does nothing for a player who has no bar or task; removeAll detaches the bar from
        // every viewer.
        BossBar bar = bars.remove(playerId);
        if (bar != null) bar.removeAll();
        BukkitTask task = removals.remove(playerId);
        // When the idle task itself calls hide, it is simply removed from the map here.
        if (task != null && !task.isCancelled()) task.cancel();
    }

    /** Removes all boss bars and cancels pending hide tasks. */
    public void close() {
        for (BossBar bar : bars.values()) bar.removeAll();
        bars.clear();
        for (BukkitTask task : removals.values()) task.cancel();
        removals.clear();
    }
}
