/*
 * Records a command as blocked for one online player by writing it into that player's YAML file
 * under BlockedCMDs, and suggests player names for the first argument. onCommand rereads
 * Messages.yml and Options.yml on every call and builds colour-coded reply strings from them. It
 * then runs the same blocking sequence for players and for any other sender; players also face a
 * permission check and may not target themselves. That sequence creates the target's file, joins
 * the remaining arguments into the command text, picks a free numbered slot within the
 * maxblockedcommands limit, stores the entry and saves the file again.
 */
package de.Velriro.CommandController;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CMDcmdblock implements CommandExecutor, TabCompleter {
	/**
	 * Owning plugin; only its description name is read here, to build the plugins/<name> folder
	 * paths.
	 */
	private Mainclass plugin;

	public CMDcmdblock(Mainclass plugin) {
		this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Every file is loaded afresh on each command, so edits apply without a reload; Bukkit
		// returns an empty configuration for a file that does not exist.
		File messagesFile = new File("plugins//" + plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(messagesFile);
		File optionsFile = new File("plugins//" + plugin.getDescription().getName(), "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(optionsFile);
		File ignoredUsersFile = new File("plugins//" + plugin.getDescription().getName() + "//CommandGuard", "IgnoredUsers.yml");
		YamlConfiguration ignoredUsers = YamlConfiguration.loadConfiguration(ignoredUsersFile);
		File triggerCommandsFile = new File("plugins//" + plugin.getDescription().getName() + "//CommandGuard", "TriggerCommands.yml");
		YamlConfiguration triggerCommands = YamlConfiguration.loadConfiguration(triggerCommandsFile);

		// '&' is swapped for '§', Minecraft's formatting-code character, so messages can use
		// &-style colour codes. Every message below gets the same treatment after [Prefix] is
		// filled in, and each key read must exist in Messages.yml because a missing key yields
		// null.
		String Zocer = msgs.getString("prefix").replace("&", "§");
		String perm = options.getString("permissionprefix").replace("&", "§");
		String nopermission = msgs.getString("nopermission").replace("[Prefix]", Zocer).replace("&", "§");
		String noplayer = msgs.getString("noplayer").replace("[Prefix]", Zocer).replace("&", "§");
		String playernotonline = msgs.getString("playernotonline").replace("[Prefix]", Zocer).replace("&",
				"§");
		if (sender instanceof Player) {
			Player p = (Player) sender;
			// The node is the configured prefix plus "block"; a prefix of "cc." would give
			// "cc.block".
			if (p.hasPermission(perm + "block")) {
				// At least a target name and one command word are needed; fewer arguments get the
				// usage message.
				if (args.length >= 2) {
					if (Bukkit.getPlayer(args[0]) != null) {
						Player target = Bukkit.getPlayer(args[0]);
						if (target.getName() != p.getName()) {
							// Each target has its own file named after their current player name.
							File file = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs",
									target.getName() + ".yml");
							YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
							// The file is created and the still-unchanged configuration saved at
							// once, so the file exists even if no entry is written below.
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							try {
								data.save(file);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Joins args[1] onward with single spaces and no trailing space; the
							// inner branches append the same text either way. For args {"Steve",
							// "/gamemode", "1"} the result is "/gamemode 1".
							StringBuilder msg = new StringBuilder();
							for (int i = 1; i < args.length; i++) {
								if (i != args.length - 1) {
									if (i != 1) {
										msg.append(args[i]).append(" ");
									} else {
										msg.append(args[i]).append(" ");
									}

								} else {
									if (args.length != 2) {
										msg.append(args[i]);
									} else {
										msg.append(args[i]);
									}

								}
							}
							// writeTo means some slot is free, write stays true until the command
							// is found in a slot, can means at least one slot lacks it, and
							// findindex holds the chosen free slot.
							boolean writeTo = false;
							boolean write = true;
							boolean can = false;
							int findindex = 0;
							String msg1 = msg.toString();
							// A limit of 0 means nothing can be blocked, and the blockmax message
							// is sent instead.
							int blockeds = options.getInt("maxblockedcommands");
							if (blockeds != 0) {
								String Cmd = msg1;
								String Cmdx = "";
								// Walks slot numbers from the limit down to 1; only the pass where
								// i equals the free slot builds the target path.
								for (int i = blockeds; i >= 1; i--) {

									// find the lowest free slot
									for (int slot = blockeds; slot >= 1; slot--) {
										// Because the scan runs downward and overwrites findindex,
										// the lowest free number wins. With a limit of 3 and only
										// section &1 present, slots 3 and 2 match and findindex
										// ends at 2.
										if (!data.contains("&" + slot)) {
											writeTo = true;
											findindex = slot;
										}
									}
									// writeTo is settled on the first pass, when i equals the
									// limit; if no slot is free, the limit message is sent and the
									// method returns without the final save.
									if (writeTo) {
										if (i == findindex) {
											// check whether the command is already blocked in any slot
											for (int other = blockeds; other >= 1; other--) {
												// Bukkit uses '.' as its path separator, so
												// "&2./fly" means key "/fly" inside section "&2"; a
												// match in any slot marks the command as a
												// duplicate.
												if (data.contains("&" + other + "." + Cmd)) {
													write = false;
												} else {
													can = true;
												}
											}
											if (can) {
												// Continuing the example with "/fly", Cmdx becomes
												// "&2./fly".
												Cmdx = "&" + i + "." + Cmd;
											}
										}
									} else {
										p.sendMessage(msgs.getString("maxblocksreached").replace("[Prefix]",
												Zocer).replace("&", "§"));
										return true;
									}

								}
								// The slot search runs before this check, so a full list reports
								// maxblocksreached even for text that does not start with '/'.
								if (msg1.startsWith("/")) {
									if (write) {
										// Stores the command as both key and value inside section
										// &N, which also marks slot N as taken for the next call.
										data.set(Cmdx, Cmd);
										p.sendMessage(msgs.getString("blockcmdplayer")
												.replace("[Command]", msg1).replace("[Player]", target.getName())
												.replace("[Prefix]", Zocer).replace("&", "§"));
									} else {
										p.sendMessage(msgs.getString("alreadyblockedcmdplayer")
												.replace("[Command]", msg1).replace("[Player]", target.getName())
												.replace("[Prefix]", Zocer).replace("&", "§"));

									}
								} else {
									p.sendMessage(msgs.getString("onlyblockcmds").replace("[Prefix]", Zocer)
											.replace("&", "§"));
								}
							} else {
								p.sendMessage(msgs.getString("blockmax").replace("[Prefix]", Zocer)
										.replace("&", "§"));
							}

							try {
								// Persists the new entry; the file is rewritten even when nothing
								// was set.
								data.save(file);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							p.sendMessage(msgs.getString("cantblockowncmds").replace("[Prefix]", Zocer)
									.replace("&", "§"));
						}
					} else {
						// [Player] is filled with the name as typed, since no matching player was
						// found.
						playernotonline = playernotonline.replace("[Player]", args[0]);
						p.sendMessage(playernotonline);
					}
				} else {
					p.sendMessage(msgs.getString("blockusage").replace("[Prefix]", Zocer).replace("&", "§"));
				}
			} else {
				p.sendMessage(nopermission);
			}
		} else {
			// Non-player senders skip the permission and self-target checks; the steps below
			// mirror the player branch but reply to sender.
			if (args.length >= 2) {
				if (Bukkit.getPlayer(args[0]) != null) {
					Player target = Bukkit.getPlayer(args[0]);
					File file = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs",
							target.getName() + ".yml");
					YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						data.save(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
					StringBuilder msg = new StringBuilder();
					for (int i = 1; i < args.length; i++) {
						if (i != args.length - 1) {
							if (i != 1) {
								msg.append(args[i]).append(" ");
							} else {
								msg.append(args[i]).append(" ");
							}

						} else {
							if (args.length != 2) {
								msg.append(args[i]);
							} else {
								msg.append(args[i]);
							}

						}
					}
					boolean writeTo = false;
					boolean write = true;
					boolean can = false;
					int findindex = 0;
					String msg1 = msg.toString();
					int blockeds = options.getInt("maxblockedcommands");
					if (blockeds != 0) {
						String Cmd = msg1;
						String Cmdx = "";
						// Same slot selection as the player branch: the lowest free slot is found,
						// and the path is built only on the pass matching it.
						for (int i = blockeds; i >= 1; i--) {

							// find the lowest free slot
							for (int slot = blockeds; slot >= 1; slot--) {
								if (!data.contains("&" + slot)) {
									writeTo = true;
									findindex = slot;
								}
							}
							if (writeTo) {
								if (i == findindex) {
									// check whether the command is already blocked in any slot
									for (int other = blockeds; other >= 1; other--) {
										if (data.contains("&" + other + "." + Cmd)) {
											write = false;
										} else {
											can = true;
										}
									}
									if (can) {
										Cmdx = "&" + i + "." + Cmd;
									}
								}
							} else {
								sender.sendMessage(msgs.getString("maxblocksreached")
										.replace("[Prefix]", Zocer).replace("&", "§"));
								return true;
							}

						}
						// Same rule as for players: only text beginning with '/' is stored, after
						// the slot search has run.
						if (msg1.startsWith("/")) {
							if (write) {
								data.set(Cmdx, Cmd);
								sender.sendMessage(msgs.getString("blockcmdplayer")
										.replace("[Command]", msg1).replace("[Player]", target.getName())
										.replace("[Prefix]", Zocer).replace("&", "§"));
							} else {
								sender.sendMessage(msgs.getString("alreadyblockedcmdplayer")
										.replace("[Command]", msg1).replace("[Player]", target.getName())
										.replace("[Prefix]", Zocer).replace("&", "§"));

							}
						} else {
							sender.sendMessage(
									msgs.getString("onlyblockcmds").replace("[Prefix]", Zocer).replace("&", "§"));
						}
					} else {
						sender.sendMessage(
								msgs.getString("blockmax").replace("[Prefix]", Zocer).replace("&", "§"));
					}

					try {
						data.save(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					playernotonline = playernotonline.replace("[Player]", args[0]);
					sender.sendMessage(playernotonline);
				}
			} else {
				sender.sendMessage(
						msgs.getString("blockusage").replace("[Prefix]", Zocer).replace("&", "§"));
			}
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {

		// Completion is only built for these two labels; any other label gets null.
		if (label.equalsIgnoreCase("cmdb") || label.equalsIgnoreCase("cmdblock")) {
			ArrayList<String> tab = new ArrayList<String>();
			List<String> tabList = Lists.newArrayList();
			// Only the first argument, the target name, is completed; later arguments get an empty
			// list.
			if (args.length == 1) {
				for (Player all : Bukkit.getOnlinePlayers()) {
					if (sender instanceof Player) {
						Player p = (Player) sender;
						// A player sender only gets names of players they can see, while the
						// console gets every online name.
						if (p.canSee(all)) {
							tab.add(all.getName());
						}
					} else {
						tab.add(all.getName());
					}
				}
			} else {
				return tabList;
			}
			for (String list : tab) {
				// Keeps names that start with the typed text, ignoring case.
				if (list.toLowerCase().startsWith(args[0].toLowerCase()))
					tabList.add(list);
			}
			return tabList;
		}
		return null;

	}
}
