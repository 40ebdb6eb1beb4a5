/*
 * Plugin entry point that wires the components together. onEnable writes the default config if
 * absent and parses the settings; on invalid config it logs and disables the plugin before
 * creating anything else. Otherwise it builds the state manager, feedback, progress service and
 * operation manager and hands them to two commands and an event listener. onDisable stops
 * operations, closes feedback and saves state, skipping any component that was never created.
 */
package games.dmg.spigotharvest;

import java.nio.file.Path;
import java.util.Objects;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class SpigotHarvestPlugin extends JavaPlugin {
    private HarvestStateManager states;
    private HarvestFeedback feedback;
    private HarvestOperationManager operations;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        HarvestSettings settings;
        try {
            settings = HarvestSettings.from(getConfig());
        } catch (IllegalArgumentException exception) {
            getLogger().severe("Invalid Spigot Harvest configuration: " + exception.getMessage());
            // Returning here means no command or listener is registered, and onDisable then finds
            // null fields, hence its null checks.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        Path statePath = getDataFolder().toPath().resolve("state.yml");
        states = new HarvestStateManager(this, new YamlHarvestStateRepository(statePath));
        feedback = new HarvestFeedback(this, settings);
        HarvestProgressService progress =
            new HarvestProgressService(states, settings, feedback);
        operations = new HarvestOperationManager(this, settings, progress);

        HarvestCommand harvest = new HarvestCommand(states, settings, feedback);
        // getCommand returns null for a command not declared in plugin.yml; this makes that fail
        // at startup with a named message.
        PluginCommand harvestCommand = Objects.requireNonNull(
            getCommand("harvest"),
            "harvest command"
        );
        harvestCommand.setExecutor(harvest);
        harvestCommand.setTabCompleter(harvest);

        HarvestAdminCommand admin = new HarvestAdminCommand(states, settings, operations);
        PluginCommand adminCommand = Objects.requireNonNull(
            getCommand("harvestadmin"),
            "harvestadmin command"
        );
        adminCommand.setExecutor(admin);
        adminCommand.setTabCompleter(admin);

        getServer().getPluginManager().registerEvents(
            new HarvestListener(states, settings, progress, operations, feedback),
            this
        );
    }

    @Override
    public void onDisable() {
        // Operations are closed before state is saved, so no queued harvest records progress after
        // the final write.
        if (operations != null) {
            operations.close();
        }
        if (feedback != null) {
            feedback.close();
        }
        if (states != null) {
            states.save();
        }
    }
}
