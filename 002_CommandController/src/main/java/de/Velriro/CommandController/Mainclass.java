/*
 * A server plugin that watches the commands players type, hides some of them and reports them to
 * watching players. On enable it sets the static fields, registers itself as an event listener,
 * binds four command executors, writes default YAML files and adds a ProtocolLib listener that
 * cancels some client tab-complete packets. The PlayerCommandPreprocessEvent handler reads every
 * config file from disk for each command. It can kick the player, cancel the command through group
 * or per-player block lists, or let it run, and it reports the result to each player in
 * cmdspectator. The lists of players and the static plugin reference are public, so other classes
 * holding the plugin instance can read and change them.
 */
package de.Velriro.CommandController;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Mainclass
extends JavaPlugin
implements Listener  {
  int g;
  /**
   * Players who get a message for other players' commands. The preprocess handler loops over it,
   * and onQuit removes a player who leaves.
   */
  public ArrayList<Player> cmdspectator = new ArrayList<Player>();
  /**
   * When the player who typed a command is in this list, that command is left out of every
   * spectator report.
   */
  public ArrayList<Player> cmdinvis = new ArrayList<Player>();
  
  public HashMap<String, String> cmdblocked = new HashMap<String, String>();
  /**
   * Holds null until onEnable runs, then holds the single enabled instance.
   */
  public static Mainclass plugin = null;
  /**
   * Taken from the plugin description. It is not used in this class, where each path calls
   * getDescription().getName() again.
   */
  public static String Pluginname;
  
  
  @Override
  public void onEnable() {
	  // Both static fields are set before any listener or executor exists, so code built later in
	  // onEnable finds them filled.
	  Pluginname = this.getDescription().getName();
	  plugin = this;
    getServer().getPluginManager().registerEvents(this, this);
    registerCommands();
    System.out.println(this.getDescription().getName() + " enabled");
    // Writes defaults for every key. The handlers call getString on these files for each event, so
    // they depend on the keys being present.
    startConfigs();
    
    
    
    // The listener only gets client TAB_COMPLETE packets. It reloads Options.yml on each packet,
    // so a change to canceltabcomplete takes effect without a restart.
    ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(this, PacketType.Play.Client.TAB_COMPLETE) {
        public void onPacketReceiving(PacketEvent e) {
        	File file3 = new File("plugins//" + getDescription().getName(),"Options.yml");
        	YamlConfiguration options = YamlConfiguration.loadConfiguration(file3);
        	if(options.getBoolean("canceltabcomplete")) {
            PacketContainer packet = e.getPacket();
            // The first String field of the packet is the text being completed. It is lowercased
            // so that the prefix checks below ignore case.
            String msg = packet.getSpecificModifier(String.class).read(0).toLowerCase();
            // A lone "/" must match exactly, while the other cases are prefix matches. For
            // example, "/VERSION" lowercases to "/version", which starts with "/ver" and is
            // cancelled. "/verify" is cancelled too.
            if (msg.equalsIgnoreCase("/"))  {
              e.setCancelled(true);
            }else if (msg.startsWith("/help")) {
              e.setCancelled(true);
            }else if (msg.startsWith("/ver")) {
              e.setCancelled(true);
            }else if (msg.startsWith("/about")) {
              e.setCancelled(true);
            }else if (msg.startsWith("/bukkit:")) {
              e.setCancelled(true);
            } 
          } 
        }
      });
  }
  
  
  public void onDisable() {
    super.onDisable();
    
    System.out.println(this.getDescription().getName() + " disabled");
  }
  
  /**
   * Returns true for any command sent to the plugin itself. The four named commands are given
   * their own executors in registerCommands.
   */
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    
    return true;
  }
  
  /**
   * Each name must be declared in the plugin description, because otherwise getCommand returns
   * null before setExecutor is reached. Every executor gets this instance.
   */
  public void registerCommands() {
    CMDcmdspectator cCMDcmdspectator = new CMDcmdspectator(this);
    getCommand("cmdspectator").setExecutor(cCMDcmdspectator);
    
    CMDcmdblock cCMDcmdblock = new CMDcmdblock(this);
    getCommand("cmdblock").setExecutor(cCMDcmdblock);
    
    CMDcmdunblock cCMDcmdunblock = new CMDcmdunblock(this);
    getCommand("cmdunblock").setExecutor(cCMDcmdunblock);
    
    CMDcommandcontroller cCMDcommandcontroller = new CMDcommandcontroller(this);
    getCommand("commandcontroller").setExecutor(cCMDcommandcontroller);
  }
  
  @EventHandler
  public void onQuit(PlayerQuitEvent e) {
    if (this.cmdspectator.contains(e.getPlayer())) {
      Player p = e.getPlayer();
      this.cmdspectator.remove(p);
    } 
  }
  
  /**
   * HIGHEST priority runs after the lower priorities, so the isCancelled check below sees
   * cancellations made by other listeners.
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void onfailedCommand(PlayerCommandPreprocessEvent e) {
	  
	  // All four files are loaded again for each command typed, so edits on disk take effect on
	  // the next command.
	  File file = new File("plugins//" + getDescription().getName()  ,"Messages.yml");
	  YamlConfiguration msgs = YamlConfiguration.loadConfiguration(file);
	  
	  File file2 = new File("plugins//" + getDescription().getName(),"Options.yml");
	  YamlConfiguration options = YamlConfiguration.loadConfiguration(file2);
	  
	  File file3 = new File("plugins//" + getDescription().getName() + "//CommandGuard","IgnoredUsers.yml");
	  YamlConfiguration guardusers = YamlConfiguration.loadConfiguration(file3);
	  
	  File file4 = new File("plugins//" + getDescription().getName() + "//CommandGuard","TriggerCommands.yml");
	  YamlConfiguration guardcommands = YamlConfiguration.loadConfiguration(file4);
	  
	  // The prefix is colour-converted first. Each message swaps in the prefix for [Prefix] and
	  // then converts its own & codes.
	  String Zocer = msgs.getString("prefix").replace("&", "§");
	  String mesg = msgs.getString("blockedcommand").replace("[Prefix]", Zocer).replace("&", "§");
    Player p = e.getPlayer();
    // Sets the highest numbered slot scanned in the per-player file and in each group's command
    // list.
    int blockeds = options.getInt("maxblockedcommands");
    String msgone = msgs.getString("playerwrotecommand").replace("[Prefix]", Zocer).replace("&", "§");
    String msgtwo = msgs.getString("playerfailedcommand").replace("[Prefix]", Zocer).replace("&", "§");
    
    // Per-player block file, named after the exact player name.
    File file5 = new File("plugins//" + getDescription().getName() + "//BlockedCMDs", p.getName() + ".yml");
    YamlConfiguration blockedConfig = YamlConfiguration.loadConfiguration(file5);
    
    File file6 = new File("plugins//" + this.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
    YamlConfiguration groupsConfig = YamlConfiguration.loadConfiguration(file6);
    
    int maxgroups = options.getInt("maxgroups");
    int maxpg = options.getInt("maxplayerspergroup");
    
    // Key records a match from the per-player file or from a group the player belongs to.
    // Blockedcommand records that the guard or a permission group has already cancelled the
    // command.
    boolean Key = false;
    boolean Blockedcommand = false;
    
    // A command another listener has already cancelled is neither checked nor reported to
    // spectators.
    if(!e.isCancelled()) {
    // Scans trigger keys from "&200" down to "&1", so a key numbered above 200 is never checked.
    // The match is a case-insensitive prefix, so the trigger "/op" matches "/OP Steve" and also
    // "/options".
    for(int g = 200; g >= 1; g--) {
    	if(guardcommands.contains("&" + g) && e.getMessage().toLowerCase().startsWith(guardcommands.getString("&" + g).toLowerCase())) {
    		boolean found = false;    
        	// The whole ignore list is always scanned. Names are compared without regard to case.
        	for(int g3 = 200; g3 >= 1 ; g3--) {
          		if(guardusers.contains("&" + g3) && guardusers.getString("&" + g3).equalsIgnoreCase(p.getName())) {
          			found = true;
          		}
              	}
        	// A player who is not on the ignore list has the command cancelled and is kicked. The
        	// early return skips the group checks and the spectator reports.
        	if(!found) {
        		e.setCancelled(true);
                Blockedcommand = true;
                p.kickPlayer(msgs.getString("kickbycommandguard").replace("[Prefix]", Zocer).replace("&", "§"));
                return;
        	}
    	}
    }
    
    // Groups.yml maps "&1" to "&maxgroups" onto group names, and each name points to its own file
    // in the same folder.
    for (int g = maxgroups; g >= 1; g--) {
      if (groupsConfig.contains("&" + g)) {
        String msg = groupsConfig.getString("&" + g);
        File file7 = new File("plugins//" + this.getDescription().getName() + "//BlockedCMDs//Groups", msg + ".yml");
        YamlConfiguration groupConfig = YamlConfiguration.loadConfiguration(file7);
        // A group is only used when its file exists and it sets a permission. A player without
        // that permission has every matching "command&h" entry cancelled. One message is sent per
        // match, so a player with two matching entries gets two messages.
        if (file7.exists() && groupConfig.contains("permission")) {
        	if(!p.hasPermission(groupConfig.getString("permission"))) {
            for (int h = blockeds; h >= 1; h--) {
              if (groupConfig.contains("command&" + h) && e.getMessage().toLowerCase().startsWith(groupConfig.getString("command&" + h).toLowerCase())) {
                e.setCancelled(true);
                Blockedcommand = true;
                p.sendMessage(msgs.getString("blockedcommand").replace("&", "§").replace("[Prefix]", Zocer));
              } 
            } 
        	}else if(p.hasPermission(options.getString("permissionprefix") + "opblocksxxxyxxx") && p.isOp()){
        		 for (int h = blockeds; h >= 1; h--) {
                     if (groupConfig.contains("&" + h) && e.getMessage().startsWith(groupConfig.getString("&" + h))) {
                       e.setCancelled(true);
                       Blockedcommand = true;
                       p.sendMessage(msgs.getString("nopermission").replace("&", "§").replace("[Prefix]", Zocer));
                     } 
                   } 
        	}
        } 
      } 
    }
    // Runs only when neither the guard nor a permission group has cancelled the command.
    if (!Blockedcommand) {
      // Each "&b" entry from 1 up to the maximum is a section, and its keys are the blocked
      // command prefixes. For example, if the section "&1" has the key "/tp", then the command
      // "/TP x" sets Key.
      for (int b = 1; b <= blockeds; b++) {
        if (blockedConfig.contains("&" + b)) {
          for (String gg : blockedConfig.getConfigurationSection("&" + b).getKeys(false)) {
          if (e.getMessage().toLowerCase().startsWith(gg.toLowerCase())) {
            Key = true;
          } 
          } 
        } 
      } 
      // Group membership needs an exact, case-sensitive name match in a "user&h" slot up to
      // maxplayerspergroup. Each "command&n" entry is then matched as a case-insensitive prefix.
      for (int m = maxgroups; m >= 1; m--) {
        if (groupsConfig.contains("&" + m)) {
          File file8 = new File("plugins//" + this.getDescription().getName() + "//BlockedCMDs//Groups", groupsConfig.getString("&" + m) + ".yml");
          YamlConfiguration groupConfig = YamlConfiguration.loadConfiguration(file8);
          for (int h = maxpg; h >= 1; h--) {
            if (groupConfig.contains("user&" + h) && groupConfig.getString("user&" + h).equals(p.getName())) {
              for (int n = blockeds; n >= 1; n--) {
                if (groupConfig.contains("command&" + n)) {
                  String Command = groupConfig.getString("command&" + n);
                  if (e.getMessage().toLowerCase().startsWith(Command.toLowerCase())) {
                    Key = true;
                  } 
                } 
              } 
            } 
          } 
        } 
      } 
    } 
    // Sends mesg, the configured blockedcommand reply, to the player who typed the command, and
    // tells each spectator with playerfailedcommand, filling in [Command] and [Player].
    if (Key) {
      e.setCancelled(true);
      p.sendMessage(mesg);
      for (Player cmds : this.cmdspectator) {
        String msg = e.getMessage();
        if (cmds.getName() != p.getName() && 
          !this.cmdinvis.contains(p)) {
          cmds.sendMessage(msgtwo.replace("[Command]", msg).replace("[Player]", p.getName()));
        }
      } 
    } else if (!Blockedcommand) {
      for (Player cmds : this.cmdspectator) {
        String msg = e.getMessage();
       
         if (cmds.getName() != p.getName() && 
         !this.cmdinvis.contains(p)) {
          cmds.sendMessage(msgone.replace("[Command]", msg).replace("[Player]", p.getName()));
        }
      } 
    } 
    }
  }
  
  
  /**
   * Each of the four files is loaded, created if missing, given its defaults, and saved. Values
   * already in a file are kept, and only missing keys are added.
   */
  public void startConfigs() {
	  
	  File file = new File("plugins//" + this.getDescription().getName(), "Messages.yml");
	    YamlConfiguration msgs = YamlConfiguration.loadConfiguration(file);
	    
	    File file2 = new File("plugins//" + getDescription().getName(),"Options.yml");
	    YamlConfiguration options = YamlConfiguration.loadConfiguration(file2);
	    
	    File file3 = new File("plugins//" + getDescription().getName() + "//CommandGuard","IgnoredUsers.yml");
	  	YamlConfiguration guardusers = YamlConfiguration.loadConfiguration(file3);
	  	
	  	File file4 = new File("plugins//" + getDescription().getName() + "//CommandGuard","TriggerCommands.yml");
	  	YamlConfiguration guardcommands = YamlConfiguration.loadConfiguration(file4);
	    // An IOException here is only printed. The save below is still tried.
	    if (!file.exists())
	      try {
	        file.createNewFile();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }  
	    msgs.addDefault("prefix", "&7[&7Command&8Controller&7] &6");
	    msgs.addDefault("nopermission", "[Prefix]&4You have no permissions");
	    msgs.addDefault("noplayer", "[Prefix]&cYou must be a player for doing that");
	    msgs.addDefault("playernotonline", "[Prefix]&cPlayer &6[Player] &cis offline");
	    msgs.addDefault("usage", "[Prefix]&c/cmdc <Help/Version/Permissions/Reload/Group/Groups>");
	    msgs.addDefault("blockedcommand", "Unknown command. Type /help for help.");
	    msgs.addDefault("playerwrotecommand", "[Prefix]&6[Player] &awrote: &6[Command]");
	    msgs.addDefault("playerfailedcommand", "[Prefix]&6[Player] &cfailed: &6[Command]");
	    msgs.addDefault("maxblocksreached", "[Prefix]&cYou reached the maximum of blocks");
	    msgs.addDefault("maxgroupsreached", "[Prefix]&cYou reached the maximum of groups");
	    msgs.addDefault("maxplayersreached", "[Prefix]&cYou reached the maximum of players");
	    msgs.addDefault("blockcmdplayer", "[Prefix]&aYou has blocked the command &6[Command] &afor player &6[Player]");
	    msgs.addDefault("blockcmdgroup", "[Prefix]&aYou has blocked the command &6[Command] &afor group &6[Group]");
	    msgs.addDefault("alreadyblockedcmdplayer", "[Prefix]&cYou has already blocked &6[Command] &cfor player &6[Player]");
	    msgs.addDefault("alreadyblockedcmdgroup", "[Prefix]&cYou has already blocked &6[Command] &cfor group &6[Group]");
	    msgs.addDefault("onlyblockcmds", "[Prefix]&cYou can only block commands and no words");
	    msgs.addDefault("cantblockowncmds", "[Prefix]&cYou cant block commands for yourself");
	    msgs.addDefault("blockusage", "[Prefix]&c/cmdblock <Player> <Command>");
	    msgs.addDefault("blockmax", "[Prefix]&cThe maximum of blocks is 0");
	    msgs.addDefault("groupmax", "[Prefix]&cThe maximum of groups is 0");
	    msgs.addDefault("unblockcmdplayer", "[Prefix]&aYou have unblocked the command &6[Command] &afor player &6[Player]");
	    msgs.addDefault("unblockcmdgroup", "[Prefix]&aYou have unblocked the command &6[Command] &afor group &6[Group]");
	    msgs.addDefault("cmdneverblockedplayer", "[Prefix]&cPlayer &6[Player] &chad never blocked the command &6[Command]");
	    msgs.addDefault("cmdneverblockedgroup", "[Prefix]&cGroup &6[Group] &chad never blocked the command &6[Command]");
	    msgs.addDefault("cantunblockowncmds", "[Prefix]&cYou cant unblock commands for yourself");
	    msgs.addDefault("unblockusage", "[Prefix]&c/cmdunblock <Player> <Command>");
	    msgs.addDefault("nowcmds", "[Prefix]&aYoure now CMDspectator");
	    msgs.addDefault("nolongercmds", "[Prefix]&cYoure no longer CMDSpectator");
	    msgs.addDefault("playerisnotcmds", "[Prefix]&cPlayer &6[Player] &cis no longer CMDSpectator");
	    msgs.addDefault("playeriscmds", "[Prefix]&aPlayer &6[Player] &ais now CMDSpectator");
	    msgs.addDefault("leaveyourname", "[Prefix]&cLeave your name");
	    msgs.addDefault("cmdspectatorusage", "[Prefix]&c/cmdspectator <Player>");
	    msgs.addDefault("groupnotexists", "[Prefix]&cGroup &6[Group] &cnot exists");
	    msgs.addDefault("groupcreate", "[Prefix]&aYou created the group &6[Group]");
	    msgs.addDefault("groupdelete", "[Prefix]&cYou deleted the group &6[Group]");
	    msgs.addDefault("groupalreadyexists", "[Prefix]&cGroup &6[Group] &calready exists");
	    msgs.addDefault("addedtogroup", "[Prefix]&aPlayer &6[Player] &aadded to group &6[Group]");
	    msgs.addDefault("removedfromgroup", "[Prefix]&cPlayer &6[Player] &cremoved from group &6[Group]");
	    msgs.addDefault("playeralreadyingroup", "[Prefix]&cPlayer &6[Player] &cis already in group &6[Group]");
	    msgs.addDefault("playernotingroup", "[Prefix]&cPlayer &6[Player] &cis not in group &6[Group]");
	    msgs.addDefault("kickbycommandguard", "[Prefix]&cYoure kicked because this command is blocked");
		    // With copyDefaults on, the save writes each default whose key is missing from the
		    // file.
		    msgs.options().copyDefaults(true);
	    try {
	      msgs.save(file);
	    } catch (IOException e) {
	      e.printStackTrace();
	    } 
	    
	    if (!file2.exists())
		      try {
		        file2.createNewFile();
		      } catch (IOException e) {
		        e.printStackTrace();
		      }
		    
		    // Bounds the numbered slot loops in the command handler. A value of 0 means the
		    // per-player and group command lists are never scanned.
		    options.addDefault("maxblockedcommands", 5);
		    options.addDefault("maxgroups", 5);
		    options.addDefault("maxplayerspergroup", 5);
		    // The tab-complete packet listener reads this on every packet.
		    options.addDefault("canceltabcomplete", true);
		    // Joined to "opblocksxxxyxxx" with no separator, so the dot has to be part of the
		    // prefix itself.
		    options.addDefault("permissionprefix", "cmdcontroller.");
		    options.options().copyDefaults(true);
		    try {
		      options.save(file2);
		    } catch (IOException e) {
		      e.printStackTrace();
		    } 
		    
		    if (!file3.exists())
			      try {
			        file3.createNewFile();
			      } catch (IOException e) {
			        e.printStackTrace();
			      }
			    
			    // These keys follow the "&n" scheme that the handler scans from 200 down to 1.
			    guardusers.addDefault("&1", "exampleuser");
			    guardusers.addDefault("&2", "exampleuser2");
			    guardusers.options().copyDefaults(true);
			    try {
			      guardusers.save(file3);
			    } catch (IOException e) {
			      e.printStackTrace();
			    } 
			    
			    if (!file4.exists())
				      try {
				        file4.createNewFile();
				      } catch (IOException e) {
				        e.printStackTrace();
				      }
				    
				    // Because triggers are matched as prefixes, any player missing from
				    // IgnoredUsers.yml who types "/examplecommand" or "/examplecommand2" is
				    // kicked.
				    guardcommands.addDefault("&1", "/examplecommand");
				    guardcommands.addDefault("&2", "/examplecommand2");
				    guardcommands.options().copyDefaults(true);
				    try {
				      guardcommands.save(file4);
				    } catch (IOException e) {
				      e.printStackTrace();
				    } 
		    
	 
  }
}
