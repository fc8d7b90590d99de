/*
 * Runs the /cmdc subcommands that list, reload and manage command-block groups, all kept as YAML
 * files under plugins/<plugin name>/BlockedCMDs/Groups. An index file Groups.yml maps slot keys
 * "&1" to "&<maxgroups>" to group names. Each group file keeps its own slot as "name&<slot>",
 * blocked commands under "&<n>", members under "user&<n>.<player>" and an optional "permission".
 * onCommand splits on argument count and first argument, checks a permission built from the
 * configured prefix for players, and hands group changes to the helper methods. Each helper
 * resolves the file through groupFile, then loads and saves the YAML on every call, so nothing is
 * held in memory between commands.
 */
package de.Velriro.CommandController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Command executor whose only state is the plugin, which supplies the messages and options
 * configs, their backing files and the plugin description.
 */
public class CMDcommandcontroller implements CommandExecutor {
	
	/**
	 * Shared plugin; its msgs and options objects are reloaded in place by the reload subcommand,
	 * so later reads in this class see the new values.
	 */
	private Mainclass plugin;
	public CMDcommandcontroller(Mainclass plugin) {
		this.plugin = plugin;
	}

	/**
	 * Maps a group name to its YAML file in the Groups folder, or returns null when the name
	 * cannot be used. The file may not exist yet, so callers that need an existing group check
	 * exists() themselves. Null comes back when resolving the path fails, when the canonical path
	 * leaves the Groups folder (for example a name like "../x"), or when the name is "Groups" in
	 * any case, which would point at the index file Groups.yml.
	 */
	private File groupFile(String name) {
		// The doubled slashes collapse to single separators, and the path is relative to the
		// server's working directory.
		File base = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups");
		File file = new File(base, name + ".yml");
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			// The trailing separator added to basePath means a sibling folder such as
			// "GroupsOther" does not pass the prefix test.
			if(!file.getCanonicalPath().startsWith(basePath) || name.equalsIgnoreCase("Groups")) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Zocer is the reply prefix put before every message, and perm is the permission prefix;
		// checked nodes are perm plus a suffix, so a prefix "cmdcontroller." gives
		// "cmdcontroller.help".
		String Zocer = ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("prefix"));
		String perm = ChatColor.translateAlternateColorCodes('&', plugin.options.getString("permissionprefix"));
		String nopermission = Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nopermission"));
		ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("noplayer"));
		ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playernotonline"));
		// Players get a permission check on each subcommand; any other sender (such as the
		// console) goes through the else branch, where only setpermission is checked.
		if(sender instanceof Player) {
			Player p = (Player) sender;
			// A single argument selects one of the info or reload subcommands; anything unknown
			// falls through to the "usage" message.
			if(args.length == 1) {
				if(args[0].equalsIgnoreCase("help")) {
					if(p.hasPermission(perm + "help"))	{
						p.sendMessage(Zocer + "§a/cmdblock <Player> <Command>");
						p.sendMessage(Zocer + "§a/cmdunblock <Player> <Command>");
						p.sendMessage(Zocer + "§a/cmdspectator <Player>");
						p.sendMessage(Zocer + "§a/cmdc help");
						p.sendMessage(Zocer + "§a/cmdc version");
						p.sendMessage(Zocer + "§a/cmdc reload");
						p.sendMessage(Zocer + "§a/cmdc permissions");
						p.sendMessage(Zocer + "§a/cmdc group");
						p.sendMessage(Zocer + "§a/cmdc groups");
						p.sendMessage(Zocer + "§cNegative notes:");
						p.sendMessage(Zocer + "§aNo negative notes");
						p.sendMessage(Zocer + "§aIf you find bugs write to ExampleAuthor on Bukkit Dev");
					}
					else {
						p.sendMessage(nopermission);
					}
				}
				else {
					if(args[0].equalsIgnoreCase("groups")) {
						if(p.hasPermission(perm + "groups")) {
							// Slots are walked from maxgroups down to 1, so groups print in
							// descending slot order and any slot above maxgroups is skipped; with
							// maxgroups 3, "&1"=a and "&3"=c the output is c then a.
							final int maxgroups = plugin.options.getInt("maxgroups");
							File files = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
							YamlConfiguration datas = YamlConfiguration.loadConfiguration(files);
							p.sendMessage(Zocer + "§aGroups:");
							for(int g=maxgroups; g >= 1; g--) {
								if(datas.contains("&" + g)) {
									 p.sendMessage(Zocer + "§6" + datas.getString("&" + g));
								}
							}
							// This return is redundant with the final return true, so onCommand
							// never returns false and the command's usage text from the plugin
							// description is never shown.
							return true;
						}
						else {
							p.sendMessage(nopermission);
						}
					}
					else {
						if(args[0].equalsIgnoreCase("version")) {
							if(p.hasPermission(perm + "version")) {
								p.sendMessage(Zocer + "§aYoure using version §6" + plugin.getDescription().getVersion() + " §aof §6" + plugin.getDescription().getName());
							}
							else {
								p.sendMessage(nopermission);
							}
						}
						else {
							// "rl" is accepted as a short alias for reload.
							if(args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")) {
								if(p.hasPermission(perm + "reload")) {
									for(Player on : Bukkit.getOnlinePlayers()) {
										File file = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs", on.getName() + ".yml");
										YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
										try {
											data.load(file);
										} catch (FileNotFoundException e) {
											p.sendMessage(Zocer + "§cNote: The file " + on.getName() + ".yml was deleted or was not found");
											try {
												file.createNewFile();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
											p.sendMessage(Zocer + "§aNote: The file " + on.getName() + ".yml was new created now");
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										} catch (InvalidConfigurationException e) {
											e.printStackTrace();
										}
									}
									// options is reloaded before the group loop below, which reads
									// maxgroups, so that loop uses the freshly loaded limit.
									try {
										plugin.options.load(plugin.file3);
									} catch (FileNotFoundException e1) {
										p.sendMessage(Zocer + "§cNote: The file options.yml was deleted or was not found");
										try {
											plugin.file3.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
										p.sendMessage(Zocer + "§aNote: The file options.yml was new created now");
										e1.printStackTrace();
									} catch (IOException e1) {
										e1.printStackTrace();
									} catch (InvalidConfigurationException e1) {
										e1.printStackTrace();
									}
									try {
										// messages.yml is reloaded into the shared msgs object,
										// but this reply still uses the Zocer prefix read before
										// the reload.
										plugin.msgs.load(plugin.file2);
									} catch (FileNotFoundException e) {
										p.sendMessage(Zocer + "§cNote: The file messages.yml was deleted or was not found");
										try {
											plugin.file2.createNewFile();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										p.sendMessage(Zocer + "§aNote: The file messages.yml was new created now");
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (InvalidConfigurationException e) {
										e.printStackTrace();
									}
									// Called only after both options and messages have been
									// reloaded from disk.
									plugin.startcfg();
									plugin.startConfigs();
									final File files = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
									final YamlConfiguration datas = YamlConfiguration.loadConfiguration(files);
									final int blockeds = plugin.options.getInt("maxgroups");
									// Each group named in the index is reloaded the same way; the
									// name is put straight into the path rather than going through
									// groupFile, and a missing group file is recreated empty.
									for(int h=blockeds; h >= 1; h--) {
										if(datas.contains("&" + h)) {
											String Group = datas.getString("&" + h);
											File filer = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", Group + ".yml");
											YamlConfiguration datar = YamlConfiguration.loadConfiguration(filer);
											try {
												datar.load(filer);
											} catch (FileNotFoundException e) {
												p.sendMessage(Zocer + "§cNote: The file " + Group + ".yml was deleted or was not found");
												try {
													filer.createNewFile();
												} catch (IOException e1) {
													e1.printStackTrace();
												}
												p.sendMessage(Zocer + "§aNote: The file " + Group + ".yml was new created now");
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} catch (InvalidConfigurationException e) {
												e.printStackTrace();
											}
										}
									}
									p.sendMessage(Zocer + "§aReload complete");
									return true;
								}
								else {
									p.sendMessage(nopermission);
								}
							}
							else {
								// The listed node names are fixed text and do not follow the
								// configured permission prefix.
								if(args[0].equalsIgnoreCase("permissions")) {
									if(p.hasPermission(perm + "permissions")) {
										p.sendMessage(Zocer + "§aPermissions:");
										p.sendMessage(Zocer + "§a- cmdcontroller.block");
										p.sendMessage(Zocer + "§a- cmdcontroller.unblock");
										p.sendMessage(Zocer + "§a- cmdcontroller.cmdspectator");
										p.sendMessage(Zocer + "§a- cmdcontroller.cmdspectator.other");
										p.sendMessage(Zocer + "§a- cmdcontroller.help");
										p.sendMessage(Zocer + "§a- cmdcontroller.version");
										p.sendMessage(Zocer + "§a- cmdcontroller.permissions");
										p.sendMessage(Zocer + "§a- cmdcontroller.reload");
										p.sendMessage(Zocer + "§a- cmdcontroller.groups");
										p.sendMessage(Zocer + "§a- cmdcontroller.group");
										p.sendMessage(Zocer + "§a- cmdcontroller.group.create");
										p.sendMessage(Zocer + "§a- cmdcontroller.group.delete");
										p.sendMessage(Zocer + "§a- cmdcontroller.group.block");
										p.sendMessage(Zocer + "§a- cmdcontroller.group.unblock");
										p.sendMessage(Zocer + "§a- cmdcontroller.group.add");
										p.sendMessage(Zocer + "§a- cmdcontroller.group.remove");
										
									}
									else {
										p.sendMessage(nopermission);
									}
								}
								else {
									if(args[0].equalsIgnoreCase("group")) {
										// The group help is guarded by the same "help" node as
										// /cmdc help, not by "group".
										if(p.hasPermission(perm + "help"))	{
											p.sendMessage(Zocer + "§a/cmdc group <Create/Delete> <Group>");
											p.sendMessage(Zocer + "§a/cmdc group <Group> <Add/Remove> <Player>");
											p.sendMessage(Zocer + "§a/cmdc group <Group> <Block/Unblock> <Command>");
											p.sendMessage(Zocer + "§a/cmdc group <Group> setpermission <Permission>");
										}
										else {
											p.sendMessage(nopermission);
										}
									}
									else {
										p.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
									}
								}
							}
						}
					}
				}
			}
			else {
				// Three arguments form "group <create|delete> <name>", with args[2] as the group
				// name; the player must also hold the node for the specific action on top of
				// "group".
				if(args.length == 3) {
					if(args[0].equalsIgnoreCase("group")) {
						String msg;
						if(p.hasPermission(perm + "group")) {
							msg = args[2];
							// For delete this bound is the number of index slots searched for the
							// name.
							final int blockeds = plugin.options.getInt("maxgroups");
							if(args[1].equalsIgnoreCase("create")) {
								if(p.hasPermission(perm + "group.create")) {
									groupCreate(sender, Zocer, msg);
								}
								else {
									p.sendMessage(nopermission);
								}
							}
							else {
								if(args[1].equalsIgnoreCase("delete")) {
									if(p.hasPermission(perm + "group.delete")) {
										groupDelete(sender, Zocer, msg, blockeds);
									}
									else {
										p.sendMessage(nopermission);
									}
								}
								else {
									p.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
								}
							}
						}
						else {
							p.sendMessage(nopermission);
						}
					}
					else {
						p.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
					}
				}
				else {
					// Four or more arguments form "group <Group> <action> <rest...>"; here
					// blockeds is the number of command slots per group.
					if(args.length >= 4) {
						int blockeds = plugin.options.getInt("maxblockedcommands");
						if(args[0].equalsIgnoreCase("group")) {
							// Passed to blockCMD as its free-slot result; 0 means no free slot was
							// found.
							int i1 = 0;
							if(args[2].equalsIgnoreCase("block") || args[2].equalsIgnoreCase("b")) {
								if(p.hasPermission(perm + "group.block")) {
									// Joins args[3] onward with single spaces and no trailing
									// space; for "/cmdc group mods block /tp a b" the text is "/tp
									// a b". Both sides of each inner test append the same text.
									StringBuilder msg = new StringBuilder();
									for (int i = 3; i < args.length; i++) {
								        int d = args.length-1;
								        if (i != d) {
								        	if(i != 3) {
								        		msg.append(args[i] + " ");
								        	}
								        	else {
								        		msg.append(args[i] + " ");
								        	}
								        }
										else {
								        	if(d + 1 != 4) {
									        	msg.append(args[i]);
											}
											else {
										        msg.append(args[i]);
											}
										}
									}
									String msg1 = msg.toString();
									blockCMD(sender, Zocer, blockeds, args[1], msg1, i1);
									return true;
								}
								else {
									p.sendMessage(nopermission);
								}
							}
							else {
								// "u" is a short alias, just as "b" is for block.
								if(args[2].equalsIgnoreCase("unblock") || args[2].equalsIgnoreCase("u")) {
									if(p.hasPermission(perm + "group.unblock")) {
										// Built the same way as for block, so unblocking matches
										// the whole joined text.
										StringBuilder msg = new StringBuilder();
										for (int i = 3; i < args.length; i++) {
									        int d = args.length-1;
									        if (i != d) {
									        	if(i != 3) {
									        		msg.append(args[i] + " ");
									        	}
									        	else {
									        		msg.append(args[i] + " ");
									        	}
									        }
											else {
									        	if(d + 1 != 4) {
										        	msg.append(args[i]);
												}
												else {
											        msg.append(args[i]);
												}
											}
										}
										String msg1 = msg.toString();
										unblockCMD(sender, Zocer, args[1], blockeds, msg1);
										return true;
									}
									else {
										p.sendMessage(nopermission);
									}
								}
								else {
									// add, remove and setpermission need exactly one word after
									// the action; extra words get the help hint.
									if(args.length == 4) {
										if(args[2].equalsIgnoreCase("add")) {
											if(p.hasPermission(perm + "group.add")) {
												// The target must be online for Bukkit.getPlayer to
												// find it; otherwise the "playernotonline" message
												// is sent with [Player] replaced by the typed name.
												if(Bukkit.getPlayer(args[3]) != null) {
													final Player target = Bukkit.getPlayer(args[3]);
													groupAdd(sender, Zocer, target, args[1]);
												}
												else {
													p.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playernotonline")).replace("[Player]", args[3]));
												}
											}
											else {
												p.sendMessage(nopermission);
											}
										}
										else {
											if(args[2].equalsIgnoreCase("remove")) {
												if(p.hasPermission(perm + "group.remove")) {
													if(Bukkit.getPlayer(args[3]) != null) {
														final Player target = Bukkit.getPlayer(args[3]);
														groupRemove(sender, Zocer, target, args[1]);
													}
													else {
														p.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playernotonline")).replace("[Player]", args[3]));
													}
												}
												else {
													p.sendMessage(nopermission);
												}
											}
											else {
												if(args[2].equalsIgnoreCase("setpermission")) {
													// Checked against the "setpermission" node, not a
													// "group." node, and nothing is sent when the group
													// file is missing or the name is rejected.
													if(p.hasPermission(perm + "setpermission")) {
														File file = groupFile(args[1]);
														if(file != null && file.exists()) {
															YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
															// The stored value uses the raw permissionprefix
															// from options, while the reply below shows the
															// prefix with its color codes translated.
															data.set("permission", plugin.options.getString("permissionprefix") + args[3]);
															try {
																data.save(file);
															} catch (IOException e) {
																e.printStackTrace();
															}
															p.sendMessage(Zocer + "§aYou set the permission of group §6" + args[1] + " §ato §6" + perm + args[3]);
														}
													}
												}
												else {
													p.sendMessage(Zocer + "§c/cmdc help");
												}
											}
										}
									}
									else {
										p.sendMessage(Zocer + "§c/cmdc help");
									}
								}
							}
						}
						else {
							p.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
						}
					}
					else {
						p.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
					}
				}
			}
		}
		else {
			// Same dispatch as for players but without permission checks; the help notes differ
			// from the player version.
			if(args.length == 1) {
				if(args[0].equalsIgnoreCase("help")) {
					sender.sendMessage(Zocer + "§a/cmdblock <Player> <Command>");
					sender.sendMessage(Zocer + "§a/cmdunblock <Player> <Command>");
					sender.sendMessage(Zocer + "§a/cmdspectator <Player>");
					sender.sendMessage(Zocer + "§a/cmdc help");
					sender.sendMessage(Zocer + "§a/cmdc version");
					sender.sendMessage(Zocer + "§a/cmdc reload");
					sender.sendMessage(Zocer + "§a/cmdc permissions");
					sender.sendMessage(Zocer + "§a/cmdc group");
					sender.sendMessage(Zocer + "§a/cmdc groups");
					sender.sendMessage(Zocer + "§cNegative notes:");
					sender.sendMessage(Zocer + "§cThe Cancel-Tabcomplete-Feature blocks tab complete at playernames too");
					sender.sendMessage(Zocer + "§aIf you find bugs write to ExampleAuthor on Bukkit Dev");
				}
				
				else {
					if(args[0].equalsIgnoreCase("groups")) {
						int maxgroups = plugin.options.getInt("maxgroups");
						File files = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
						YamlConfiguration datas = YamlConfiguration.loadConfiguration(files);
						sender.sendMessage(Zocer + "§aGroups:");
						for(int g=maxgroups; g >= 1; g--) {
							if(datas.contains("&" + g)) {
								 sender.sendMessage(Zocer + "§6" + datas.getString("&" + g));
							}
						}
						return true;
					}
					else {
						if(args[0].equalsIgnoreCase("version")) {
							sender.sendMessage(Zocer + "§aYoure using version §6" + plugin.getDescription().getVersion() + " §aof §6" + plugin.getDescription().getName());
						}
						else {
							if(args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")) {
								// Same per-player file check as in the player branch, with notes
								// sent to this sender.
								for(Player on : Bukkit.getOnlinePlayers()) {
									File file = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs", on.getName() + ".yml");
									YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
									try {
										data.load(file);
									} catch (FileNotFoundException e) {
										sender.sendMessage(Zocer + "§cNote: The file " + on.getName() + ".yml was deleted or was not found");
										try {
											file.createNewFile();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										sender.sendMessage(Zocer + "§aNote: The file " + on.getName() + ".yml was new created now");
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (InvalidConfigurationException e) {
										e.printStackTrace();
									}
								}
								try {
									plugin.options.load(plugin.file3);
								} catch (FileNotFoundException e1) {
									sender.sendMessage(Zocer + "§cNote: The file options.yml was deleted or was not found");
									try {
										plugin.file3.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
									sender.sendMessage(Zocer + "§aNote: The file options.yml was new created now");
									e1.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								} catch (InvalidConfigurationException e1) {
									e1.printStackTrace();
								}
								try {
									plugin.msgs.load(plugin.file2);
								} catch (FileNotFoundException e) {
									sender.sendMessage(Zocer + "§cNote: The file messages.yml was deleted or was not found");
									try {
										plugin.file2.createNewFile();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									sender.sendMessage(Zocer + "§aNote: The file messages.yml was new created now");
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (InvalidConfigurationException e) {
									e.printStackTrace();
								}
								plugin.startcfg();
								plugin.startConfigs();
								// The limit used here is maxgroups as read from the options just
								// reloaded.
								final File files = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
								final YamlConfiguration datas = YamlConfiguration.loadConfiguration(files);
								final int blockeds = plugin.options.getInt("maxgroups");
								for(int h=blockeds; h >= 1; h--) {
									if(datas.contains("&" + h)) {
										String Group = datas.getString("&" + h);
										File filer = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", Group + ".yml");
										YamlConfiguration datar = YamlConfiguration.loadConfiguration(filer);
										try {
											datar.load(filer);
										} catch (FileNotFoundException e) {
											sender.sendMessage(Zocer + "§cNote: The file " + Group + ".yml was deleted or was not found");
											try {
												filer.createNewFile();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
											sender.sendMessage(Zocer + "§aNote: The file " + Group + ".yml was new created now");
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										} catch (InvalidConfigurationException e) {
											e.printStackTrace();
										}
									}
								}
								sender.sendMessage(Zocer + "§aReload complete");
								return true;
							}
							else {
								if(args[0].equalsIgnoreCase("permissions")) {
									sender.sendMessage(Zocer + "§aPermissions:");
									sender.sendMessage(Zocer + "§a- cmdcontroller.block");
									sender.sendMessage(Zocer + "§a- cmdcontroller.unblock");
									sender.sendMessage(Zocer + "§a- cmdcontroller.cmdspectator");
									sender.sendMessage(Zocer + "§a- cmdcontroller.cmdspectator.other");
									sender.sendMessage(Zocer + "§a- cmdcontroller.help");
									sender.sendMessage(Zocer + "§a- cmdcontroller.version");
									sender.sendMessage(Zocer + "§a- cmdcontroller.permissions");
									sender.sendMessage(Zocer + "§a- cmdcontroller.reload");
									sender.sendMessage(Zocer + "§a- cmdcontroller.groups");
									sender.sendMessage(Zocer + "§a- cmdcontroller.group");
									sender.sendMessage(Zocer + "§a- cmdcontroller.group.create");
									sender.sendMessage(Zocer + "§a- cmdcontroller.group.delete");
									sender.sendMessage(Zocer + "§a- cmdcontroller.group.block");
									sender.sendMessage(Zocer + "§a- cmdcontroller.group.unblock");
									sender.sendMessage(Zocer + "§a- cmdcontroller.group.add");
									sender.sendMessage(Zocer + "§a- cmdcontroller.group.remove");
								}
								else {
									if(args[0].equalsIgnoreCase("group")) {
										sender.sendMessage(Zocer + "§a/cmdc group <Create/Delete> <Group>");
										sender.sendMessage(Zocer + "§a/cmdc group <Group> <Add/Remove> <Player>");
										sender.sendMessage(Zocer + "§a/cmdc group <Group> <Block/Unblock> <Command>");
										sender.sendMessage(Zocer + "§a/cmdc group <Group> setpermission <Permission>");
									}
									else {
										sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
									}
								}
							}
						}
					}
				}
			}
			else {
				// Create and delete run for this sender with no permission check.
				if(args.length == 3) {
					if(args[0].equalsIgnoreCase("group")) {
						String msg = args[2];
						final int blockeds = plugin.options.getInt("maxgroups");
						if(args[1].equalsIgnoreCase("create")) {
							groupCreate(sender, Zocer, msg);
						}
						else {
							if(args[1].equalsIgnoreCase("delete")) {
								groupDelete(sender, Zocer, msg, blockeds);
							}
							else {
								sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
							}
						}
					}
					else {
						sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
					}
				}
				else {
					// Same parsing as the player branch; blockeds is again maxblockedcommands.
					if(args.length >= 4) {
						int blockeds = plugin.options.getInt("maxblockedcommands");
						if(args[0].equalsIgnoreCase("group")) {
							int i1 = 0;
							if(args[2].equalsIgnoreCase("block") || args[2].equalsIgnoreCase("b")) {
								StringBuilder msg = new StringBuilder();
								for (int i = 3; i < args.length; i++) {
							        int d = args.length-1;
							        if (i != d) {
							        	if(i != 3) {
							        		msg.append(args[i] + " ");
							        	}
							        	else {
							        		msg.append(args[i] + " ");
							        	}
							        }
									else {
							        	if(d + 1 != 4) {
								        	msg.append(args[i]);
										}
										else {
									        msg.append(args[i]);
										}
									}
								}
								String msg1 = msg.toString();
								blockCMD(sender, Zocer, blockeds, args[1], msg1, i1);
								return true;
							}
							else {
								if(args[2].equalsIgnoreCase("unblock") || args[2].equalsIgnoreCase("u")) {
									StringBuilder msg = new StringBuilder();
									// Same word joining as for block.
									for (int i = 3; i < args.length; i++) {
								        int d = args.length-1;
								        if (i != d) {
								        	if(i != 3) {
								        		msg.append(args[i] + " ");
								        	}
								        	else {
								        		msg.append(args[i] + " ");
								        	}
								        }
										else {
								        	if(d + 1 != 4) {
									        	msg.append(args[i]);
											}
											else {
										        msg.append(args[i]);
											}
										}
									}
									String msg1 = msg.toString();
									unblockCMD(sender, Zocer, args[1], blockeds, msg1);
									return true;
								}
								else {
									if(args.length == 4) {
										if(args[2].equalsIgnoreCase("add")) {
											if(Bukkit.getPlayer(args[3]) != null) {
												Player target = Bukkit.getPlayer(args[3]);
												groupAdd(sender, Zocer, target, args[1]);
											}
											else {
												sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playernotonline")).replace("[Player]", args[3]));
											}
										}
										else {
											if(args[2].equalsIgnoreCase("remove")) {
												if(Bukkit.getPlayer(args[3]) != null) {
													Player target = Bukkit.getPlayer(args[3]);
													groupRemove(sender, Zocer, target, args[1]);
												}
												else {
													sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playernotonline")).replace("[Player]", args[3]));
												}
											}
											else {
												if(args[2].equalsIgnoreCase("setpermission")) {
													// The only console-side subcommand that still checks
													// a permission.
													if(sender.hasPermission(perm + "setpermission")) {
														File file = groupFile(args[1]);
														if(file != null && file.exists()) {
															YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
															data.set("permission", plugin.options.getString("permissionprefix") + args[3]);
															try {
																data.save(file);
															} catch (IOException e) {
																e.printStackTrace();
															}
															sender.sendMessage(Zocer + "§aYou set the permission of group §6" + args[1] + " §ato §6" + perm + args[3]);
														}
													}
												}
												else {
													sender.sendMessage(Zocer + "§c/cmdc help");
												}
											}
										}
									}
									else {
										sender.sendMessage(Zocer + "§c/cmdc help");
									}
								}
							}
						}
						else {
							sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
						}
					}
					else {
						sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
					}
				}
			}
		}
		return true;
	}
/**
 * Adds the command text msg1 to group arg under the lowest free "&<n>" key, with n from 1 to
 * blockeds (maxblockedcommands). The checks run in this order: a rejected name, a zero limit, text
 * not starting with "/", no free slot, a duplicate, then a missing group file; each sends its
 * message and returns. Passing and failing cases both end here, with one reply each.
 */
public void blockCMD(CommandSender sender, String Zocer, int blockeds, String arg, String msg1, int i1) {
	File file = groupFile(arg);
	if(file == null) {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists").replace("[Group]", arg)));
		return;
	}
	YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
	// group mirrors whether the group file exists, write turns false on a duplicate, and full is
	// true when no slot is free.
	boolean k = false, write = true, group = false, full = false;
	// A limit of 0 means no command may be blocked and gets the "blockmax" message.
	if(blockeds != 0) {
		String Cmd = msg1;
		String Cmdx = "";
		for(int h=blockeds; h >= 1; h--) {
			// Every pass of the outer loop repeats the same work, since nothing inside depends on
			// h.
			k = group = file.exists();
			if(k) {
				int n = blockeds;
				for(; n >= 1; n--) {
					if(data.contains("&" + n)) {
						// Matching ignores case against the whole joined text, so "/TP a" counts
						// as a duplicate of a stored "/tp a".
						if(data.getString("&" + n).equalsIgnoreCase(Cmd)) {
							write = false;
						}
					}
				}
				if(write) {
					// Walking down from the top leaves i1 at the lowest free slot; with blockeds
					// 3, "&1" taken and "&2" and "&3" free, i1 ends at 2.
					for(int n2 = blockeds; n2 >= 1; n2--) {
						if(!data.contains("&" + n2)) {
							i1 = n2;
						}
					}
					// full is only computed when there is no duplicate, so a duplicate reports
					// "alreadyblockedcmdgroup" even when every slot is taken.
					full = i1 == 0;
					Cmdx = "&" + i1;
				}
			}
		}
		// A missing group file leaves write true and full false, so text starting with "/" reaches
		// the group test and gets "groupnotexists".
		if(msg1.startsWith("/")) {
			if(!full) {
				if(!write) {
					String msg = Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("alreadyblockedcmdgroup"));
					msg = msg.replace("[Command]", msg1);
					msg = msg.replace("[Group]", arg);
					sender.sendMessage(msg);
					return;
				}
				if(group) {
					// The reply is sent before saving, and a failed save is only printed.
					data.set(Cmdx, Cmd);
					String msg = Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockcmdgroup"));
					msg = msg.replace("[Command]", msg1);
					msg = msg.replace("[Group]", arg);
					sender.sendMessage(msg);
					try {
						data.save(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else {
					sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists").replace("[Group]", arg)));
					return;
				}
			}
			else {
				sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("maxblocksreached")));
				return;
			}
		}
		else {
			sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("onlyblockcmds")));
			return;
		}
	}
	else {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("blockmax")));
	}
}	
/**
 * Removes the command msg1 from group arg by finding its slot among "&1" to "&<blockeds>" and
 * clearing that key. The group file must already exist; the reply names the command exactly as
 * typed.
 */
public void unblockCMD(CommandSender sender, String Zocer, String arg, int blockeds, String msg1) {
	File file = groupFile(arg);
	if(file == null || !file.exists()) {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists")).replace("[Group]", arg));
		return;
	}
	YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
	int f=0;
	boolean Value = false;
	// Matching ignores case; when the text sits in several slots, f ends at the lowest one, so one
	// call removes one copy.
	for(int h=blockeds; h >= 1; h--) {
		if(data.contains("&" + h) && data.getString("&" + h).equalsIgnoreCase(msg1)) {
			f=h;
			Value = true;
		}
	}
	String Cmd1 = "&" + f;
	if(Value) {
		// The top-level key equal to "&<f>" in any case is cleared and the file saved right away.
		Set<String> set = data.getKeys(false);
		for(String name : set) {
			if(name.equalsIgnoreCase(Cmd1)) {
				data.set(name, null);
				try {
					data.save(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		String msg = Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("unblockcmdgroup"));
		msg = msg.replace("[Command]", msg1);
		msg = msg.replace("[Group]", arg);
		sender.sendMessage(msg);
	}
	else {
		String msg = Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("cmdneverblockedgroup"));
		msg = msg.replace("[Command]", msg1);
		msg = msg.replace("[Group]", arg);
		sender.sendMessage(msg);
	}
	if(!file.exists()) {
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// The file is written once more on every path past the existence check, even when nothing
	// changed.
	try {
		data.save(file);
	} catch (IOException e) {
		e.printStackTrace();
	}
}
/**
 * Registers a new group in the lowest free index slot and writes its file with a "name&<slot>"
 * key. A name rejected by groupFile gets the usage message, and a maxgroups of 0 gets "groupmax".
 */
public void groupCreate(CommandSender sender, String Zocer, String msg) {
	File files = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
	YamlConfiguration datas = YamlConfiguration.loadConfiguration(files);
	File file = groupFile(msg);
	if(file == null) {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("usage")));
		return;
	}
	YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
	String Group;
	boolean newGroup = true;
	int maxgroups = plugin.options.getInt("maxgroups");
	int x = 0;
	if(maxgroups != 0) {
		// x ends up as the lowest free group slot, 0 if none is free
		for(int n=maxgroups; n >= 1; n--) {
			if(datas.contains("&" + n)) {
				Group = datas.getString("&" + n);
				// Names compare without case against the index, so with "&1"=a, creating "A" gives
				// "groupalreadyexists", while creating "b" with "&2" free stores "&2"=b and
				// "name&2: b".
				if(Group.equalsIgnoreCase(msg)) {
					newGroup = false;
				}
			}
			else {
				x=n;
			}
		}
		if(newGroup) {
			if(x == 0) {
				sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("maxgroupsreached")));
			}
			else {
				// A group file that exists but is not in the index is loaded as it is, so it keeps
				// its contents and only gains the name key.
				if(!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				datas.set("&" + x, msg);
				data.set("name&" + x, msg);
				try {
					data.save(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupcreate")).replace("[Group]", msg));
			}
		}
		else {
			sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupalreadyexists")).replace("[Group]", msg));
		}
		// The index is written back on every outcome in this branch, including the full and
		// duplicate cases.
		try {
			datas.save(files);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	else {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupmax")));
	}
}
/**
 * Deletes the group named msg by removing its file and its index entry; blockeds is the number of
 * index slots searched (maxgroups from the caller). Only the index decides whether the group
 * exists, so a group file with no index entry is reported as missing and left in place.
 */
public void groupDelete(CommandSender sender, String Zocer, String msg, int blockeds) {
	File files = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
	YamlConfiguration datas = YamlConfiguration.loadConfiguration(files);
	File file = groupFile(msg);
	if(file == null) {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists")).replace("[Group]", msg));
		return;
	}
	String Group;
	boolean Exists = false;
	int f = 0;
	// f ends at the lowest slot whose name matches without case.
	for(int h=blockeds; h >= 1; h--) {
		if(datas.contains("&" + h)) {
			Group = datas.getString("&" + h);
			if(Group.equalsIgnoreCase(msg)) {
				Exists = true;
				f=h;
			}
		}
	}
	if(Exists) {
		// The group file is deleted before the index entry is cleared, and the result of delete is
		// not checked.
		file.delete();
		Set<String> set = datas.getKeys(false);
		for(String name : set) {
			if(name.equalsIgnoreCase("&" + f)) {
				datas.set(name, null);
				sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupdelete")).replace("[Group]", msg));
				break;
			}
		}
	}
	else {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists")).replace("[Group]", msg));
		return;
	}
	try {
		datas.save(files);
	} catch (IOException e) {
		e.printStackTrace();
	}
}
/**
 * Adds the online player target to group arg as "user&<slot>.<name>" in the lowest free member
 * slot, up to maxplayerspergroup. A limit of 0 and a group with no free slot both give
 * "maxplayersreached". A missing file gives "groupnotexists".
 */
public void groupAdd(CommandSender sender, String Zocer, Player target, String arg) {
	File file = groupFile(arg);
	if(file == null) {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists")).replace("[Group]", arg));
		return;
	}
	YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
	int blockeds = plugin.options.getInt("maxplayerspergroup");
	int i1 = 0;
	boolean canAdd = false;
	boolean inGroup = false, alreadyInGroup = false;
	if(blockeds != 0) {
		if(file.exists()) {
			// For each free slot, i1 takes that slot and every slot is rescanned for the target,
			// so i1 ends as the lowest free slot. With a limit of 2, "user&1.Alex" set and target
			// Alex, slot 2 is free, Alex is found and "playeralreadyingroup" is sent.
			for(int n=blockeds; n >= 1; n--) {
				if(!data.contains("user&" + n)) {
					i1 = n;
					int h=blockeds;
					for(; h >= 1; h--) {
						if(data.contains("user&" + h + "." + target.getName())) {
							inGroup = true;
						}
					}
					if(!inGroup) {
						canAdd = true;
					}
					else {
						alreadyInGroup = true;
					}
				}
			}
			// Membership is only checked while a free slot exists, so when every slot is taken the
			// reply is "maxplayersreached" even for a player already in the group.
			if(!alreadyInGroup) {
				if(canAdd) {
					data.set("user&" + i1 + "." + target.getName(), target.getName());
					try {
						data.save(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
					for(int h=blockeds; h >= 1; h--) {
						if(data.contains("user&" + h + "." + target.getName())) {
							canAdd = true;
						}
					}
					sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("addedtogroup")).replace("[Player]", target.getName()).replace("[Group]", arg));
					return;
				}
				else {
					sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("maxplayersreached")));
					return;
				}
			}
			else {
				sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playeralreadyingroup")).replace("[Player]", target.getName()).replace("[Group]", arg));
				return;
			}
		}
		else {
			sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists")).replace("[Group]", arg));
			return;
		}
	}
	else {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("maxplayersreached")));
	}
}
/**
 * Takes target out of group arg by clearing the whole "user&<slot>" section holding their name,
 * using the lowest such slot. A player who is not a member, or a limit of 0, ends with no reply
 * and no save.
 */
public void groupRemove(CommandSender sender, String Zocer, final Player target, String arg) {
	File file = groupFile(arg);
	if(file == null) {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists")).replace("[Group]", arg));
		return;
	}
	YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
	int blockeds = plugin.options.getInt("maxplayerspergroup");
	int i1 = 0;
	boolean inGroup = false;
	if(file.exists()) {
		for(int n=blockeds; n >= 1; n--) {
			// The lookup uses the player's exact name inside the path, so a differently cased
			// stored name is not found.
			if(data.contains("user&" + n + "." + target.getName())) {
				i1 = n;
				inGroup = true;
			}
		}
		if(inGroup) {
			Set<String> set = data.getKeys(false);
			for(String name : set) {
				if(name.equalsIgnoreCase("user&" + i1)) {
					data.set(name, null);
					sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("removedfromgroup")).replace("[Group]", arg).replace("[Player]", target.getName()));
					break;
				}
			}
			try {
				data.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return;
	}
	else {
		sender.sendMessage(Zocer + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("groupnotexists")).replace("[Group]", arg));
		return;
	}
}
}
