// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.command;

import java.util.List;

/** A command that plugin.yml declares, handed to the plug-in's executor and tab completer. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Bukkit tries the executor, then player names; here none.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
