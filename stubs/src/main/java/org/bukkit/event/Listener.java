// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {
}
