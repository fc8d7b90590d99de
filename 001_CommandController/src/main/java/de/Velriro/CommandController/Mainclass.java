/*
 * Plugin entry point that loads Messages.yml, Options.yml and CMDLog.yml from the plugin folder
 * when the plugin object is built. It exposes them, together with the spectator lists, as public
 * fields that the command executors read through the plugin reference. onEnable registers this
 * class as an event listener, binds four commands to their executors, and writes default texts and
 * options. It also hooks ProtocolLib to drop slash tab-complete requests when canceltabcomplete is
 * true. Before a player command runs, it is checked against group files and the player's own
 * BlockedCMDs file; a blocked one is cancelled, and spectators are told what was typed. Console
 * commands are logged to CMDLog.yml under a timestamp key.
 */
package de.Velriro.CommandController;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Mainclass extends JavaPlugin implements Listener{
	int g;
	//ArrayLists//
	public ArrayList<Player> cmdspectator = new ArrayList<Player>();
	/**
	 * Players whose commands are kept from spectators: the preprocess handler sends no notice when
	 * the author is in this list.
	 */
	public ArrayList<Player> cmdinvis = new ArrayList<Player>();
	//HashMaps//
	public HashMap<String,String> cmdblocked =  new HashMap<String, String>();
	//Files and ConfigurationManager//
	File file2 = new File("plugins//" + this.getDescription().getName(), "Messages.yml");
	/**
	 * Loaded at construction from Messages.yml; startConfigs later adds defaults to this same
	 * object, and executors read it as plugin.msgs.
	 */
	public YamlConfiguration msgs = YamlConfiguration.loadConfiguration(file2);
	File file3 = new File("plugins//" + this.getDescription().getName(), "Options.yml");
	/**
	 * Limits and switches; a key absent from both the file and the defaults reads as 0, false or
	 * null through getInt, getBoolean and getString.
	 */
	public YamlConfiguration options = YamlConfiguration.loadConfiguration(file3);
	File file4 = new File("plugins//" + this.getDescription().getName(), "CMDLog.yml");
	/**
	 * Console command log; every entry saves the whole file again.
	 */
	public YamlConfiguration cmdlog = YamlConfiguration.loadConfiguration(file4);
	//Enable and disable//
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
		registerCommands();
		System.out.println(getDescription().getName() + " enabled");
		// Merges default keys into msgs and options and saves both files, so keys missing from an
		// existing file are added without touching set values.
		startConfigs();
		startcfg();
		ProtocolManager manager = ProtocolLibrary.getProtocolManager();
		// Listens to tab-complete packets sent by clients.
		manager.addPacketListener(new PacketAdapter(this, PacketType.Play.Client.TAB_COMPLETE){			
			@Override
			public void onPacketReceiving(PacketEvent event){
				// Checked on every packet, so the switch follows the current options object.
				if(options.getBoolean("canceltabcomplete")){
					PacketContainer packet = event.getPacket();
					// The first String field of the packet holds the text being completed; "/gam"
					// starts with "/" and is cancelled, so the server does not handle it, while
					// text without a slash passes.
					String msg = packet.getSpecificModifier(String.class).read(0).toLowerCase();
					if(msg.startsWith("/")){
						event.setCancelled(true);
					}
				}
			}
		});
	}
	public void onDisable(){
		super.onDisable();
		System.out.println(getDescription().getName() + " disabled");
	}
	//Command starts//
	@SuppressWarnings("unused")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		String prefix = ChatColor.translateAlternateColorCodes('&', msgs.getString("prefix"));
		String permission = ChatColor.translateAlternateColorCodes('&', options.getString("permissionprefix"));
		String nopermission = prefix + ChatColor.translateAlternateColorCodes('&', msgs.getString("nopermission"));
		String onlyPlayer = prefix + ChatColor.translateAlternateColorCodes('&', msgs.getString("noplayer"));
		String playerNotOnline = prefix + ChatColor.translateAlternateColorCodes('&', msgs.getString("playernotonline"));
		// Always true, so commands reaching this method show no usage text.
		return true;
	}
	//Register Commands//
	public void registerCommands(){
		// Each executor receives this plugin and reads msgs and options through it.
		CMDcmdspectator cCMDcmdspectator =  new CMDcmdspectator(this);
		getCommand("cmdspectator").setExecutor(cCMDcmdspectator);
		CMDcmdblock cCMDcmdblock = new CMDcmdblock(this);
		getCommand("cmdblock").setExecutor(cCMDcmdblock);
		CMDcmdunblock cCMDcmdunblock = new CMDcmdunblock(this);
		getCommand("cmdunblock").setExecutor(cCMDcmdunblock);
		CMDcommandcontroller cCMDcommandcontroller = new CMDcommandcontroller(this);
		getCommand("commandcontroller").setExecutor(cCMDcommandcontroller);
	}
	
	//Events//
	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		// Removes the leaving player from the spectators so later notices are not addressed to
		// them.
		if(cmdspectator.contains(e.getPlayer())){
			Player p = e.getPlayer();
			cmdspectator.remove(p);
		}
	}
	/**
	 * Runs at HIGHEST priority, after lower-priority listeners, so their cancellation shows up in
	 * the isCancelled check below.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onfailedCommand(PlayerCommandPreprocessEvent e){
		String prefix = ChatColor.translateAlternateColorCodes('&', msgs.getString("prefix"));
		String blockedMsg = ChatColor.translateAlternateColorCodes('&', msgs.getString("blockedcommand"));
		Player player = e.getPlayer();
		//Maximum of blockedcommands for each player
		int maxCmds = options.getInt("maxblockedcommands");

		String msgone = prefix + ChatColor.translateAlternateColorCodes('&', msgs.getString("playerwrotecommand"));
		String msgtwo = prefix + ChatColor.translateAlternateColorCodes('&', msgs.getString("playerfailedcommand"));
		//file and config for player blockedcmds
		File cfgf1 = new File("plugins//" + this.getDescription().getName() + "//BlockedCMDs", player.getName() + ".yml");
		// Per-player file BlockedCMDs/<name>.yml: sections "&1" to "&maxblockedcommands", each key
		// a blocked command prefix; CMDcmdunblock removes entries from this same layout.
		YamlConfiguration cfgCheckCMDs = YamlConfiguration.loadConfiguration(cfgf1);
		File cfgf2 = new File("plugins//" + this.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
		// Groups.yml maps "&i" to a group name; each group has its own <group>.yml in the same
		// folder, holding "permission", "&h" command strings and "user&j.<player>" member entries.
		YamlConfiguration cfgforgroups = YamlConfiguration.loadConfiguration(cfgf2);
		
		//maxgroups
		int maxgroups = options.getInt("maxgroups");
		//maxplayerspergroup
		int maxpg = options.getInt("maxplayerspergroup");
		boolean isBlocked = false;
		// A bare "/" skips all checks and spectator notices.
		if(!e.getMessage().equals("/")){
			////groups/////
			for(int i = maxgroups; i >= 1; i--){
				if(cfgforgroups.contains("&" + i)){
					String text = cfgforgroups.getString("&" + i);
					File cfgf31 = new File("plugins//" + this.getDescription().getName() + "//BlockedCMDs//Groups", text + ".yml");
					YamlConfiguration CMDsPlayerPerGroup = YamlConfiguration.loadConfiguration(cfgf31);
					// Phase one: group files that exist and define a permission block their
					// commands for every player without that permission, whether or not the player
					// is a member.
					if(cfgf31.exists() && CMDsPlayerPerGroup.contains("permission")){
						if(!player.hasPermission(CMDsPlayerPerGroup.getString("permission"))){
							for(int h = maxCmds; h >= 1; h--){
								if(CMDsPlayerPerGroup.contains("&" + h)){
									// Prefix match that ignores case: the entry "/gamemode" blocks
									// "/GameMode 1".
									if(e.getMessage().toLowerCase().startsWith(CMDsPlayerPerGroup.getString("&" + h).toLowerCase())){
										e.setCancelled(true);
										// Replies with the nopermission text, converting & codes
										// to colour codes by plain replacement.
										player.sendMessage(prefix + msgs.getString("nopermission").replace("&", "\u00a7"));
									}
								}
							}
						}else{
							// Players who hold the group permission are still blocked only when
							// they are op and also hold permissionprefix plus "opblocksxxxyxxx",
							// which is "cmdcontroller.opblocksxxxyxxx" by default.
							if(player.hasPermission(options.getString("permissionprefix") + "opblocksxxxyxxx") && player.isOp()){
								for(int h = maxCmds; h >= 1; h--){
									if(CMDsPlayerPerGroup.contains("&" + h)){
										if(e.getMessage().toLowerCase().startsWith(CMDsPlayerPerGroup.getString("&" + h).toLowerCase())){
											e.setCancelled(true);
											player.sendMessage(prefix + msgs.getString("nopermission").replace("&", "\u00a7"));
										}
									}
								}
							}
						}
					}
				}
			}
			// Phase two runs only if nothing has cancelled the event, whether phase one or an
			// earlier listener.
			if(!e.isCancelled()){
				// Per-player blocks: any key in any "&a" section that is a prefix of the message
				// marks it blocked.
				for(int a = 1; a <= maxCmds; a++){
					if(cfgCheckCMDs.contains("&" + a)){
						for(String cmd : cfgCheckCMDs.getConfigurationSection("&" + a).getKeys(false)){
						if(e.getMessage().toLowerCase().startsWith(cmd.toLowerCase())){
							isBlocked = true;
						}
						}
					}
				}
				for(int i1 = maxgroups; i1 >= 1; i1--){
					if(cfgforgroups.contains("&" + i1)){
						String text = cfgforgroups.getString("&" + i1);
						File cfgf3 = new File("plugins//" + this.getDescription().getName() + "//BlockedCMDs//Groups", text + ".yml");
						YamlConfiguration CMDsPlayerPerGroup = YamlConfiguration.loadConfiguration(cfgf3);
						for(int j = maxpg; j >= 1; j--){
							// Membership is found through a key "user&j.<player>", for j from
							// maxplayerspergroup down to 1; members are then blocked from the
							// group's "&l" commands, whatever permissions they hold.
							if(CMDsPlayerPerGroup.contains("user&" + j + "." + player.getName())){
								for(int l = maxCmds; l >= 1; l--){
									if(CMDsPlayerPerGroup.contains("&" + l)){
										String cmd = CMDsPlayerPerGroup.getString("&" + l);
										if(e.getMessage().toLowerCase().startsWith(cmd.toLowerCase())){
											isBlocked = true;
										}
									}
								}
							}
						}
					}
				}
				
				// Blocked commands are cancelled and answered with the blockedcommand text, sent
				// without the prefix.
				if(isBlocked){
					e.setCancelled(true);
					player.sendMessage(blockedMsg);
					for(Player spec: cmdspectator){
						String cmd = e.getMessage();
						// The author gets no notice of their own command, and authors listed in
						// cmdinvis are hidden from all spectators.
						if(spec.getName() != player.getName() && !cmdinvis.contains(player)){
							// The placeholders are filled for the first spectator; later
							// iterations find nothing to replace and send the same text.
							msgtwo = msgtwo.replace("[Player]", player.getName());
							msgtwo = msgtwo.replace("[Command]", cmd);
							spec.sendMessage(msgtwo);
						}
					}
				}else{
					// Commands that pass are reported with playerwrotecommand under the same
					// rules.
					for(Player spec: cmdspectator){
						String cmd = e.getMessage();
						if(spec.getName() != player.getName() && !cmdinvis.contains(player)){
							msgone = msgone.replace("[Player]", player.getName());
							msgone = msgone.replace("[Command]", cmd);
							spec.sendMessage(msgone);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Logs each console command to CMDLog.yml under the time it was entered.
	 */
	@EventHandler
	public void onConsoleCmd(ServerCommandEvent e){
		String prefix = ChatColor.translateAlternateColorCodes('&', msgs.getString("prefix"));
		// Bukkit uses '.' as its path separator, so the dots in this pattern nest each entry under
		// day, then month, then a year-and-time key.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		Date date = new Date();
		String msgTwo = sdf.format(date);
		//a second command in the same second gets its own key
		for(int n = 2; cmdlog.contains(msgTwo); n++){
			msgTwo = sdf.format(date) + " (" + n + ")";
		}
		cmdlog.set(msgTwo, e.getCommand());
		try {
			cmdlog.save(file4);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	//Configs//
	public void startConfigs(){
		// Creates an empty Messages.yml if it is absent; the defaults below are then merged in and
		// saved.
		if(!file2.exists()){
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		msgs.addDefault("prefix", "&7[&7Command&8Controller&7] &6");
		msgs.addDefault("nopermission", "&4You have no permissions");
		msgs.addDefault("noplayer", "&cYou must be a player for doing that");
		msgs.addDefault("playernotonline", "&cPlayer &6[Player] &cis offline");
		msgs.addDefault("usage", "&c/cmdc <Help/Version/Permissions/Reload/Group>");
		msgs.addDefault("blockedcommand", "Unknown command. Type /help for help.");
		msgs.addDefault("playerwrotecommand", "&6[Player] &awrote: &6[Command]");
		msgs.addDefault("playerfailedcommand", "&6[Player] &cfailed: &6[Command]");
		msgs.addDefault("maxblocksreached", "&cYou reached the maximum of blocks");
		msgs.addDefault("maxgroupsreached", "&cYou reached the maximum of groups");
		msgs.addDefault("maxplayersreached", "&cYou reached the maximum of players");
		msgs.addDefault("blockcmdplayer", "&aYou has blocked the command &6[Command] &afor player &6[Player]");
		msgs.addDefault("blockcmdgroup", "&aYou has blocked the command &6[Command] &afor group &6[Group]");
		msgs.addDefault("alreadyblockedcmdplayer", "&cYou has already blocked &6[Command] &cfor player &6[Player]");
		msgs.addDefault("alreadyblockedcmdgroup", "&cYou has already blocked &6[Command] &cfor group &6[Group]");
		msgs.addDefault("onlyblockcmds", "&cYou can only block commands and no words");
		msgs.addDefault("cantblockowncmds", "&cYou cant block commands for yourself");
		msgs.addDefault("blockusage", "&c/cmdblock <Player> <Command>");
		// Shown by CMDcmdunblock when maxblockedcommands is 0.
		msgs.addDefault("blockmax", "&cThe maximum of blocks is 0");
		msgs.addDefault("groupmax", "&cThe maximum of groups is 0");
		msgs.addDefault("unblockcmdplayer", "&aYou have unblocked the command &6[Command] &afor player &6[Player]");
		msgs.addDefault("unblockcmdgroup", "&aYou have unblocked the command &6[Command] &afor group &6[Group]");
		msgs.addDefault("cmdneverblockedplayer", "&cPlayer &6[Player] &chad never blocked the command &6[Command]");
		msgs.addDefault("cmdneverblockedgroup", "&cGroup &6[Group] &chad never blocked the command &6[Command]");
		msgs.addDefault("cantunblockowncmds", "&cYou cant unblock commands for yourself");
		msgs.addDefault("unblockusage", "&c/cmdunblock <Player> <Command>");
		msgs.addDefault("nowcmds", "&aYoure now CMDspectator");
		msgs.addDefault("nolongercmds", "&cYoure no longer CMDSpectator");
		msgs.addDefault("playerisnotcmds", "&cPlayer &6[Player] &cis no longer CMDSpectator");
		msgs.addDefault("playeriscmds", "&aPlayer &6[Player] &ais now CMDSpectator");
		msgs.addDefault("leaveyourname", "&cLeave your name");
		msgs.addDefault("cmdspectatorusage", "&c/cmdspectator <Player>");
		msgs.addDefault("groupnotexists", "&cGroup &6[Group] &cnot exists");
		msgs.addDefault("groupcreate", "&aYou created the group &6[Group]");
		msgs.addDefault("groupdelete", "&cYou deleted the group &6[Group]");
		msgs.addDefault("groupalreadyexists", "&cGroup &6[Group] &calready exists");
		msgs.addDefault("addedtogroup", "&aPlayer &6[Player] &aadded to group &6[Group]");
		msgs.addDefault("removedfromgroup", "&cPlayer &6[Player] &cremoved from group &6[Group]");
		msgs.addDefault("playeralreadyingroup", "&cPlayer &6[Player] &cis already in group &6[Group]");
		// With copyDefaults, save writes default keys missing from the file while keeping values
		// already set.
		msgs.options().copyDefaults(true);
		try {
			msgs.save(file2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void startcfg(){
		if(!file3.exists()){
			try {
				file3.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Upper bound for the "&N" sections scanned in player and group files; the unblock command
		// replies with blockmax when it is 0.
		options.addDefault("maxblockedcommands", 5);
		// maxgroups bounds the "&i" entries read from Groups.yml; maxplayerspergroup bounds the
		// "user&j" membership keys.
		options.addDefault("maxgroups", 5);
		options.addDefault("maxplayerspergroup", 5);
		options.addDefault("canceltabcomplete", false);
		// Joined directly to suffixes such as "unblock", so it keeps its trailing dot.
		options.addDefault("permissionprefix", "cmdcontroller.");
		options.options().copyDefaults(true);
		try {
			options.save(file3);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
