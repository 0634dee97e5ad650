// Stand-in for the Bukkit API (see README).
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {
    World getWorld(String name);

    PluginManager getPluginManager();
}
