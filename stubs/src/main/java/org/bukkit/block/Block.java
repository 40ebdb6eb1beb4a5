// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public interface Block {
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Material getType();
    /** A copy: changes to it show only once written back with setBlockData. */
    BlockData getBlockData();
    void setType(Material type, boolean applyPhysics);
    void setBlockData(BlockData data, boolean applyPhysics);
    Collection<ItemStack> getDrops(ItemStack tool, Entity entity);
}
