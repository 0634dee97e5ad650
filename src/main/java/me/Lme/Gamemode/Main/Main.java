/*
 * Bukkit plugin that cancels switches into spectator, creative, survival or adventure mode, and
 * can also cancel teleports made while a player is in one of those modes, based on config flags,
 * world lists and permissions. onEnable registers this instance as the listener and writes default
 * settings into the config file. Every handler re-reads getConfig() on each event, so a reload
 * through the command changes behaviour without a restart. Each mode has one mode-change handler
 * and one teleport handler with the same steps: check a bypass, then cancel either everywhere or
 * only in the worlds listed for that mode.
 */
package me.Lme.Gamemode.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
    
    /**
     * Default world lists, one per mode; they are filled only in onEnable to seed config defaults,
     * while the handlers read the lists from the config instead.
     */
    List<String> worlds_spectator = new ArrayList<String>();
    List<String> worlds_creative = new ArrayList<String>();
    List<String> worlds_survival = new ArrayList<String>();
    List<String> worlds_adventure = new ArrayList<String>();

    public void onEnable(){
        getLogger().info("Enabled " + getDescription().getName() 
                + " v" + getDescription().getVersion());

        // Registers this instance so all eight @EventHandler methods below receive events.
        Bukkit.getPluginManager().registerEvents(this, this);
        
        FileConfiguration config = getConfig();
        
        //Spectator mode
        worlds_spectator.add("world");
        worlds_spectator.add("world_nether");
        worlds_spectator.add("world_the_end");
        
        // Per-world defaults to false, so with default settings each mode change is cancelled in
        // every world for players lacking the mode's bypass or gamemode.bypassall.
        config.addDefault("UsePerWorldSpectator", false);
        config.addDefault("SpectatorWorlds",worlds_spectator);
        
        //Creative mode
        worlds_creative.add("world");
        worlds_creative.add("world_nether");
        worlds_creative.add("world_the_end");
        
        config.addDefault("UsePerWorldCreative", false);
        config.addDefault("CreativeWorlds",worlds_creative);
        
        //Survival mode
        worlds_survival.add("world");
        worlds_survival.add("world_nether");
        worlds_survival.add("world_the_end");
        
        config.addDefault("UsePerWorldSurvival", false);
        config.addDefault("SurvivalWorlds",worlds_survival);
        
        //Adventure mode
        worlds_adventure.add("world");
        worlds_adventure.add("world_nether");
        worlds_adventure.add("world_the_end");
        
        config.addDefault("UsePerWorldAdventure", false);
        config.addDefault("AdventureWorlds",worlds_adventure);
        
        // Teleport blocking defaults to off, so the four teleport handlers do nothing until a flag
        // is set to true.
        config.addDefault("TeleportBlockSpectator", false);
        config.addDefault("TeleportBlockCreative", false);
        config.addDefault("TeleportBlockSurvival", false);
        config.addDefault("TeleportBlockAdventure", false);
        
        //Messages
        config.addDefault("NoPermMsg","&4You don't have permission to change to "
        		+ "this game mode!");
        config.addDefault("ReloadedMsg","&aGamemode Disabler config has been reloaded!");
        config.addDefault("NoPermReloadMsg", "&4You do not have permission to use this command!");
        config.addDefault("NoTpPermMsg", "&4You do not have permission to teleport while on"
        		+ " this game mode! Change gamemodes then try again!");
        
        config.options().header("If use per world is enabled, only worlds in the list will "
        		+ "have game modes blocked.");
        config.options().copyHeader(true);
        // copyDefaults(true) makes saveConfig write any missing keys with their defaults while
        // keeping values already in config.yml; copyHeader(true) writes the header text as well.
        config.options().copyDefaults(true);
        
        saveConfig();

    }    
    
    public void onDisable(){
        getLogger().info("Disabled " + getDescription().getName() 
                + " v" + getDescription().getVersion());
    }
    
    /**
     * Handles only the labels gamemodereload and gmreload and returns true for every label, so
     * Bukkit never shows a usage message.
     */
    @Override
    public boolean onCommand(final CommandSender sender, final Command cmd, String commandLabel, final String[] args) {
    	
    	//Gamemode Reload
    	if (commandLabel.equalsIgnoreCase("gamemodereload") || commandLabel.equalsIgnoreCase("gmreload")) {	
			if (sender.hasPermission("gamemode.reload")) {
				// The reload goes through the plugin registered under this name; the reply on the
				// next lines is read from this plugin's config after that reload.
				Bukkit.getPluginManager().getPlugin("GamemodeDisabler").getConfig();
				Bukkit.getPluginManager().getPlugin("GamemodeDisabler").reloadConfig();
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ReloadedMsg")));
				}
			else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("NoPermReloadMsg")));
			}
		}
		return true;
    }
    
    //Spectator teleport
    @EventHandler
    public void onPlayerTeleportEventSpectator(PlayerTeleportEvent e){
    	
    	final Player p = e.getPlayer();
    	
    	// Acts only when the flag for this mode is on and the player is in spectator at the time
    	// of the teleport.
    	if (getConfig().getBoolean("TeleportBlockSpectator") && p.getGameMode() == GameMode.SPECTATOR) {
    		// Operators skip every teleport block, unlike the mode-change handlers, which test
    		// only permissions.
    		if (!(p.isOp()) && (!(p.hasPermission("spectator.tpbypass")) 
    				&& (!(p.hasPermission("gamemode.tpbypassall"))))){
	    		
	    		//Check if using per world for worlds
	    		if (getConfig().getBoolean("UsePerWorldSpectator")) {
	    			// Compares World objects by reference; a listed name with no loaded world
	    			// gives null and never matches. The return after the first match keeps the
	    			// message from being sent more than once.
	    			for (String world : getConfig().getStringList("SpectatorWorlds")) {
	    				if (p.getWorld() == getServer().getWorld(world)) {
	    					e.setCancelled(true);
	    					p.sendMessage(getNoTpPermMsg());
	    					return;
	    				}
	    			}
	    		}
	    		//If not using per world cancel no matter what
	    		else {
	        		// Without per-world mode, every teleport by a non-bypassing spectator is
	        		// cancelled, in any world.
	        		e.setCancelled(true);
	        		p.sendMessage(getNoTpPermMsg());
	    		}
    		}
    	}
    }
    
    //Creative teleport
    @EventHandler
    public void onPlayerTeleportEventCreative(PlayerTeleportEvent e){
    	
    	final Player p = e.getPlayer();
    	
    	// Same steps as the spectator handler, using the creative keys and creative.tpbypass; all
    	// four teleport handlers see each teleport, but at most one acts because a player has one
    	// mode.
    	if (getConfig().getBoolean("TeleportBlockCreative") && p.getGameMode() == GameMode.CREATIVE) {
    		if (!(p.isOp()) && (!(p.hasPermission("creative.tpbypass")) 
    				&& (!(p.hasPermission("gamemode.tpbypassall"))))){
	    		
	    		//Check if using per world for worlds
	    		if (getConfig().getBoolean("UsePerWorldCreative")) {
	    			for (String world : getConfig().getStringList("CreativeWorlds")) {
	    				if (p.getWorld() == getServer().getWorld(world)) {
	    					e.setCancelled(true);
	    					p.sendMessage(getNoTpPermMsg());
	    					return;
	    				}
	    			}
	    		}
	    		//If not using per world cancel no matter what
	    		else {
	        		e.setCancelled(true);
	        		p.sendMessage(getNoTpPermMsg());
	    		}
    		}
    	}
    }
    
    //Survival teleport
    @EventHandler
    public void onPlayerTeleportEventSurvival(PlayerTeleportEvent e){
    	
    	final Player p = e.getPlayer();
    	
    	// Survival version of the teleport check, using TeleportBlockSurvival, survival.tpbypass
    	// and SurvivalWorlds.
    	if (getConfig().getBoolean("TeleportBlockSurvival") && p.getGameMode() == GameMode.SURVIVAL) {
    		if (!(p.isOp()) && (!(p.hasPermission("survival.tpbypass")) 
    				&& (!(p.hasPermission("gamemode.tpbypassall"))))){
	    		
	    		//Check if using per world for worlds
	    		if (getConfig().getBoolean("UsePerWorldSurvival")) {
	    			for (String world : getConfig().getStringList("SurvivalWorlds")) {
	    				if (p.getWorld() == getServer().getWorld(world)) {
	    					e.setCancelled(true);
	    					p.sendMessage(getNoTpPermMsg());
	    					return;
	    				}
	    			}
	    		}
	    		//If not using per world cancel no matter what
	    		else {
	        		e.setCancelled(true);
	        		p.sendMessage(getNoTpPermMsg());
	    		}
    		}
    	}
    }
    
  //Adventure teleport
    @EventHandler
    public void onPlayerTeleportEventAdventure(PlayerTeleportEvent e){
    	
    	final Player p = e.getPlayer();
    	
    	// Adventure version of the teleport check, using TeleportBlockAdventure,
    	// adventure.tpbypass and AdventureWorlds.
    	if (getConfig().getBoolean("TeleportBlockAdventure") && p.getGameMode() == GameMode.ADVENTURE) {
    		if (!(p.isOp()) && (!(p.hasPermission("adventure.tpbypass")) 
    				&& (!(p.hasPermission("gamemode.tpbypassall"))))){
	    		
	    		//Check if using per world for worlds
	    		if (getConfig().getBoolean("UsePerWorldAdventure")) {
	    			for (String world : getConfig().getStringList("AdventureWorlds")) {
	    				if (p.getWorld() == getServer().getWorld(world)) {
	    					e.setCancelled(true);
	    					p.sendMessage(getNoTpPermMsg());
	    					return;
	    				}
	    			}
	    		}
	    		//If not using per world cancel no matter what
	    		else {
	        		e.setCancelled(true);
	        		p.sendMessage(getNoTpPermMsg());
	    		}
    		}
    	}
    }
    
    /**
     * Reads the message on each call, so a changed NoTpPermMsg applies after a reload; & codes
     * become chat colours.
     */
    private String getNoTpPermMsg() {
    	return ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoTpPermMsg"));
    }
    
    //Spectator toggle
    @EventHandler
    public void gm(PlayerGameModeChangeEvent event) {
            Player p = event.getPlayer();
        
        //Spectator
        if (event.getNewGameMode() == GameMode.SPECTATOR) {
            // Either permission lets the switch go through untouched, in any world and regardless
            // of the per-world setting.
            if(p.hasPermission("spectator.bypass") || (p.hasPermission("gamemode.bypassall"))){
                return;
            }
            //Spectator if per world config is false
            if(!(getConfig().getBoolean("UsePerWorldSpectator"))){
                event.setCancelled(true);
                p.sendMessage(getNoPermMsg());
            }
            //Spectator if per world mode is true
            else {
                String playerWorld = p.getWorld().getName();
                // Example: with SpectatorWorlds ["world_nether", "missing"] and a player in
                // world_nether, "missing" is skipped because no such world is loaded, then
                // world_nether matches and the switch is cancelled.
                String disabledWorld = null;
                //Loop through config SpectatorWorlds list
                for (String world: getConfig().getStringList("SpectatorWorlds")) {
                	//Is disabled world valid
                    if (Bukkit.getServer().getWorld(world) == null){
                        continue;
                    }
                    //Get current world
                    disabledWorld = getServer().getWorld(world).getName();
                    
                    //If world matches cancel event
                    if (playerWorld.equalsIgnoreCase(disabledWorld)){
                        event.setCancelled(true);
                        p.sendMessage(getNoPermMsg());
                        return;
                    }
                }
            }
        }
    }
    
  //Creative toggle
    @EventHandler
    public void gm1(PlayerGameModeChangeEvent event) {
            Player p = event.getPlayer();
        
        //Creative
        if (event.getNewGameMode() == GameMode.CREATIVE) {
            // Creative version of the mode-change check, bypassed by creative.bypass or
            // gamemode.bypassall.
            if(p.hasPermission("creative.bypass") || (p.hasPermission("gamemode.bypassall"))){
                return;
            }
            //Creative if per world config is false
            if(!(getConfig().getBoolean("UsePerWorldCreative"))){
                event.setCancelled(true);
                p.sendMessage(getNoPermMsg());
            }
            //Creative if per world mode is true
            else {
                String playerWorld = p.getWorld().getName();
                String disabledWorld = null;
                //Loop through config CreativeWorlds list
                for (String world: getConfig().getStringList("CreativeWorlds")) {
                	//Is disabled world valid
                    if (Bukkit.getServer().getWorld(world) == null){
                        continue;
                    }
                    //Get current world
                    disabledWorld = getServer().getWorld(world).getName();
                    
                    //If world matches cancel event
                    if (playerWorld.equalsIgnoreCase(disabledWorld)){
                        event.setCancelled(true);
                        p.sendMessage(getNoPermMsg());
                        return;
                    }
                }
            }
        }
    }
    
  //Survival toggle
    @EventHandler
    public void gm0(PlayerGameModeChangeEvent event) {
            Player p = event.getPlayer();
        
        //Survival
        if (event.getNewGameMode() == GameMode.SURVIVAL) {
            // Survival version of the mode-change check, bypassed by survival.bypass or
            // gamemode.bypassall.
            if(p.hasPermission("survival.bypass") || (p.hasPermission("gamemode.bypassall"))){
                return;
            }
            //Survival if per world config is false
            if(!(getConfig().getBoolean("UsePerWorldSurvival"))){
                event.setCancelled(true);
                p.sendMessage(getNoPermMsg());
            }
            //Survival if per world mode is true
            else {
                String playerWorld = p.getWorld().getName();
                String disabledWorld = null;
                //Loop through config SurvivalWorlds list
                for (String world: getConfig().getStringList("SurvivalWorlds")) {
                	//Is disabled world valid
                    if (Bukkit.getServer().getWorld(world) == null){
                        continue;
                    }
                    //Get current world
                    disabledWorld = getServer().getWorld(world).getName();
                    
                    //If world matches cancel event
                    if (playerWorld.equalsIgnoreCase(disabledWorld)){
                        event.setCancelled(true);
                        p.sendMessage(getNoPermMsg());
                        return;
                    }
                }
            }
        }
    }
    
    //Adventure toggle
    @EventHandler
    public void gm2(PlayerGameModeChangeEvent event) {
            Player p = event.getPlayer();
        
        //Adventure
        if (event.getNewGameMode() == GameMode.ADVENTURE) {
            // Adventure version of the mode-change check, bypassed by adventure.bypass or
            // gamemode.bypassall.
            if(p.hasPermission("adventure.bypass") || (p.hasPermission("gamemode.bypassall"))){
                return;
            }
            //Adventure if per world config is false
            if(!(getConfig().getBoolean("UsePerWorldAdventure"))){
                event.setCancelled(true);
                p.sendMessage(getNoPermMsg());
            }
            //Adventure if per world mode is true
            else {
                String playerWorld = p.getWorld().getName();
                String disabledWorld = null;
                //Loop through config AdventureWorlds list
                for (String world: getConfig().getStringList("AdventureWorlds")) {
                	//Is disabled world valid
                    if (Bukkit.getServer().getWorld(world) == null){
                        continue;
                    }
                    //Get current world
                    disabledWorld = getServer().getWorld(world).getName();
                    
                    //If world matches cancel event
                    if (playerWorld.equalsIgnoreCase(disabledWorld)){
                        event.setCancelled(true);
                        p.sendMessage(getNoPermMsg());
                        return;
                    }
                }
            }
        }
    }
    /**
     * Shared by all four mode-change handlers; the message is read fresh on each call, with &
     * colour codes translated.
     */
    private String getNoPermMsg() {
        return ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermMsg"));
    }
}
