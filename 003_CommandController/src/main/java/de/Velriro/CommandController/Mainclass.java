/*
 * Enforces per-player and per-group command blocks on a Bukkit server, kicks players who type
 * configured trigger commands, relays each typed command to spectating players, and can suppress
 * some tab completions. onEnable stores the static instance and plugin name, registers this class
 * as the event listener, attaches four command executors, writes default YAML files, and adds a
 * ProtocolLib listener for tab-complete packets. The command handler and the packet listener
 * reload their YAML files from plugins/<name>/ on every event, so edits on disk take effect
 * without a reload. The cmdspectator and cmdinvis lists are public, so the executors that receive
 * this instance can reach them.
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

public class Mainclass extends JavaPlugin implements Listener{
	
	int g;
	
	/**
	 * Players who are sent a copy of each command other players type; onQuit removes a player when
	 * they leave.
	 */
	public ArrayList<Player> cmdspectator = new ArrayList<Player>();
	/**
	 * Senders in this list are not relayed to spectators: the relay loops check the sender, not
	 * the spectator, against it.
	 */
	public ArrayList<Player> cmdinvis = new ArrayList<Player>();
	public HashMap<String, String> cmdblocked = new HashMap<String, String>();
	
	//PluginName
	public static Mainclass plugin;
	/**
	 * Taken from the plugin description and used as the folder under plugins/ in every config
	 * path, so it must be set before any path is built.
	 */
	public static String Pluginname;
	
	
	@Override
	public void onEnable() {
		//PluginName
		Pluginname = this.getDescription().getName();
		plugin = this;
		// This class is the listener for both onQuit and onfailedCommand.
		this.getServer().getPluginManager().registerEvents(this, this);
		registerCommands();
		System.out.println("["+Pluginname+"] enabled. Plugin by ExampleDev");
		// Runs after Pluginname is set above, since every default file path is built from it.
		startConfigs();
		// Cancelling a client tab-complete packet means the server does not answer it, so the
		// player gets no suggestions.
		ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(this, PacketType.Play.Client.TAB_COMPLETE){
		      
			@Override
		    public void onPacketReceiving(PacketEvent e){
				// Options.yml is reread for every packet, so changing canceltabcomplete on disk
				// applies at once.
				File optionsFile = new File("plugins//"+Pluginname, "Options.yml");
				YamlConfiguration options = YamlConfiguration.loadConfiguration(optionsFile);
				if(options.getBoolean("canceltabcomplete") == true){
			        PacketContainer packet = e.getPacket();
			        // The first String field of the packet holds the text being completed.
			        // Example: "/VER" becomes "/ver" and matches the "/ver" prefix, as does
			        // "/version"; a lone "/" is cancelled, but "/s" is not.
			        String msg = packet.getSpecificModifier(String.class).read(0);
			        msg = msg.toLowerCase();
			        if(msg.equalsIgnoreCase("/")){
			        	e.setCancelled(true);
			        }
			        else if(msg.startsWith("/help")){
			        	e.setCancelled(true);
			        }
			        else if(msg.startsWith("/ver")){
			        	e.setCancelled(true);
			        }
			        else if(msg.startsWith("/about")){
			        	e.setCancelled(true);
			        }
			        //z.B. /bukkit:about
			        else if(msg.startsWith("/bukkit:")){
			        	e.setCancelled(true);
			        }
				}
		    }
		  });
	}
	@Override
	public void onDisable() {
		super.onDisable();
		System.out.println("["+this.getDescription().getName()+"] disabled");
	}
	/**
	 * Returns true without doing anything, so Bukkit shows no usage text for a command routed
	 * here.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) {
		
		return true;
	}
	//Register Commands
	public void registerCommands(){
		// Each executor gets this plugin instance. Each command name must be declared in
		// plugin.yml; otherwise getCommand returns null and setExecutor throws.
		CMDcmdspectator cCMDcmdspectator = new CMDcmdspectator(this);
		getCommand("cmdspectator").setExecutor(cCMDcmdspectator);
		
		CMDcmdblock cCMDcmdblock = new CMDcmdblock(this);
		getCommand("cmdblock").setExecutor(cCMDcmdblock);
		
		CMDcmdunblock cCMDcmdunblock = new CMDcmdunblock(this);
		getCommand("cmdunblock").setExecutor(cCMDcmdunblock);
		
		CMDcommandcontroller cCMDcommandcontroller = new CMDcommandcontroller(this);
		getCommand("commandcontroller").setExecutor(cCMDcommandcontroller);
	}
	//onquit cmdspectator remove
	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		// Dropping the player on quit keeps the spectator list free of players who have left.
		if(cmdspectator.contains(e.getPlayer())){
			Player p = e.getPlayer();
			cmdspectator.remove(p);
		}
	}
	//onfailedcommand
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onfailedCommand(PlayerCommandPreprocessEvent e){
		//ConfigKrams
		File messagesFile = new File("plugins//"+Pluginname, "Messages.yml");
		// Highest priority runs after lower-priority listeners, so their cancellations are seen by
		// the isCancelled check below. All six YAML files are reloaded on every command.
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(messagesFile);
		File optionsFile = new File("plugins//"+Pluginname, "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(optionsFile);
		//CommandGuard
		File ignoredUsersFile = new File("plugins//"+Pluginname+"//CommandGuard", "IgnoredUsers.yml");
		YamlConfiguration guardusers = YamlConfiguration.loadConfiguration(ignoredUsersFile);
		File triggerCommandsFile = new File("plugins//"+Pluginname+"//CommandGuard", "TriggerCommands.yml");
		YamlConfiguration guardcommands = YamlConfiguration.loadConfiguration(triggerCommandsFile);
		// Replacing & with § makes Minecraft render the colour codes. The result is substituted
		// for [Prefix] in the other messages.
		String Zocer = msgs.getString("prefix").replace("&", "§");
		String mesg = msgs.getString("blockedcommand").replace("[Prefix]", Zocer).replace("&", "§");
		Player p = e.getPlayer();
		// Caps the slot numbers scanned in player and group files. With the default 5, only &1..&5
		// or command&1..command&5 are checked, and higher slots are ignored.
		int blockeds = options.getInt("maxblockedcommands");
		String msgone = msgs.getString("playerwrotecommand").replace("[Prefix]", Zocer).replace("&", "§");
		String msgtwo = msgs.getString("playerfailedcommand").replace("[Prefix]", Zocer).replace("&", "§");
		File playerFile = new File("plugins//"+Pluginname+"//BlockedCMDs",p.getName()+".yml");
		YamlConfiguration playerData = YamlConfiguration.loadConfiguration(playerFile);
		File groupsFile = new File("plugins//"+Pluginname+"//BlockedCMDs//Groups", "Groups.yml");
		YamlConfiguration groupsData = YamlConfiguration.loadConfiguration(groupsFile);
		int maxgroups = options.getInt("maxgroups");
		int maxpg = options.getInt("maxplayerspergroup");
		// Key is set by per-player and group-member matches. Blocked is set by guard kicks and
		// group-permission blocks, and while true it skips the per-player section and the
		// spectator relay.
		boolean Key = false;
		boolean blocked = false;
		//CancelledStuff
		if(e.isCancelled() == false){
			//CommandGuard: kick on trigger commands unless the player is an ignored user
			for(int g = 200; g >= 1; g--){
					// Trigger commands sit under keys &1..&200 and match by prefix, ignoring case.
					// Example: "/examplecommand" also matches "/ExampleCommand arg" and
					// "/examplecommand2".
					if(guardcommands.contains("&"+g)){
						if(e.getMessage().toLowerCase().startsWith(guardcommands.getString("&"+g).toLowerCase())){
							boolean ignored = false;
							// Every ignored-user slot &1..&200 is scanned and names are compared
							// ignoring case; one match spares the player.
							for(int gs = 200; gs >= 1; gs--){
								if(guardusers.contains("&"+gs)){
									if(guardusers.getString("&"+gs).equalsIgnoreCase(p.getName())){
										ignored = true;
									}
								}
							}
							if(ignored == false){
								e.setCancelled(true);
								blocked = true;
								// The return ends handling right after the kick, so no block
								// message or spectator relay follows.
								p.kickPlayer(msgs.getString("kickbycommandguard").replace("[Prefix]", Zocer).replace("&", "§"));
								return;
							}
						}
					}
			}
			//Groups
			for(int groupSlot = maxgroups; groupSlot >= 1; groupSlot--){
				// Groups.yml maps slots &1..&maxgroups to group names, and each name points to
				// BlockedCMDs/Groups/<name>.yml.
				if(groupsData.contains("&"+groupSlot)){
					String msg = groupsData.getString("&"+groupSlot);
					File groupFile = new File("plugins//"+Pluginname+"//BlockedCMDs//Groups", msg+".yml");
					YamlConfiguration groupData = YamlConfiguration.loadConfiguration(groupFile);
					// A group takes part in this pass only if its file exists and defines a
					// permission key.
					if(groupFile.exists()){
						if(groupData.contains("permission")){
							if(p.hasPermission(groupData.getString("permission"))){
								// A holder of the group permission is blocked here only if they
								// are also op and hold <permissionprefix>opblocksxxxyxxx. In that
								// case the plain &N keys are matched case-sensitively and the
								// nopermission message is sent.
								if(p.hasPermission(options.getString("permissionprefix")+"opblocksxxxyxxx") && p.isOp() == true){
									for(int commandSlot = blockeds; commandSlot >= 1; commandSlot--){
										if(groupData.contains("&"+commandSlot)){
											if(e.getMessage().startsWith(groupData.getString("&"+commandSlot))){
												e.setCancelled(true);
												p.sendMessage(msgs.getString("nopermission").replace("&", "§").replace("[Prefix]", Zocer));
												blocked = true;
											}
										}
									}
								}
							}
							else{
								// For players without the group permission, the command&N keys are
								// matched by prefix, ignoring case, and the blockedcommand message
								// is sent.
								for(int commandSlot = blockeds; commandSlot >= 1; commandSlot--){
									if(groupData.contains("command&"+commandSlot)){
										if(e.getMessage().toLowerCase().startsWith(groupData.getString("command&"+commandSlot).toLowerCase())){
											e.setCancelled(true);
											p.sendMessage(msgs.getString("blockedcommand").replace("&", "§").replace("[Prefix]", Zocer));
											// Matching continues through the remaining slots, so a
											// command matching several entries sends the message
											// once per match.
											blocked = true;
										}
									}
								}
								
							}
							
						}
					}
					
				}
			}
			//Spielers
			if(blocked == false){
				// BlockedCMDs/<player>.yml holds sections &1..&maxblockedcommands, and each key in
				// a section is a blocked prefix. Example: a key "/spawn" under &1 blocks "/spawn"
				// and "/SpawnPoint".
				for(int slot = 1; slot <= blockeds; slot++){
					if(playerData.contains("&"+slot)){
					for(String msg : playerData.getConfigurationSection("&"+slot).getKeys(false)){
						if (e.getMessage().toLowerCase().startsWith(msg.toLowerCase())){
								Key = true;
						}
					}
					}
				}
				// Second group pass, by membership: user&1..user&maxplayerspergroup are compared
				// with the player's name case-sensitively, and a member's command&N prefixes set
				// Key. No group permission is consulted here; a missing group file loads as an
				// empty config and matches nothing.
				for(int groupSlot = maxgroups; groupSlot >= 1; groupSlot--){
					if(groupsData.contains("&"+groupSlot)){
						String msg = groupsData.getString("&"+groupSlot);
						File groupFile = new File("plugins//"+Pluginname+"//BlockedCMDs//Groups", msg+".yml");
						YamlConfiguration group = YamlConfiguration.loadConfiguration(groupFile);
						for(int userSlot = maxpg; userSlot >= 1; userSlot--){
							if(group.contains("user&"+userSlot)){
								String user = group.getString("user&"+userSlot);
								if(user.equals(p.getName())){
									for(int commandSlot = blockeds; commandSlot >= 1; commandSlot--){
										if(group.contains("command&"+commandSlot)){
												String Command = group.getString("command&"+commandSlot);
												if (e.getMessage().toLowerCase().startsWith(Command.toLowerCase())){
														Key = true;
												}
										}
									}
								}
							}
						}
					}
				}
				//Players
				if(Key == true){
					// The player gets the blockedcommand text. Spectators get playerfailedcommand,
					// with [Command] set to the full typed message and [Player] to the sender.
					e.setCancelled(true);
					p.sendMessage(mesg);
					for(Player cmds : cmdspectator){
						String msg = e.getMessage();
						// Skips the spectator who sent the command, and skips all relaying when
						// the sender is in cmdinvis.
						if(cmds.getName() != p.getName() && !cmdinvis.contains(p)){
						cmds.sendMessage(msgtwo.replace("[Command]", msg).replace("[Player]", p.getName()));
						}
					}
				}
				else{
					// Commands that were not blocked are relayed with the playerwrotecommand
					// template.
					for(Player cmds : cmdspectator){
						String msg = e.getMessage();
						if(cmds.getName() != p.getName() && !cmdinvis.contains(p)){
						cmds.sendMessage(msgone.replace("[Command]", msg).replace("[Player]", p.getName()));
						}
					}
				}
			}
		}
	}
	/**
	 * Each file is created if missing, then its defaults are merged and saved. copyDefaults(true)
	 * writes only keys that are absent, so values already set are kept.
	 */
	@SuppressWarnings("deprecation")
	public void startConfigs(){
		//ConfigKrams
		File messagesFile = new File("plugins//"+Pluginname, "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(messagesFile);
		File optionsFile = new File("plugins//"+Pluginname, "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(optionsFile);
		File ignoredUsersFile = new File("plugins//"+Pluginname+"//CommandGuard", "IgnoredUsers.yml");
		YamlConfiguration guardusers = YamlConfiguration.loadConfiguration(ignoredUsersFile);
		File triggerCommandsFile = new File("plugins//"+Pluginname+"//CommandGuard", "TriggerCommands.yml");
		YamlConfiguration guardcommands = YamlConfiguration.loadConfiguration(triggerCommandsFile);
		
		//Defaults man
		//Messages.yml
		if(!messagesFile.exists()){
			try {
				// A failed create is only printed, and the method goes on to set defaults and save
				// anyway.
				messagesFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//Messages
		msgs.addDefault("prefix", "&7[&7Command&8Controller&7] &6");
		// Messages use & colour codes and the placeholders [Prefix], [Player], [Command] and
		// [Group]. The blockedcommand default carries no [Prefix].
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
		msgs.addDefault("groupdelete","[Prefix]&cYou deleted the group &6[Group]");
		msgs.addDefault("groupalreadyexists","[Prefix]&cGroup &6[Group] &calready exists");
		msgs.addDefault("addedtogroup", "[Prefix]&aPlayer &6[Player] &aadded to group &6[Group]");
		msgs.addDefault("removedfromgroup","[Prefix]&cPlayer &6[Player] &cremoved from group &6[Group]");
		msgs.addDefault("playeralreadyingroup", "[Prefix]&cPlayer &6[Player] &cis already in group &6[Group]");
		msgs.addDefault("playernotingroup","[Prefix]&cPlayer &6[Player] &cis not in group &6[Group]");
		msgs.addDefault("kickbycommandguard", "[Prefix]&cYoure kicked because this command is blocked");
		//Messages
		msgs.options().copyDefaults(true);
		try {
			// Saving after copyDefaults writes the default keys into the file, so onfailedCommand
			// later finds every message key it reads.
			msgs.save(messagesFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//Options
		if(!optionsFile.exists()){
			try {
				optionsFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// These limits set how many numbered slots onfailedCommand scans in player and group
		// files. permissionprefix is joined to "opblocksxxxyxxx" in the group permission check.
		options.addDefault("maxblockedcommands", 5);
		options.addDefault("maxgroups", 5);
		options.addDefault("maxplayerspergroup", 5);
		options.addDefault("canceltabcomplete", true);
		options.addDefault("permissionprefix", "cmdcontroller.");
		options.options().copyDefaults(true);
		try {
			options.save(optionsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//IgnoredUsers.yml
		if(!ignoredUsersFile.exists()){
			try {
				ignoredUsersFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//IgnoredUsers
		guardusers.addDefault("&1", "exampleuser");
		// Ignored users are numbered &1, &2 and so on; onfailedCommand reads slots up to &200.
		guardusers.addDefault("&2", "exampleuser2");
		guardusers.options().copyDefaults(true);
		try {
			guardusers.save(ignoredUsersFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//TriggerCommands.yml
		if(!triggerCommandsFile.exists()){
			try {
				triggerCommandsFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//TriggerCommands
		guardcommands.addDefault("&1", "/examplecommand");
		// With these example entries, any player not on the ignore list who types a command
		// starting with "/examplecommand" is kicked.
		guardcommands.addDefault("&2", "/examplecommand2");
		guardcommands.options().copyDefaults(true);
		try {
			guardcommands.save(triggerCommandsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
