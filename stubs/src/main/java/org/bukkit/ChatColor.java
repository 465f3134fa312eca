// Stand-in for the Paper API: a chat colour prints as its section-sign code.
package org.bukkit;

public enum ChatColor {
    RED;

    @Override
    public String toString() {
        return "\u00a7c";
    }
}
