// Stand-in for the Bukkit API (see README).
package org.bukkit;

public interface World {
    String getName();
}
