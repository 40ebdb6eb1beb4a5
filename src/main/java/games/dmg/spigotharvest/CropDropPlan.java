/*
 * Splits a block's generated drops into one planting item held back for replanting and the stacks
 * still to drop. create clones each stack and takes one unit from the first stack whose type is
 * the crop's planting material. It keeps only stacks whose amount stays above zero. When no such
 * unit is found, the plan cannot replant and carries no drops at all.
 */
package games.dmg.spigotharvest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/** Takes one generated planting item for replanting and keeps the rest as drops. */
public record CropDropPlan(boolean canReplant, List<ItemStack> remainingDrops) {
    /**
     * The list is copied into an unmodifiable list, so later changes to the caller's list don't
     * reach the plan.
     */
    public CropDropPlan { remainingDrops = List.copyOf(remainingDrops); }

    public static CropDropPlan create(CropType crop, Collection<ItemStack> generatedDrops) {
        List<ItemStack> drops = new ArrayList<>();
        boolean consumed = false;
        for (ItemStack generated : generatedDrops) {
            // Working on a clone leaves the caller's generated stacks unchanged.
            ItemStack item = generated.clone();
            // For WHEAT with drops [wheat x1, seeds x3], the seeds drop to 2 and both stacks are
            // kept. A single seed x1 drops to 0 and is left out.
            if (!consumed && item.getType() == crop.plantingMaterial() && item.getAmount() > 0) {
                item.setAmount(item.getAmount() - 1);
                consumed = true;
            }
            if (item.getAmount() > 0) drops.add(item);
        }
        // Without a consumed unit the generated drops are not carried into the plan.
        return consumed ? new CropDropPlan(true, drops) : new CropDropPlan(false, List.of());
    }
}
