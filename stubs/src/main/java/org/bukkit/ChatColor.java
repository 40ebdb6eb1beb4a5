// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) { this.code = code; }

    /** The colour code: the section sign and the colour's character. */
    @Override
    public String toString() { return "\u00a7" + code; }
}
