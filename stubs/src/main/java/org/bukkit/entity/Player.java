// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, CommandSender {
    GameMode getGameMode();
    boolean isSneaking();
    boolean isOnline();
    PlayerInventory getInventory();
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
}
