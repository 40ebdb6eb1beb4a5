/*
 * Maps each supported crop to the block material it grows as and to the item material used to
 * plant it. fromBlock resolves a block's material back to its crop. displayName gives the
 * lower-case name that both commands parse and offer in tab completion.
 */
package games.dmg.spigotharvest;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;

/** The vanilla crop family and its blocks/items. */
public enum CropType {
    WHEAT(Material.WHEAT, Material.WHEAT_SEEDS),
    CARROT(Material.CARROTS, Material.CARROT),
    POTATO(Material.POTATOES, Material.POTATO),
    BEETROOT(Material.BEETROOTS, Material.BEETROOT_SEEDS);

    private final Material blockMaterial;
    private final Material plantingMaterial;

    CropType(Material blockMaterial, Material plantingMaterial) {
        this.blockMaterial = blockMaterial;
        this.plantingMaterial = plantingMaterial;
    }

    public Material blockMaterial() { return blockMaterial; }
    public Material plantingMaterial() { return plantingMaterial; }

    /**
     * For example, BEETROOT becomes "beetroot". Locale.ROOT keeps the lower-casing independent of
     * the server's default locale.
     */
    public String displayName() { return name().toLowerCase(Locale.ROOT); }

    public static Optional<CropType> fromBlock(Material material) {
        // The linear scan compares block materials only and returns empty for any material that no
        // constant grows as.
        for (CropType crop : values()) if (crop.blockMaterial == material) return Optional.of(crop);
        return Optional.empty();
    }
}
