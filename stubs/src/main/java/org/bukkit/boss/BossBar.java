// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void addPlayer(Player player);
    void setTitle(String title);
    /** Throws IllegalArgumentException outside 0.0 through 1.0. */
    void setProgress(double progress);
    void setVisible(boolean visible);
    void removeAll();
}
