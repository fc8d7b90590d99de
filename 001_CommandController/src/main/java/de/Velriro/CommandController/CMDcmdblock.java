/*
 * Handles the block command: the sender names an online player and a command, and the command text
 * is stored in that player's YAML file under plugins/<plugin name>/BlockedCMDs. Settings come from
 * the plugin's options configuration and message texts from msgs, with & color codes translated
 * and the prefix prepended. Players need the permission prefix plus "block" and a target other
 * than themselves. The console runs the same steps without those checks. The file is loaded,
 * created if absent and saved, then saved again at the end unless maxblocksreached returns early.
 */
package de.Velriro.CommandController;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CMDcmdblock implements CommandExecutor {

	private Mainclass plugin;

	public CMDcmdblock(Mainclass plugin) {
		this.plugin = plugin;
	}

	/**
	 * Always returns true, so Bukkit never prints the command's usage line; every error is
	 * reported through a msgs text instead.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String[] args) {
		String prefix = ChatColor.translateAlternateColorCodes('&',
				plugin.msgs.getString("prefix"));
		// Permission nodes are this prefix followed by a suffix, here "block"; color codes are
		// translated on it as on message texts.
		String viewperm = ChatColor.translateAlternateColorCodes('&', plugin.options.getString("permissionprefix"));
		
		String nopermission = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nopermission"));
		String noplayer = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("noplayer"));
		String playernotonline = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playernotonline"));
		
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission(viewperm + "block")) {
				// A target name and at least one word of the command are needed; otherwise
				// blockusage is sent.
				if (args.length >= 2) {
					if (Bukkit.getPlayer(args[0]) != null) {
						Player target = Bukkit.getPlayer(args[0]);
						if (target.getName() != player.getName()) {
							// One file per target, named after the target's current name.
							File user = new File("plugins//"
									+ plugin.getDescription().getName()
											+ "//BlockedCMDs", target.getName()
											+ ".yml");
							// A missing file loads as an empty configuration, which the save below
							// writes out.
							YamlConfiguration userdata = YamlConfiguration.loadConfiguration(user);
							if (!user.exists()) {
								try {
									user.createNewFile();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							// Saving straight away writes the file before any later check can
							// return early.
							try {
								userdata.save(user);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// Joins args[1] onward with single spaces and no trailing space: args
							// Steve /gamemode 1 give "/gamemode 1". Both branches of each inner
							// test append the same text.
							StringBuilder builder = new StringBuilder();
							for(int x = 1; x < args.length; x++) {
							   if (x == args.length -1){
									if ((args.length - 1) != 2) {
										builder.append(args[x]);
									} else {
										builder.append(args[x]);
									}
							   }else if (x != 1) {
								   builder.append(args[x] + " ");
							   } else {
								   builder.append(args[x] + " ");
							   }
							}
							boolean writeTo = false;
							boolean write = true;
							boolean can = false;
							int willTo = 0;
							String to = "";
							String cmd2 = builder.toString();
							// Number of slots &1 to &N a player file can hold; 0 sends blockmax
							// and nothing is stored.
							int maxToBlock = plugin.options.getInt("maxblockedcommands");
							if (maxToBlock != 0) {
								for (int y = maxToBlock; y >= 1; y--) {
									// Scans slots from N down to 1 and records each absent slot
									// key, so willTo ends as the lowest free slot; the result is
									// the same for every y.
									for (int x = maxToBlock; x >= 1; x--) {
										if (userdata.contains("&" + x)) {
											
										} else {
											writeTo = true;
											willTo = x;
										}
									}
									// No free slot means all N slots are taken: maxblocksreached
									// is sent and the return skips the final save.
									if (writeTo) {
										// Only the pass whose y equals the free slot sets the
										// target path, so to becomes &willTo.<command>.
										if (y == willTo) {
											// Looks for the command under every slot; a hit in any
											// slot clears write, so the same command is not stored
											// twice. Example with N 3, a file holding &1./fly and
											// command /heal: willTo is 2, no slot holds /heal, and
											// to becomes &2./heal.
											for (int x = maxToBlock; x >= 1; x--) {
												String check = "&" + x + "." + cmd2;
												if (userdata.contains(check)) {
													write = false;
												} else {
													can = true;
												}
											}
											if (can) {
												to = "&" + y + "." + cmd2;
											}
										}
									} else {
										player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("maxblocksreached")));
										return true;
									}
								}
								
								// This check runs after the slot search, so a command without a
								// leading slash gets onlyblockcmds and nothing is set.
								if (cmd2.startsWith("/")) {
									if (!write) {
										String s = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("alreadyblockedcmdplayer"));
										s = s.replace("[Command]", cmd2);
										s = s.replace("[Player]", target.getName());
										player.sendMessage(s);
									} else {
										// The dot in the path makes the slot a section with the
										// command text as key and value.
										userdata.set(to,cmd2);
										String s = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockcmdplayer"));
										s = s.replace("[Command]", cmd2);
										s = s.replace("[Player]", target.getName());
										player.sendMessage(s);
									}
								} else {
									player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("onlyblockcmds")));
								}
							} else {
								player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockmax")));
							}
							try {
								userdata.save(user);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("cantblockowncmds")));
						}
					} else {
						playernotonline = playernotonline.replace("[Player]", args[0]);
						player.sendMessage(playernotonline);
					}
				} else {
					player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockusage")));
				}
			} else {
				player.sendMessage(nopermission);
			}
		} else {
			// Console path: the same steps without the permission or self-target check, replying
			// to the sender.
			if (args.length >= 2) {
				if (Bukkit.getPlayer(args[0]) != null) {
					Player target = Bukkit.getPlayer(args[0]);
					File user = new File("plugins//"
							+ plugin.getDescription().getName()
									+ "//BlockedCMDs", target.getName()
									+ ".yml");
					YamlConfiguration userdata = YamlConfiguration.loadConfiguration(user);
					if (!user.exists()) {
						try {
							user.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					try {
						userdata.save(user);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					StringBuilder builder = new StringBuilder();
					for(int x = 1; x < args.length; x++) {
					   if (x == args.length -1){
							if ((args.length - 1) != 2) {
								builder.append(args[x]);
							} else {
								builder.append(args[x]);
							}
					   }else if (x != 1) {
						   builder.append(args[x] + " ");
					   } else {
						   builder.append(args[x] + " ");
					   }
					}
					boolean writeTo = false;
					boolean write = true;
					boolean can = false;
					int willTo = 0;
					String to = "";
					String cmd2 = builder.toString();
					int maxToBlock = plugin.options.getInt("maxblockedcommands");
					if (maxToBlock != 0) {
						for (int y = maxToBlock; y >= 1; y--) {
							for (int x = maxToBlock; x >= 1; x--) {
								if (userdata.contains("&" + x)) {
									
								} else {
									writeTo = true;
									willTo = x;
								}
							}
							if (writeTo) {
								if (y == willTo) {
									for (int x = maxToBlock; x >= 1; x--) {
										String check = "&" + x + "." + cmd2;
										if (userdata.contains(check)) {
											write = false;
										} else {
											can = true;
										}
									}
									if (can) {
										to = "&" + y + "." + cmd2;
									}
								}
							} else {
								sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("maxblocksreached")));
								return true;
							}
						}
						
						if (cmd2.startsWith("/")) {
							if (!write) {
								String s = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("alreadyblockedcmdplayer"));
								s = s.replace("[Command]", cmd2);
								s = s.replace("[Player]", target.getName());
								sender.sendMessage(s);
							} else {
								userdata.set(to,cmd2);
								String s = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockcmdplayer"));
								s = s.replace("[Command]", cmd2);
								s = s.replace("[Player]", target.getName());
								sender.sendMessage(s);
							}
						} else {
							sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("onlyblockcmds")));
						}
					} else {
						sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockmax")));
					}
					try {
						userdata.save(user);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				} else {
					playernotonline = playernotonline.replace("[Player]", args[0]);
					sender.sendMessage(playernotonline);
				}
			} else {
				sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockusage")));
			}
		}
		return true;
	}

}
