/*
 * Handles the unblock command, for players who hold the unblock permission and for the console,
 * and works only on a player who is online. The target's file BlockedCMDs/<name>.yml in the plugin
 * folder holds numbered sections "&1" to "&N", where N is the option maxblockedcommands. The words
 * typed after the player name are joined and looked up as a key in those sections. On a match, the
 * whole matching section is cleared and the file is saved. Replies come from the plugin's msgs
 * configuration, with [Command] and [Player] filled in.
 */
package de.Velriro.CommandController;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CMDcmdunblock implements CommandExecutor{

	/**
	 * Shared plugin instance; its msgs and options configurations supply every text and limit read
	 * here.
	 */
	private Mainclass plugin;
	
	public CMDcmdunblock(Mainclass plugin){
		this.plugin = plugin;
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Texts are rebuilt from the loaded configurations on each call rather than cached in the
		// executor.
		String prefix = ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("prefix"));
		String permission = ChatColor.translateAlternateColorCodes('&', plugin.options.getString("permissionprefix"));
		String nopermission = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nopermission"));
		String onlyPlayer = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("noplayer"));
		String playerNotOnline = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playernotonline"));
		if(sender instanceof Player){
			Player player = (Player) sender;
			// With the default prefix "cmdcontroller." the checked node is
			// "cmdcontroller.unblock"; nothing is inserted between prefix and suffix, so the
			// prefix must end with its own dot.
			if(player.hasPermission(permission + "unblock")){
				// At least a player name and one command word are required; fewer arguments only
				// show the unblockusage text.
				if(args.length >=2){
					// Only online players resolve here; anyone else gets the playernotonline text
					// with [Player] set to the typed name.
					if(Bukkit.getPlayer(args[0]) != null){
						Player p2 = Bukkit.getPlayer(args[0]);
						// Players may not unblock their own commands; this check exists only on
						// the player path.
						if(p2.getName() != player.getName()){
							File file1 = new File("plugins//" + plugin.getDescription().getName() + "//" + "BlockedCMDs", p2.getName() + ".yml");
							// Loaded before the file is created; an absent file gives an empty
							// configuration, which the save below writes out so the file exists
							// afterwards.
							YamlConfiguration cfgBlockedCmds = YamlConfiguration.loadConfiguration(file1);
							if(!file1.exists()){
								try {
									file1.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								cfgBlockedCmds.save(file1);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							boolean blocked = false;
							StringBuilder builder = new StringBuilder();
							// Upper bound of the numbered sections searched; 0 leads straight to
							// the blockmax reply.
							int max = plugin.options.getInt("maxblockedcommands");
							int group = 0;
							if(max != 0){
								// Joins args[1..] with single spaces and no trailing space: for
								// args {"Steve", "/home", "set"} the command is "/home set".
								for(int i = 1;i < args.length; i++){
									int g = args.length -1;
									if(!(i==g)){
										if(i != 1){
											builder.append(args[i] + " ");
										}else{
											builder.append( args[i] + " ");
										}
									}else{
										if((g+1) == 2){
											builder.append( args[i]);
										}else{
											builder.append(args[i]);
										}
									}
								}
								String command = builder.toString();
								// Counts down and overwrites group on every hit, so the lowest
								// matching section wins: with max 5 and the command under "&2" and
								// "&4", group ends as 2.
								for(int p = max;p >= 1; p--){
									
									if(cfgBlockedCmds.contains("&" + p + "." + command)){
										group = p;
										blocked = true;
									}
								}
								String g = "&" + group;
								if(blocked){
									Set<String> paths = cfgBlockedCmds.getKeys(false);
									// Clearing the top-level key removes the entire "&N" section,
									// so any other commands stored in that same section are
									// removed with it; the key comparison ignores case.
									for(String keys: paths){
										if(keys.equalsIgnoreCase(g)){
											cfgBlockedCmds.set(keys, null);
											break;
										}
									}
									try {
										cfgBlockedCmds.save(file1);
									} catch (IOException e) {
										e.printStackTrace();
									}
									String msg = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("unblockcmdplayer"));
									msg = msg.replace("[Command]", command);
									msg = msg.replace("[Player]", p2.getName());
									player.sendMessage(msg);
								}else{
									String msg = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("cmdneverblockedplayer"));
									msg = msg.replace("[Command]", command);
									msg = msg.replace("[Player]", p2.getName());
									player.sendMessage(msg);
								}
							}else{
								player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockmax")));
							}
							// Repeats the create-and-save step so the file is present and written
							// on every path past the self check, including the blockmax one.
							if(!file1.exists()){
								try {
									file1.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								cfgBlockedCmds.save(file1);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}else{
							player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("cantunblockowncmds")));
						}
					}else{
						player.sendMessage(playerNotOnline.replace("[Player]", args[0]));
						return true;
					}
				}else{
					player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("unblockusage")));
				}
			}else{
				player.sendMessage(nopermission);
			}
		}else{
			//Console//
			if(args.length >=2){
				// Console path: same lookup and removal without the permission or self checks,
				// replying to the sender.
				if(Bukkit.getPlayer(args[0]) != null){
					Player p2 = Bukkit.getPlayer(args[0]);
					File file1 = new File("plugins//" + plugin.getDescription().getName() + "//" + "BlockedCMDs", p2.getName() + ".yml");
					YamlConfiguration cfgBlockedCmds = YamlConfiguration.loadConfiguration(file1);
					if(!file1.exists()){
						try {
							file1.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						cfgBlockedCmds.save(file1);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
						boolean blocked = false;
						int max = plugin.options.getInt("maxblockedcommands");
						int group = 0;
						StringBuilder builder = new StringBuilder();
						if(max != 0){
							for(int i = 1;i < args.length; i++){
								int g = args.length -1;
								if(!(i==g)){
									if(i != 1){
										builder.append(args[i] + " ");
									}else{
										builder.append( args[i] + " ");
									}
								}else{
									if((g+1) == 2){
										builder.append( args[i]);
									}else{
										builder.append(args[i]);
									}
								}
							}
							String command = builder.toString();
							for(int p = max;p >= 1; p--){
								if(cfgBlockedCmds.contains("&" + p + "." + command )){
									group = p;
									blocked = true;
								}
							}
							String g = "&" + group;
							if(blocked){
								Set<String> paths = cfgBlockedCmds.getKeys(false);
								for(String keys: paths){
									if(keys.equalsIgnoreCase(g)){
										cfgBlockedCmds.set(keys, null);
										break;
									}
								}
								try {
									cfgBlockedCmds.save(file1);
								} catch (IOException e) {
									e.printStackTrace();
								}
								String msg = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("unblockcmdplayer"));
								msg = msg.replace("[Command]", command);
								msg = msg.replace("[Player]", p2.getName());
								sender.sendMessage(msg);
							}else{
								String msg = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("cmdneverblockedplayer"));
								msg = msg.replace("[Command]", command);
								msg = msg.replace("[Player]", p2.getName());
								sender.sendMessage(msg);
							}
						}else{
							sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockmax")));
						}
						if(!file1.exists()){
							try {
								file1.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {
							cfgBlockedCmds.save(file1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				}else{
					sender.sendMessage(playerNotOnline.replace("[Player]", args[0]));
					return true;
				}
			}else{
				sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("unblockusage")));
			}
		}
		// Always true, so Bukkit never shows the command's registered usage text; argument errors
		// are reported through the messages above.
		return true;
	}
}
