// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.boss;

public enum BarStyle { SOLID }
