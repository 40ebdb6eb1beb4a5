package games.dmg.spigotharvest;

import java.util.Objects;

import org.bukkit.GameMode;
import org.bukkit.Material;

/** Adds one harvest to a player's crop progress for a fully grown crop broken in survival mode. */
public final class HarvestProgressTracker {
    public boolean record(PlayerHarvestState state,
                          Material material,
                          int age,
                          int maximumAge,
                          GameMode gameMode) {
        Objects.requireNonNull(state, "state");
        // Only a crop at its maximum age in survival counts; any other material is ignored and
        // returns false.
        if (gameMode != GameMode.SURVIVAL || age != maximumAge) {
            return false;
        }

        return CropType.fromBlock(material)
            .map(crop -> {
                state.progress(crop).addHarvests(1L);
                return true;
            })
            .orElse(false);
    }
}
