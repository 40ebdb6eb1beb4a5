// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    ItemStack getItemInMainHand();

    /** Returns what did not fit, keyed by the index of the item given. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
