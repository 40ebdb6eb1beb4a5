/*
 * Persists per-player harvest state in one YAML file and reads it back. load builds a map keyed by
 * player UUID, in file order, from the "players" section, skipping entries it cannot use, and
 * restoreCrops fills in each crop's level and progress. save merges the given states into what the
 * file already holds, then writes through a temporary sibling file that is moved over the target.
 * Crop entries are keyed by each CropType's display name in both directions, so renaming a display
 * name leaves earlier stored data unread.
 */
package games.dmg.spigotharvest;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class YamlHarvestStateRepository {
    private final Path path;

    public YamlHarvestStateRepository(Path path) {
        this.path = path;
    }

    public Map<UUID, PlayerHarvestState> load() {
        Map<UUID, PlayerHarvestState> states = new LinkedHashMap<>();
        // A missing file, or a path that is a directory, yields an empty map rather than an error.
        if (!Files.isRegularFile(path)) {
            return states;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(path.toFile());
        ConfigurationSection players = yaml.getConfigurationSection("players");
        if (players == null) {
            return states;
        }
        // Keys are the direct children only; a key such as "abc" makes UUID.fromString throw, and
        // the catch drops just that entry.
        for (String idText : players.getKeys(false)) {
            try {
                UUID id = UUID.fromString(idText);
                ConfigurationSection player = players.getConfigurationSection(idText);
                if (player == null) {
                    continue;
                }
                String name = player.getString("name");
                if (name == null || name.isBlank()) {
                    continue;
                }
                PlayerHarvestState state = new PlayerHarvestState(id, name);
                // Entries stored without this flag default to showing the boss bar.
                state.setBossBarEnabled(player.getBoolean("boss-bar-enabled", true));
                ConfigurationSection crops = player.getConfigurationSection("crops");
                if (crops != null) {
                    restoreCrops(state, crops);
                }
                states.put(id, state);
            } catch (IllegalArgumentException ignored) {
                // Entries with invalid data, such as a malformed UUID key, are skipped.
            }
        }
        return states;
    }

    public void save(Collection<PlayerHarvestState> states) throws IOException {
        // Starting from the existing file keeps players that are not in states, along with any
        // other keys.
        YamlConfiguration yaml = Files.isRegularFile(path)
                ? YamlConfiguration.loadConfiguration(path.toFile())
                : new YamlConfiguration();
        for (PlayerHarvestState state : states) {
            String root = "players." + state.playerId();
            yaml.set(root + ".name", state.latestName());
            yaml.set(root + ".boss-bar-enabled", state.bossBarEnabled());
            for (CropType crop : CropType.values()) {
                CropProgress progress = state.progress(crop);
                String cropRoot = root + ".crops." + crop.displayName();
                yaml.set(cropRoot + ".level", progress.level());
                yaml.set(cropRoot + ".progress", progress.harvests());
            }
        }
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // For data.yml this is data.yml.tmp in the same directory, so a save that fails while
        // writing leaves the previous file untouched.
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        yaml.save(temporary.toFile());
        try {
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException exception) {
            // On file systems without atomic moves, the file is still replaced, but not in a
            // single step.
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void restoreCrops(PlayerHarvestState state, ConfigurationSection crops) {
        for (CropType crop : CropType.values()) {
            ConfigurationSection section = crops.getConfigurationSection(crop.displayName());
            if (section == null) {
                continue;
            }
            int level = section.getInt("level", 0);
            long progress = section.getLong("progress", 0L);
            // Out-of-range values, such as level -1 or negative progress, are ignored and the
            // crop's progress is left as it is.
            if (level >= 0 && level <= HarvestProgression.MAX_LEVEL && progress >= 0L) {
                state.progress(crop).restore(level, progress);
            }
        }
    }
}
