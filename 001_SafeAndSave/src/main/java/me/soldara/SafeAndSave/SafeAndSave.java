/*
 * Replaces the server's automatic world saving with a timed save run by this plugin. On enable it
 * turns off auto-save on each loaded world, writes config defaults, loads Delay,
 * EnablePerWorldSave and Worlds, then schedules Save on the main thread. Save stores either every
 * world or only those named in Worlds, then players; the /sas save command calls the same Save.
 */
package me.soldara.SafeAndSave;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.plugin.java.JavaPlugin;

public final class SafeAndSave extends JavaPlugin implements CommandExecutor {
    private int delay;
    private boolean EnablePerWorldSave;
    private List<String> Worlds = Arrays.asList("ExampleWorld1", "YourWorld2", "SunWorld32");

    @Override
    public void onEnable() {
        for (World world : Bukkit.getServer().getWorlds()) {
            // Only worlds loaded at enable time are affected here.
            world.setAutoSave(false);
        }
        getCommand("sas").setExecutor(this);

        //添加配置
        getConfig().addDefault("Delay",10);
        getConfig().addDefault("EnablePerWorldSave",true);
        getConfig().addDefault("Worlds", Worlds);
        // Adds missing keys to the file without overwriting values the user already set.
        getConfig().options().copyDefaults(true);
        saveConfig();

        //读取配置
        LoadConfigs();
        // LoadConfigs must run first because delay sets the timing: 1200 ticks is one minute at 20
        // ticks per second, so Delay 10 gives 12000 ticks for the first run and each repeat.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            public void run() {
                Save();
            }

        }, 1200L*delay,1200L*delay);
        //给出消息
        getLogger().info("Sucessfully starting! Save in every "+delay+" minute! EnablePerWorldSave:"+EnablePerWorldSave);
    }
    //定义保存方法
    public void Save(){
        getLogger().info("Starting world save");
        // The flag is reread from the config on every save, while the world list comes from the
        // field set by LoadConfigs.
        if(!getConfig().getBoolean("EnablePerWorldSave")){
            for(World world:Bukkit.getServer().getWorlds()){
                world.save();
            }
        }else {
            for(World world:Bukkit.getServer().getWorlds()){
                for(String s:Worlds){
                    // A name listed twice saves the same world twice.
                    if(s.equals(world.getName())){
                        world.save();
                    }
                }
            }
        }
        // Players are saved in both modes.
        getServer().savePlayers();
        getLogger().info("World save completed");
    }
    //读取配置
    public void LoadConfigs(){
        this.delay = getConfig().getInt("Delay");
        this.EnablePerWorldSave = getConfig().getBoolean("EnablePerWorldSave");
        this.Worlds = getConfig().getStringList("Worlds");
    }

    @EventHandler
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
        if (args.length > 0) {
            // Permission is checked before the subcommand, so a sender without it gets the
            // permission message for any argument.
            if (sender.hasPermission("sas.save")) {
                if (args[0].equalsIgnoreCase("save")) {
                    Save();
                    sender.sendMessage("Succesfully save!");
                } else {
                    sender.sendMessage("/sas save");
                }
            } else {
                sender.sendMessage("You do not have the required permissions");
            }
        } else {
            sender.sendMessage("/sas save");
        }
        return true;
    }
}
