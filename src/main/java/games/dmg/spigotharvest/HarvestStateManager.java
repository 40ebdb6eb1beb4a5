/*
 * An in-memory cache of every player's harvest state, loaded once from the YAML repository in the
 * constructor and written back in full by save. Entries are created on first access and kept in
 * insertion order by the LinkedHashMap, so find(String) returns the earliest matching entry.
 */
package games.dmg.spigotharvest;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class HarvestStateManager {
    private final JavaPlugin plugin;
    private final YamlHarvestStateRepository repository;
    private final Map<UUID, PlayerHarvestState> states;

    public HarvestStateManager(JavaPlugin plugin, YamlHarvestStateRepository repository) {
        this.plugin = plugin;
        this.repository = repository;
        this.states = new LinkedHashMap<>(repository.load());
    }

    /**
     * Refreshes the stored name on every call, so name lookups follow each player's most recent
     * name.
     */
    public PlayerHarvestState stateFor(Player player) {
        PlayerHarvestState state = states.computeIfAbsent(
            player.getUniqueId(),
            id -> new PlayerHarvestState(id, player.getName())
        );
        state.updateLatestName(player.getName());
        return state;
    }

    /**
     * Case-insensitive; if two stored players share a name, the first in insertion order wins.
     */
    public Optional<PlayerHarvestState> find(String playerName) {
        return states.values().stream()
            .filter(state -> state.latestName().equalsIgnoreCase(playerName))
            .findFirst();
    }

    public Optional<PlayerHarvestState> find(UUID playerId) {
        return Optional.ofNullable(states.get(playerId));
    }

    /**
     * This is the map's live values view, not a snapshot.
     */
    public Collection<PlayerHarvestState> all() {
        return states.values();
    }

    /**
     * I/O failures are logged as severe and swallowed, so callers continue with the in-memory
     * state.
     */
    public void save() {
        try {
            repository.save(states.values());
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not save harvest state: " + exception.getMessage());
        }
    }
}
