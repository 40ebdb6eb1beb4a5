// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, WHEAT, WHEAT_SEEDS, CARROTS, CARROT, POTATOES, POTATO, BEETROOTS, BEETROOT_SEEDS, BEETROOT;

    /** Accepts any case, spaces for underscores and a "minecraft:" prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "")
            .replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
