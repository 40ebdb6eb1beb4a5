// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.block.data;

public interface Ageable extends BlockData {
    int getAge();
    void setAge(int age);
    int getMaximumAge();
}
