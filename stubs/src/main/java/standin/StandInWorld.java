// Stand-in for a Spigot server's world (not the real one): blocks with crop ages, fixed drops, chunks loaded unless unloaded.
package standin;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {
    private final UUID id = UUID.randomUUID();
    private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();
    private final Set<List<Integer>> unloadedChunks = new HashSet<>();
    private final StandInServer server;

    StandInWorld(StandInServer server) { this.server = server; }

    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) unloadedChunks.remove(List.of(chunkX, chunkZ)); else unloadedChunks.add(List.of(chunkX, chunkZ));
    }

    @Override
    public UUID getUID() { return id; }

    @Override
    public boolean isChunkLoaded(int x, int z) { return !unloadedChunks.contains(List.of(x, z)); }

    @Override
    public StandInBlock getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), ignored -> new StandInBlock(x, y, z));
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        // Only prints a message, unlike Bukkit, which spawns a dropped item entity in the world at
        // that spot.
        server.print("Dropped " + item + " at " + location);
    }

    /** The oldest age of a crop block, 0 for any other block. */
    static int maximumAge(Material type) {
        return switch (type) {
            case WHEAT, CARROTS, POTATOES -> 7;
            case BEETROOTS -> 3;
            default -> 0;
        };
    }

    private static final class Crop implements Ageable {
        private final Material material;
        private int age;

        Crop(Material material, int age) {
            this.material = material;
            this.age = age;
        }

        @Override
        public Material getMaterial() { return material; }

        @Override
        public int getAge() { return age; }

        @Override
        public int getMaximumAge() { return maximumAge(material); }

        @Override
        public void setAge(int value) {
            if (value < 0 || value > getMaximumAge()) throw new IllegalArgumentException("age must be from 0 through " + getMaximumAge());
            age = value;
        }
    }

    final class StandInBlock implements Block {
        private final int x;
        private final int y;
        private final int z;
        private Material type = Material.AIR;
        private int age;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public World getWorld() { return StandInWorld.this; }

        @Override
        public int getX() { return x; }

        @Override
        public int getY() { return y; }

        @Override
        public int getZ() { return z; }

        @Override
        public Material getType() { return type; }

        @Override
        public BlockData getBlockData() {
            Material material = type;
            return maximumAge(type) == 0 ? () -> material : new Crop(type, age);
        }

        @Override
        public void setType(Material material, boolean applyPhysics) {
            // The applyPhysics flag is ignored here, unlike Bukkit, where true triggers physics
            // updates on neighbouring blocks.
            type = material;
            age = 0;
        }

        @Override
        public void setBlockData(BlockData data, boolean applyPhysics) {
            type = data.getMaterial();
            age = data instanceof Ageable crop ? crop.getAge() : 0;
        }

        /** A ripe crop gives its produce and planting items, an unripe one a single planting item. */
        @Override
        public Collection<ItemStack> getDrops(ItemStack tool, Entity entity) {
            // Drops here are fixed counts and ignore the tool and entity, unlike Minecraft, where
            // crop drop counts are random and enchantments such as Fortune can raise them.
            boolean ripe = age == maximumAge(type);
            return switch (type) {
                case AIR -> List.of();
                case WHEAT -> ripe ? List.of(new ItemStack(Material.WHEAT, 1), new ItemStack(Material.WHEAT_SEEDS, 2))
                    : List.of(new ItemStack(Material.WHEAT_SEEDS, 1));
                case CARROTS -> List.of(new ItemStack(Material.CARROT, ripe ? 3 : 1));
                case POTATOES -> List.of(new ItemStack(Material.POTATO, ripe ? 3 : 1));
                case BEETROOTS -> ripe ? List.of(new ItemStack(Material.BEETROOT, 1), new ItemStack(Material.BEETROOT_SEEDS, 2))
                    : List.of(new ItemStack(Material.BEETROOT_SEEDS, 1));
                default -> List.of(new ItemStack(type, 1));
            };
        }

        @Override
        public String toString() { return maximumAge(type) == 0 ? type.toString() : type + " age " + age + "/" + maximumAge(type); }
    }
}
