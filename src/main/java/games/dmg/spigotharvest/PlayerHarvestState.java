/*
 * A mutable per-player record: id, last seen name, a boss bar preference that starts enabled, and
 * one CropProgress per crop type. All are created in the constructor, so progress(crop) is
 * non-null for any CropType.
 */
package games.dmg.spigotharvest;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class PlayerHarvestState {
    private final UUID playerId;
    private final Map<CropType, CropProgress> crops = new EnumMap<>(CropType.class);
    private String latestName;
    private boolean bossBarEnabled = true;

    public PlayerHarvestState(UUID playerId, String latestName) {
        this.playerId = Objects.requireNonNull(playerId, "playerId");
        this.latestName = Objects.requireNonNull(latestName, "latestName");
        for (CropType crop : CropType.values()) {
            crops.put(crop, new CropProgress());
        }
    }

    public UUID playerId() {
        return playerId;
    }

    public String latestName() {
        return latestName;
    }

    public void updateLatestName(String name) {
        this.latestName = Objects.requireNonNull(name, "name");
    }

    /**
     * Returns the stored object itself, which HarvestProgression mutates in place.
     */
    public CropProgress progress(CropType crop) {
        return crops.get(Objects.requireNonNull(crop, "crop"));
    }

    public boolean bossBarEnabled() {
        return bossBarEnabled;
    }

    public void setBossBarEnabled(boolean enabled) {
        this.bossBarEnabled = enabled;
    }
}
