// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public interface World {
    UUID getUID();
    boolean isChunkLoaded(int x, int z);
    Block getBlockAt(int x, int y, int z);
    void dropItemNaturally(Location location, ItemStack item);
}
