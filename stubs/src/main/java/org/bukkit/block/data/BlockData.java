// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
