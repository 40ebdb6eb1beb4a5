/*
 * Runs multi-block crop harvests spread over server ticks, with at most one queued operation per
 * player. start searches for connected mature crops from the origin block, up to a cap, and queues
 * their positions. A timer task that runs every tick then drains each queue at
 * settings.cropsPerTick() positions per tick. Each position is rechecked and announced as a
 * BlockBreakEvent that other listeners may cancel; if it goes ahead, the crop is replanted at age
 * 0, its remaining drops go to the player, and one harvest is recorded. close cancels the task and
 * discards all queued work.
 */
package games.dmg.spigotharvest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class HarvestOperationManager {
    private final HarvestSettings settings;
    private final HarvestProgressService progress;
    private final Map<UUID, Operation> operations = new HashMap<>();
    /**
     * Holds the ids of players whose synthetic break event is being dispatched right now, so
     * listeners can tell these breaks apart from real ones through isDispatchingBreakEvent.
     */
    private final Set<UUID> dispatchingBreakEvent = new HashSet<>();
    private final BukkitTask task;

    public HarvestOperationManager(JavaPlugin plugin,
                                   HarvestSettings settings,
                                   HarvestProgressService progress) {
        this.settings = settings;
        this.progress = progress;
        // The timer first runs after 1 tick and then every tick on the main server thread, so the
        // maps need no locking.
        this.task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    /**
     * Returns false and queues nothing if the player already has an operation or the search finds
     * no mature, loaded crop of this type.
     */
    public boolean start(Player player, Block origin, CropType crop, int cap) {
        if (operations.containsKey(player.getUniqueId())) {
            return false;
        }

        World world = origin.getWorld();
        BlockPosition start = position(origin);
        List<BlockPosition> crops = ConnectedCropSearch.find(
            start,
            position -> isMatureLoaded(world, position, crop),
            cap
        );
        if (crops.isEmpty()) {
            return false;
        }

        // The world is stored by UID so that tick can detect an unloaded world when
        // Bukkit.getWorld returns null.
        operations.put(player.getUniqueId(), new Operation(world.getUID(), crop, crops));
        return true;
    }

    public boolean isActive(UUID playerId) {
        return operations.containsKey(playerId);
    }

    public boolean isDispatchingBreakEvent(UUID playerId) {
        return dispatchingBreakEvent.contains(playerId);
    }

    public void cancel(UUID playerId) {
        operations.remove(playerId);
    }

    public void close() {
        task.cancel();
        operations.clear();
        dispatchingBreakEvent.clear();
    }

    /**
     * Drops an operation when its player is offline or its world is gone. Otherwise it harvests up
     * to cropsPerTick positions and removes the entry once all are used, e.g. 10 positions at 4
     * per tick take three ticks (4, 4, 2). Removal goes through the iterator so the map can change
     * during the loop.
     */
    private void tick() {
        var iterator = operations.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null || !player.isOnline()) {
                iterator.remove();
                continue;
            }

            Operation operation = entry.getValue();
            World world = Bukkit.getWorld(operation.worldId());
            if (world == null) {
                iterator.remove();
                continue;
            }

            for (int processed = 0;
                 processed < settings.cropsPerTick() && operation.hasNext();
                 processed++) {
                harvest(player, world, operation.crop(), operation.next());
            }

            if (!operation.hasNext()) {
                iterator.remove();
            }
        }
    }

    private void harvest(Player player, World world, CropType crop, BlockPosition position) {
        // Rechecked because the block may have changed or its chunk unloaded since start ran; a
        // skipped position still uses up one slot of the tick.
        if (!isMatureLoaded(world, position, crop)) {
            return;
        }

        Block block = world.getBlockAt(position.x(), position.y(), position.z());
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        // The flag is cleared in finally, so a listener that throws cannot leave it set.
        dispatchingBreakEvent.add(player.getUniqueId());
        try {
            Bukkit.getPluginManager().callEvent(event);
        } finally {
            dispatchingBreakEvent.remove(player.getUniqueId());
        }
        // A cancelled event leaves the block and the player's progress untouched.
        if (event.isCancelled()) {
            return;
        }

        // Drops are computed from the held tool, but the block is never broken naturally; when the
        // plan says no replant is possible the crop is left standing and nothing is delivered or
        // recorded.
        Collection<ItemStack> generated = block.getDrops(
            player.getInventory().getItemInMainHand(),
            player
        );
        CropDropPlan plan = CropDropPlan.create(crop, generated);
        if (!plan.canReplant()) {
            return;
        }

        // Physics is off for both writes; the Ageable step forces age 0 so the replant starts as a
        // fresh seedling.
        block.setType(Material.AIR, false);
        block.setType(crop.blockMaterial(), false);
        if (block.getBlockData() instanceof Ageable replanted) {
            replanted.setAge(0);
            block.setBlockData(replanted, false);
        }

        deliver(player, plan.remainingDrops());
        progress.record(player, crop, 1L);
    }

    /**
     * addItem returns the stacks that did not fit, and those are dropped at the player's location
     * instead.
     */
    private static void deliver(Player player, List<ItemStack> drops) {
        for (ItemStack item : drops) {
            for (ItemStack overflow : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), overflow);
            }
        }
    }

    /**
     * Block coordinates shifted right by 4 give chunk coordinates with flooring, e.g. x = -1 is
     * chunk -1. Checking this first avoids reading blocks in unloaded chunks. Mature means the age
     * equals the maximum age.
     */
    private static boolean isMatureLoaded(World world, BlockPosition position, CropType crop) {
        if (!world.isChunkLoaded(position.x() >> 4, position.z() >> 4)) {
            return false;
        }

        Block block = world.getBlockAt(position.x(), position.y(), position.z());
        return block.getType() == crop.blockMaterial()
            && block.getBlockData() instanceof Ageable ageable
            && ageable.getAge() == ageable.getMaximumAge();
    }

    private static BlockPosition position(Block block) {
        return new BlockPosition(block.getX(), block.getY(), block.getZ());
    }

    /**
     * A cursor over a private copy of the found positions; index only moves forward, so each
     * position is handed out once.
     */
    private static final class Operation {
        private final UUID worldId;
        private final CropType crop;
        private final List<BlockPosition> positions;
        private int index;

        Operation(UUID worldId, CropType crop, List<BlockPosition> positions) {
            this.worldId = worldId;
            this.crop = crop;
            this.positions = new ArrayList<>(positions);
        }

        UUID worldId() {
            return worldId;
        }

        CropType crop() {
            return crop;
        }

        boolean hasNext() {
            return index < positions.size();
        }

        BlockPosition next() {
            return positions.get(index++);
        }
    }
}
