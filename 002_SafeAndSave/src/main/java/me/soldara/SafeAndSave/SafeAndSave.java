/*
 * Replaces the server's own autosave with a timed save that the plugin runs itself. On enable it
 * turns autosave off for the loaded worlds, writes any missing config defaults, loads the settings
 * into fields, and then schedules a repeating sync task that calls Save every delay minutes. Save
 * stores either every world or only the listed ones, then player data, and can announce the start
 * and end to players. The /sas command saves on demand or reloads settings, but the timer period
 * stays as it was set at enable.
 */
package me.soldara.SafeAndSave;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class SafeAndSave extends JavaPlugin implements CommandExecutor {
	
	
	private int delay;
	private boolean EnablePerWorldSave;
	private boolean EnableIngameMessages;
	private boolean EnableDebugMessages;
    /**
     * Only used as the default written to config under SavedWorlds; LoadConfigs replaces it with
     * the config list.
     */
    private List<String> Worlds = Arrays.asList("ExampleWorld1", "YourWorld2", "SunWorld32");
    private String startMessage;
    private String endMessage;

    @Override
    public void onEnable() {
        for (World world : Bukkit.getServer().getWorlds()) {
            // Only affects worlds loaded at this point.
            world.setAutoSave(false);
        }
        getCommand("sas").setExecutor(this);
        getConfig().addDefault("SaveDelay", 10);
        getConfig().addDefault("EnablePerWorldSave", true);
        getConfig().addDefault("SavedWorlds", Worlds);
        getConfig().addDefault("EnableInGameMessage", true);
        getConfig().addDefault("String1", "&b[YourServer]&aStarting world saving");
        getConfig().addDefault("String2", "&b[YourServer]&aWorlds are successfully saved!");
        getConfig().addDefault("EnableDebugMessages", false);
	// With copyDefaults on, saveConfig writes only the keys missing from config.yml, so values
	// already set there are kept.
	getConfig().options().copyDefaults(true);
        saveConfig();
        // Must run before scheduling, since delay sets the period: SaveDelay 10 gives 1200 * 10 =
        // 12000 ticks for both the first run and each repeat.
        LoadConfigs();
        // 1200 ticks per minute
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this,
	new Runnable() {
	        @Override
	        public void run() {
	             Save();
		}
	}, 
	1200L*delay, 1200L*delay);
	
	getLogger().info("Sucessfully starting! Save in every "+ delay + " minute!");
	getLogger().info("EnablePerWorldSaving:" + EnablePerWorldSave);
	getLogger().info("EnableInGameMessages:" + EnableIngameMessages);
    }

    @Override
    public void onDisable() {
        // One last save so changes made since the previous timed save are stored on shutdown.
        Save();
        getLogger().info("SafeAndSave has stopped!");
    }
    
    /**
     * Turns the r, l, m, o and n codes into their ChatColor strings, then any & followed by a
     * lowercase hex digit into a section sign code, e.g. "&b[X]&aHi" becomes "§b[X]§aHi";
     * uppercase letters and other codes stay as written.
     */
    public static String setColors(String line) {
        if (line == null) {
            return "[ERROR] - no string";
        }
        line = line.replaceAll("&r", ChatColor.RESET.toString());
        line = line.replaceAll("&l", ChatColor.BOLD.toString());
        line = line.replaceAll("&m", ChatColor.STRIKETHROUGH.toString());
        line = line.replaceAll("&o", ChatColor.ITALIC.toString());
        line = line.replaceAll("&n", ChatColor.UNDERLINE.toString());
        return line.replaceAll("&([0-9a-f])", "\u00a7$1");
    }
    
    public void Save() {
	getLogger().info("Starting world save");
	if (EnableIngameMessages) {
              for (Player p : getServer().getOnlinePlayers()) {
                  p.sendMessage(setColors(startMessage));
              }
	}
            if(!EnablePerWorldSave) {
    		for (World world : Bukkit.getServer().getWorlds()) {
                    world.save();
                }
    		}
          else{
    		// Names with no loaded world are skipped without a message; the debug log lists only
    		// worlds actually saved.
    		for(String s:Worlds) {
    			if(getServer().getWorld(s)!=null) {
    			getServer().getWorld(s).save();
                        if (EnableDebugMessages){
                        	getLogger().info("Saved world: "+ s);
                        	}
    			}
    		}
    	}
        // Player data is saved in both branches.
        getServer().savePlayers();
        if (EnableIngameMessages) {
              for (Player p : getServer().getOnlinePlayers()) {
                  p.sendMessage(setColors(endMessage));
              }
            }
        getLogger().info("World save completed");
    }
    
    public void LoadConfigs() {
        reloadConfig();
        delay = getConfig().getInt("SaveDelay");
        EnableIngameMessages = getConfig().getBoolean("EnableInGameMessage");
        EnablePerWorldSave = getConfig().getBoolean("EnablePerWorldSave");
        EnableDebugMessages = getConfig().getBoolean("EnableDebugMessages");
        Worlds = getConfig().getStringList("SavedWorlds");
        startMessage = getConfig().getString("String1");
        endMessage = getConfig().getString("String2");
        // A missing value, or one shorter than two characters, is replaced by a visible error line
        // so a broken config shows up in chat.
        if (startMessage == null) {
            startMessage = "&c&l[ERROR]&r&cWrong string in config.yml!";
        }else if (startMessage.length() < 2) {
            startMessage = "&c&l[ERROR]&r&cWrong string in config.yml!";
        }
        if (endMessage == null) {
            endMessage = "&c&l[ERROR]&r&cWrong string in config.yml!";
        }else if (endMessage.length() < 2) {
            endMessage = "&c&l[ERROR]&r&cWrong string in config.yml!";
        }
        }
    
    /**
     * Always returns true, so Bukkit never prints the usage text; an unknown subcommand gets no
     * reply.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if(args.length > 0) {
        	if(args[0].equalsIgnoreCase("save")) {
        		if(sender.hasPermission("sas.save")) {
        			Save();
        			sender.sendMessage(ChatColor.GREEN + "Succesfully save!");
        		} else{
        			sender.sendMessage("You do not have the required permissions");
        		}
        	} else if(args[0].equalsIgnoreCase("reload")) {
        		if(sender.hasPermission("sas.reload")) {
        			LoadConfigs();
        			sender.sendMessage(ChatColor.GREEN + "Succesfully reload!");
        		} else{
        			sender.sendMessage("You do not have the required permissions");
        		}
        	}
        } else {
        	sender.sendMessage(ChatColor.GREEN + "===SafeAndSave v0.2.1===");
        	sender.sendMessage("/sas save");
        	sender.sendMessage("/sas reload");
        }
        return true;
    }
    
}
