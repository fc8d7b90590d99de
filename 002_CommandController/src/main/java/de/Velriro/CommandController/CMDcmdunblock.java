/*
 * Lets a player with the unblock permission, or the console, unblock a command for an online
 * player, and offers tab completion of player names for that command. Each call reloads
 * Messages.yml and Options.yml from plugins/<plugin name>/, builds chat text from message
 * templates, and reads the target's file under BlockedCMDs. The arguments after the player name
 * are joined into one command string. The code looks for it under numbered "&n" sections and, if
 * found, removes the whole section of the lowest such slot and saves the file.
 */
package de.Velriro.CommandController;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CMDcmdunblock implements CommandExecutor, TabCompleter {
	/**
	 * Used only for its description name, which forms every plugins/<name> path below.
	 */
	private Mainclass plugin;

	public CMDcmdunblock(Mainclass plugin) {
		this.plugin = plugin;
	}

	/**
	 * Always returns true, so Bukkit never prints the command's registered usage text; every
	 * failure is reported through a message from Messages.yml instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		File ordner_msgs = new File("plugins//" + plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(ordner_msgs);
		File ordner_opt = new File("plugins//" + plugin.getDescription().getName(), "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(ordner_opt);
		File ordner_usrs = new File("plugins//" + plugin.getDescription().getName() + "//CommandGuard",
				"IgnoredUsers.yml");
		YamlConfiguration.loadConfiguration(ordner_usrs);
		File ordner_trgrs = new File("plugins//" + plugin.getDescription().getName() + "//CommandGuard",
				"TriggerCommands.yml");
		YamlConfiguration.loadConfiguration(ordner_trgrs);

		// Each "&" becomes the section sign that Minecraft chat uses for colour codes; the
		// permission node checked below is this prefix followed by "unblock".
		String Zocer = msgs.getString("prefix").replace("&", "§");
		String perm = options.getString("permissionprefix").replace("&", "§");

		String nopermission = msgs.getString("nopermission").replace("[Prefix]", Zocer).replace("&", "§");
		msgs.getString("noplayer").replace("[Prefix]", Zocer).replace("&", "§");
		String playernotonline = msgs.getString("playernotonline").replace("[Prefix]", Zocer).replace("&", "§");

		// The player path requires the permission and rejects targeting oneself; the console path
		// further down runs the same steps without either check.
		if (sender instanceof Player) {
			Player p = (Player) sender;
			if (p.hasPermission(perm + "unblock")) {
				// args[0] is the target's name and args[1] onward is the command, so at least two
				// arguments are needed.
				if (args.length >= 2) {
					if (Bukkit.getPlayer(args[0]) != null) {
						Player target = Bukkit.getPlayer(args[0]);
						if (target.getName() != p.getName()) {
							File ordner = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs",
									target.getName() + ".yml");
							YamlConfiguration data = YamlConfiguration.loadConfiguration(ordner);
							boolean Value = false;
							StringBuilder msg = new StringBuilder();
							// A maxblockedcommands value of 0 disables unblocking entirely and
							// sends the blockmax message.
							int blockeds = options.getInt("maxblockedcommands");
							if (blockeds != 0) {
								// Joins args[1] up to the last argument with single spaces and no
								// trailing space: for ["Steve", "/home", "set"] the result is
								// "/home set". All four branches only differ in whether a space
								// follows.
								for (int i = 1; i < args.length; i++) {
									int d = args.length - 1;
									if (i != d) {
										if (i != 1) {
											msg.append(args[i]).append(" ");
										} else
											msg.append(args[i]).append(" ");
									} else {
										if ((d + 1) != 2) {
											msg.append(args[i]);
										} else {
											msg.append(args[i]);
										}
									}
								}
								String msg1 = msg.toString();
								String Cmd = msg1;
								int h = blockeds;
								int f = 0;
								// Scans slots from the maximum down to 1, so f ends at the lowest
								// slot holding the command; with max 3 and "/home set" stored
								// under "&1" and "&3", f is 1. Because "." is the YAML path
								// separator, "&3./home set" means key "/home set" inside section
								// "&3".
								while (h >= 1) {
									String key = "&" + h + "." + Cmd;
									if (data.contains(key)) {
										f = h;
										Value = true;
									}
									h--;
								}
								String Cmd1 = "&" + f;
								if (!Value) {
									p.sendMessage(msgs.getString("cmdneverblockedplayer")
											.replace("[Player]", target.getName()).replace("[Command]", Cmd)
											.replace("[Prefix]", Zocer).replace("&", "§"));
									return true;
								} else if (Value) {
									// Deletes the whole top-level section "&f" (matched ignoring
									// case), not just the command key inside it.
									Set<String> set = data.getKeys(false);
									for (String name : set) {

										if (name.equalsIgnoreCase(Cmd1)) {

											data.set(name, null);
											break;

										}
									}
									// The file is written before the confirmation and again after
									// it; both writes store the same state.
									try {
										data.save(ordner);
									} catch (IOException e) {
										e.printStackTrace();
									}
									p.sendMessage(msgs.getString("unblockcmdplayer")
											.replace("[Player]", target.getName()).replace("[Command]", Cmd)
											.replace("[Prefix]", Zocer).replace("&", "§"));
									try {
										data.save(ordner);
									} catch (IOException e) {
										e.printStackTrace();
									}
									return true;
								}
							} else
								p.sendMessage(msgs.getString("blockmax").replace("[Prefix]", Zocer).replace("&", "§"));
						} else
							p.sendMessage(msgs.getString("cantunblockowncmds").replace("[Prefix]", Zocer).replace("&",
									"§"));
					} else
						p.sendMessage(playernotonline.replace("[Player]", args[0]));
				} else
					p.sendMessage(msgs.getString("unblockusage").replace("[Prefix]", Zocer).replace("&", "§"));
			} else
				p.sendMessage(nopermission);
		} else {
			// Console path: same lookup and removal as above, replying to the sender instead of a
			// player.
			if (args.length >= 2) {
				if (Bukkit.getPlayer(args[0]) != null) {
					Player target = Bukkit.getPlayer(args[0]);
					File ordner = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs",
							target.getName() + ".yml");
					YamlConfiguration data = YamlConfiguration.loadConfiguration(ordner);
					boolean Value = false;
					StringBuilder msg = new StringBuilder();
					int blockeds = options.getInt("maxblockedcommands");
					if (blockeds != 0) {
						for (int i = 1; i < args.length; i++) {
							int d = args.length - 1;
							if (i != d) {
								if (i != 1) {
									msg.append(args[i]).append(" ");
								} else
									msg.append(args[i]).append(" ");
							} else {
								if ((d + 1) != 2) {
									msg.append(args[i]);
								} else {
									msg.append(args[i]);
								}
							}
						}
						String msg1 = msg.toString();
						String Cmd = msg1;
						int h = blockeds;
						int f = 0;
						while (h >= 1) {
							String key = "&" + h + "." + Cmd;
							if (data.contains(key)) {
								f = h;
								Value = true;
							}
							h--;
						}
						String Cmd1 = "&" + f;
						if (!Value) {
							sender.sendMessage(msgs.getString("cmdneverblockedplayer")
									.replace("[Player]", target.getName()).replace("[Command]", Cmd)
									.replace("[Prefix]", Zocer).replace("&", "§"));
							return true;
						} else if (Value) {
							Set<String> set = data.getKeys(false);
							for (String name : set) {

								if (name.equalsIgnoreCase(Cmd1)) {

									data.set(name, null);
									break;

								}
							}
							try {
								data.save(ordner);
							} catch (IOException e) {
								e.printStackTrace();
							}
							sender.sendMessage(msgs.getString("unblockcmdplayer")
									.replace("[Player]", target.getName()).replace("[Command]", Cmd)
									.replace("[Prefix]", Zocer).replace("&", "§"));
							try {
								data.save(ordner);
							} catch (IOException e) {
								e.printStackTrace();
							}
							return true;
						}
					} else
						sender.sendMessage(msgs.getString("blockmax").replace("[Prefix]", Zocer).replace("&", "§"));
				} else
					sender.sendMessage(playernotonline.replace("[Player]", args[0]));
			} else
				sender.sendMessage(msgs.getString("unblockusage").replace("[Prefix]", Zocer).replace("&", "§"));
		}
		return true;
	}

	/**
	 * For the labels cmdu and cmdunblock, suggests names of online players for the first argument
	 * only, matching the typed prefix ignoring case; a player sender only sees players it can see,
	 * the console sees all. Later arguments get an empty list.
	 */
	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		if (label.equalsIgnoreCase("cmdu") || label.equalsIgnoreCase("cmdunblock")) {
			ArrayList<String> tab = new ArrayList<String>();
			List<String> tabList = Lists.newArrayList();
			if (args.length == 1) {
				for (Player all : Bukkit.getOnlinePlayers()) {
					if (sender instanceof Player) {
						Player p = (Player) sender;
						if (p.canSee(all)) {
							tab.add(all.getName());
						}

					} else
						tab.add(all.getName());
				}
				for (String list : tab) {
					if (list.toLowerCase().startsWith(args[0].toLowerCase())) {
						tabList.add(list);
					}
				}

				return tabList;
			} else {
				return tabList;
			}
		}
		// Other labels return null, which lets Bukkit use its default completion.
		return null;
	}
}
