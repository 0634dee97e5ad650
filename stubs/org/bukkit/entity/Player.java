// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    GameMode getGameMode();

    World getWorld();

    boolean isOp();
}
