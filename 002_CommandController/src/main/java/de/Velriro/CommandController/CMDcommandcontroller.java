/*
 * Handles the cmdc admin command and its tab completion for players and the console. It turns
 * subcommands into help text, group listings, config reloads and group changes. Each onCommand
 * call re-reads Messages.yml, Options.yml and the two CommandGuard files from the plugin folder,
 * so edits on disk show up in the next reply. Dispatch goes first by argument count and then by
 * keyword: Player senders pass a permission check built from the configured prefix, while other
 * senders take a mirror branch without those checks. Groups.yml under BlockedCMDs/Groups maps
 * index keys such as "&3" to group names, each group has its own <name>.yml, and creating,
 * deleting, blocking, unblocking, adding and removing are handed to Group.
 */
package de.Velriro.CommandController;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Serves as both executor and tab completer for the same command; onCommand builds every reply
 * itself and onTabComplete only reads files, never writes them.
 */
public class CMDcommandcontroller implements CommandExecutor, TabCompleter{
	
	/**
	 * The plugin's description name forms the "plugins/<name>" folder that every path in onCommand
	 * starts from, and its version is shown by the version subcommand.
	 */
	private Mainclass plugin;
	public CMDcommandcontroller(Mainclass plugin) {
		this.plugin = plugin;
		}
public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
	// Paths are relative to the server's working directory, and File collapses the doubled slashes
	// into one separator. loadConfiguration gives an empty configuration for a missing file rather
	// than throwing.
	File messagesFile = new File("plugins//" + plugin.getDescription().getName(), "Messages.yml");
	YamlConfiguration msgs = YamlConfiguration.loadConfiguration(messagesFile);
	File optionsFile = new File("plugins//" + plugin.getDescription().getName(), "Options.yml");
	YamlConfiguration options = YamlConfiguration.loadConfiguration(optionsFile);
	File guardUsersFile = new File("plugins//" + plugin.getDescription().getName() + "//CommandGuard", "IgnoredUsers.yml");
	YamlConfiguration guardusers = YamlConfiguration.loadConfiguration(guardUsersFile);
	File guardCommandsFile = new File("plugins//" + plugin.getDescription().getName() + "//CommandGuard", "TriggerCommands.yml");
	YamlConfiguration guardcommands = YamlConfiguration.loadConfiguration(guardCommandsFile);
		// The "&" colour codes become "§" codes once here, so every reply can prepend the prefix
		// as is. Messages.yml must define "prefix", because getString returns null for a missing
		// key and the replace call would then throw.
		String Zocer = msgs.getString("prefix").replace("&", "§");
		// The permission root is joined to node names with no separator, so a prefix of "cmdc."
		// gives "cmdc.help" while "cmdc" would give "cmdchelp".
		String Perm = options.getString("permissionprefix");
		// [Prefix] is substituted first, and then any "&" codes left in the message text itself
		// are converted.
		String nopermission = msgs.getString("nopermission").replace("[Prefix]", Zocer).replace("&", "§");
		msgs.getString("noplayer").replace("[Prefix]", Zocer).replace("&", "§");
		msgs.getString("playernotonline").replace("[Prefix]", Zocer).replace("&", "§");
		String perm = Perm;
		// Player senders go through the permission-checked branches below; any other sender, such
		// as the console, reaches the unchecked mirror branch further down.
		if(sender instanceof Player) {
			final Player p = (Player)sender;
		// One argument selects a simple subcommand. Three are group create/delete, four or more
		// are per-group actions, and two are group info; no arguments at all end in the usage
		// message.
		if(args.length == 1) {
		if(args[0].equalsIgnoreCase("help")) {
			        if(p.hasPermission(perm + "help")) {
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
			        p.sendMessage(Zocer + "§aIf you find bugs write to PluginAuthor on Bukkit Dev");
			        }else {
						p.sendMessage(nopermission);
						}
		}else {
		// Lists every group name stored in Groups.yml, gated by the groups node.
		if(args[0].equalsIgnoreCase("groups")) {
			if(p.hasPermission(perm + "groups")) {
			// maxgroups from Options.yml sets the highest index checked; if the key is absent
			// getInt gives 0 and nothing is listed.
			final int maxgroups = options.getInt("maxgroups");
			boolean found = false;
			final File files = 	new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
			final YamlConfiguration datas = 	YamlConfiguration.loadConfiguration(files);
			p.sendMessage(Zocer + "§aGroups:");
			// Indices are walked from maxgroups down to 1, so names print highest index first. For
			// example, maxgroups 3 with keys "&1" and "&3" prints the "&3" name and then the "&1"
			// name; a name stored above maxgroups is not shown.
			for(int g = maxgroups; g >= 1; g--) {
				if(datas.contains("&" + g)) {
					found = true;
					p.sendMessage(Zocer + "§6" + datas.getString("&" + g));
				}
			}
			// found stays false when no index in range exists, which also covers a missing
			// Groups.yml.
			if(!found) {
				p.sendMessage(Zocer + "§cNo groups existing");
			}
			}else p.sendMessage(nopermission);
		}else {
		if(args[0].equalsIgnoreCase("version")) {
			if(p.hasPermission(perm + "version")) {
			p.sendMessage(Zocer + "§aYoure using version §6" + plugin.getDescription().getVersion() + " §aof §6" + plugin.getDescription().getName());
			}else p.sendMessage(nopermission);
		}else {
		// "rl" is accepted as a short form of reload, under the same reload node.
		if(args[0].equalsIgnoreCase("reload") || 	args[0].equalsIgnoreCase("rl")) {
			if(p.hasPermission(perm + "reload")) {
				String msg;
				final File files = 	new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
				final YamlConfiguration datas = 	YamlConfiguration.loadConfiguration(files);
			    // Each online player's BlockedCMDs/<player>.yml is read again.
			    for(Player all : Bukkit.getOnlinePlayers()) {
			    	final File fileall = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs", all.getName() + ".yml");
			    	final YamlConfiguration dataall = 	YamlConfiguration.loadConfiguration(fileall);
					  
			    	// A FileNotFoundException is ignored, so a player with no file is skipped
			    	// silently. IO and YAML syntax errors only print a stack trace, and the loop
			    	// goes on with the next player.
			    	try {
			    		dataall.load(fileall);
			    	} catch(FileNotFoundException e) {
                      } catch (IOException e) {
	                     e.printStackTrace();
	                   } catch (InvalidConfigurationException e) {
		                    e.printStackTrace();
	                     }
			    }
				  // Group files are found by scanning the fixed range 1000 down to 1 in
				  // Groups.yml, regardless of maxgroups. Each stored name gives the file
				  // <name>.yml.
				  for(int g = 1000; g >= 1; g--) {
					  if(datas.contains("&" + g)) {
					  msg = datas.getString("&" + g);
					  	final File file = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", msg + ".yml");
					  	final YamlConfiguration data = 	YamlConfiguration.loadConfiguration(file);
						  try {
					  		data.load(file);
					  	} catch(FileNotFoundException e) {
                        } catch (IOException e) {
		                     e.printStackTrace();
		                   } catch (InvalidConfigurationException e) {
			                    e.printStackTrace();
		                     }
					  }
				  }

									// Groups.yml, Messages.yml, Options.yml and the two
									// CommandGuard files are then read in that order. Each has its
									// own try, so one broken file does not stop the rest.
									try {
										datas.load(files);
									} catch(FileNotFoundException e) {
                                    } catch (IOException e) {
						                     e.printStackTrace();
					                   } catch (InvalidConfigurationException e) {
					                	   e.printStackTrace();
				                       }
				try {
					msgs.load(messagesFile);
				} catch(FileNotFoundException e) {
                } catch (IOException e) {
                     e.printStackTrace();
               } catch (InvalidConfigurationException e) {
                    e.printStackTrace();
               }
				try {
					options.load(optionsFile);
				} catch(FileNotFoundException e) {
                } catch (IOException e) {
                     e.printStackTrace();
               } catch (InvalidConfigurationException e) {
                    e.printStackTrace();
               }
				 try {
						guardusers.load(guardUsersFile);
					} catch(FileNotFoundException e) {
	                 } catch (IOException e) {
	                      e.printStackTrace();
	                } catch (InvalidConfigurationException e) {
	                     e.printStackTrace();
	                }
					 try {
							guardcommands.load(guardCommandsFile);
						} catch(FileNotFoundException e) {
		                 } catch (IOException e) {
		                      e.printStackTrace();
		                } catch (InvalidConfigurationException e) {
		                     e.printStackTrace();
		                }
				// The confirmation is sent even when one of the loads above printed an error.
				p.sendMessage(Zocer + "§aReload complete");
			}else {
				p.sendMessage(nopermission);
				}
		}else {
			if(args[0].equalsIgnoreCase("permissions")) {
			        if(p.hasPermission(perm + "permissions")) {
					p.sendMessage(Zocer + "§aPermissions:");
					// Each line is the configured prefix plus a fixed node name. The last entry
					// prints the literal text group.<Grouppermission>.
					p.sendMessage(Zocer + "§a- " + Perm + "block");
					p.sendMessage(Zocer + "§a- " + Perm + "unblock");
					p.sendMessage(Zocer + "§a- " + Perm + "cmdspectator");
					p.sendMessage(Zocer + "§a- " + Perm + "cmdspectator.other");
					p.sendMessage(Zocer + "§a- " + Perm + "help");
					p.sendMessage(Zocer + "§a- " + Perm + "version");
					p.sendMessage(Zocer + "§a- " + Perm + "permissions");
					p.sendMessage(Zocer + "§a- " + Perm + "reload");
					p.sendMessage(Zocer + "§a- " + Perm + "groups");
					p.sendMessage(Zocer + "§a- " + Perm + "group");
					p.sendMessage(Zocer + "§a- " + Perm + "group.create");
					p.sendMessage(Zocer + "§a- " + Perm + "group.delete");
					p.sendMessage(Zocer + "§a- " + Perm + "group.block");
					p.sendMessage(Zocer + "§a- " + Perm + "group.unblock");
					p.sendMessage(Zocer + "§a- " + Perm + "group.add");
					p.sendMessage(Zocer + "§a- " + Perm + "group.remove");
					p.sendMessage(Zocer + "§a- " + Perm + "group.info");
					p.sendMessage(Zocer + "§a- " + Perm + "group.<Grouppermission>");
					 }else {
							p.sendMessage(nopermission);
							}
			}else {
				// "group" with nothing after it only prints the group syntax, gated by the same
				// help node as /cmdc help.
				if(args[0].equalsIgnoreCase("group")) {
					if(p.hasPermission(perm + "help")) {
						p.sendMessage(Zocer + "§a/cmdc group <Create/Delete> <Group>");
				        p.sendMessage(Zocer + "§a/cmdc group <Group> <Add/Remove> <Player>");
				        p.sendMessage(Zocer + "§a/cmdc group <Group> <Block/Unblock> <Command>");
				        p.sendMessage(Zocer + "§a/cmdc group <Group> setpermission <Permission>");
                        p.sendMessage(Zocer + "§a/cmdc group <Group>");
          			}else {
						p.sendMessage(nopermission);
						}
                 }else {
		// Any other single argument gets the configured usage message.
		p.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
			}}}}}}}else {
			// Three arguments form "group <create|delete> <name>": here the action is args[1] and
			// the name is args[2], the reverse of the four-argument form, where args[1] is the
			// group.
			if(args.length == 3) {
				if(args[0].equalsIgnoreCase("group")) {
					// The sender needs the general group node first and then the action-specific
					// node.
					if(p.hasPermission(perm + "group")) {
						final String msg = args[2];
						// blockeds holds maxgroups here, unlike the four-argument branch where it
						// holds maxblockedcommands; it is passed to Group.delete.
						final int blockeds = options.getInt("maxgroups");
						if(args[1].equalsIgnoreCase("create")) {
							   if(p.hasPermission(perm + "group.create")) {
							          Group.create(sender, Zocer, msg);
								   }else{
									   p.sendMessage(nopermission);
									   }
								  }else {
							if(args[1].equalsIgnoreCase("delete")) {
								if(p.hasPermission(perm + "group.delete")) {
									Group.delete(sender, Zocer, msg, blockeds);
								}else{
									p.sendMessage(nopermission);
									}
							}else {
		                       	// Reached when the action word is neither create nor delete.
		                       	p.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
							}}
		                   }else {
						p.sendMessage(nopermission);
						}
		}else {
			// Three arguments whose first word is not group.
			p.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
		}}else {
// Four or more arguments form "group <name> <action> <value...>". In this branch blockeds holds
// maxblockedcommands, which Group.block and Group.unblock receive.
if(args.length >= 4) {
	final int blockeds = options.getInt("maxblockedcommands");
	if(args[0].equalsIgnoreCase("group")) {
		   // Stays 0 and is passed unchanged as the last argument of Group.block.
		   int i1 = 0;
		   // "b" is the short form of block; both need the group.block node.
		   if(args[2].equalsIgnoreCase("block") || args[2].equalsIgnoreCase("b")) {
			   if(p.hasPermission(perm + "group.block")) {
				// joins args[3..] with spaces into the command text
				StringBuilder msg = new StringBuilder();
			    // Every token except the last gets a trailing space and the last gets none; both
			    // inner branches append the same thing. For example, "/cmdc group vip block tp
			    // spawn" gives "tp spawn", and a single token "fly" gives "fly" with no trailing
			    // space.
			    for(int i=3; i<args.length; i++){
			      int d = args.length-1;
                      if(i!=d) {
                      if(i != 3) {
                              msg.append(args[i]).append(" ");
                        }else {
                        msg.append(args[i]).append(" ");
                             }}else {
                            if((d + 1) != 4) {
                            msg.append(args[i]);
			                 }else {
				            msg.append(args[i]);
			                 }}}
			    final String msg1 = msg.toString();
			    // The argument order is sender, prefix, limit, group name, command text and 0.
			    Group.block(sender, Zocer, 	blockeds, args[1], msg1, i1);
			   }else{
				   p.sendMessage(nopermission);
	               	}}else {
			// "u" is the short form of unblock, and the command text is joined exactly as for
			// block.
			if(args[2].equalsIgnoreCase("unblock") || args[2].equalsIgnoreCase("u")){
			   if(p.hasPermission(perm + "group.unblock")) {
                // joins args[3..] with spaces into the command text
                StringBuilder msg = new StringBuilder();
                for(int i=3; i<args.length; i++){
              int d = args.length-1;
                      if(i!=d) {
                          if(i != 3) {
                              msg.append(args[i]).append(" ");
                          }else {
                           msg.append(args[i]).append(" ");
                            }}else {
                             if((d + 1) != 4) {
                            msg.append(args[i]);
			     }else {
				msg.append(args[i]);
			           }}}
						final String msg1 = msg.toString();
				// Group.unblock takes the group name before the limit, the reverse of
				// Group.block's order.
				Group.unblock(sender, Zocer, args[1], blockeds, msg1);
			   }else{
				p.sendMessage(nopermission);
	               	}}else {
// add, remove and setpermission take exactly one value. With more than four arguments, any action
// other than block or unblock ends in "/cmdc help".
if(args.length == 4) {
	if(args[2].equalsIgnoreCase("add")) {
		if(p.hasPermission(perm + "group.add")) {
			// The player is looked up among those online. If none is found, the playernotonline
			// message is sent with [Player] set to the name as typed.
			if(Bukkit.getPlayer(args[3]) != null) {
				final Player target = Bukkit.getPlayer(args[3]);
				// Group.add receives the resolved Player object rather than the typed text.
				Group.add(sender, Zocer, target, args[1]);
			}else {
				p.sendMessage(msgs.getString("playernotonline").replace("[Player]", args[3]).replace("[Prefix]", Zocer).replace("&", "§"));
			}
		}else {
			p.sendMessage(nopermission);
		}}else {
if(args[2].equalsIgnoreCase("remove")) {
	if(p.hasPermission(perm + "group.remove")) {
		if(Bukkit.getPlayer(args[3]) != null) {
			final Player target = Bukkit.getPlayer(args[3]);
			Group.remove(sender, Zocer, target, args[1]);
		}else {
			p.sendMessage(msgs.getString("playernotonline").replace("[Player]", args[3]).replace("[Prefix]", Zocer).replace("&", "§"));
		}
	}else {
		p.sendMessage(nopermission);
	}
}else {
	if(args[2].equalsIgnoreCase("setpermission")) {
		if(p.hasPermission(perm + "group.setpermission")) {
			// The file name comes straight from args[1] as typed, not from the spelling stored in
			// Groups.yml.
			final File file = 	new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", args[1] + ".yml");
			final YamlConfiguration data = 	YamlConfiguration.loadConfiguration(file);
			// The group file must already exist and must resolve inside the Groups folder, so a
			// name such as "../Options" that points elsewhere is reported as a missing group
			// instead of being written.
			if(file.exists() && isInsideFolder(new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups"), file)) {
			// The full node is stored, and any earlier value is overwritten. For example, prefix
			// "cmdc." with "vip" stores "cmdc.vip".
			data.set("permission", options.getString("permissionprefix") + args[3]);
			try {
				// A failed save only prints a stack trace; the confirmation below is still sent.
				data.save(file);
			} catch(IOException e) {
				e.printStackTrace();
			}
			// perm holds the same prefix that was just stored, so the node shown matches the file.
			p.sendMessage(Zocer + "§aYou set the permission of group §6" + args[1] + " §ato §6" + perm + args[3]);
		}else {
			// [Group] is replaced after the "&" conversion, so an "&" typed in the group name
			// stays literal here.
			p.sendMessage(msgs.getString("groupnotexists").replace("[Prefix]", Zocer).replace("&", "§").replace("[Group]", args[1]));
		}
		}else {
			p.sendMessage(nopermission);
		}
	}else {
// Four arguments with an action word this branch does not know.
p.sendMessage(Zocer + "§c/cmdc help");
	}
}}}else {
// More than four arguments with an action other than block or unblock.
p.sendMessage(Zocer + "§c/cmdc help");
}}}}}else {
			// Two arguments form "group <name>", which prints that group's details under the
			// group.info node.
			if(args.length == 2) {
				if(args[0].equalsIgnoreCase("group")) {
					if(p.hasPermission(Perm + "group.info")) {
						final File files = 	new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
						final YamlConfiguration datas = 	YamlConfiguration.loadConfiguration(files);
						boolean Exists = false;
						int f = 0;
						// The scan runs from 1000 to 1 without stopping, so if the name appears
						// under several indices (ignoring case), f ends on the lowest one. For
						// example, "VIP" at &7 and "vip" at &2 give f = 2.
						for(int h = 1000; h >= 1; h--) {
							if(datas.contains("&" + h)) {
								final String Group = datas.getString("&" + h);
									if(Group.equalsIgnoreCase(args[1])) {
										Exists = true;
										f = h;
									}
							}
						}
						if(Exists) {
							// The details file is opened with args[1] as typed, while the match
							// above ignored case.
							final File file = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", args[1] + ".yml");
							final YamlConfiguration data = 	YamlConfiguration.loadConfiguration(file);
							p.sendMessage(Zocer + "§aInformations of group §6" + args[1] + "§a:");
							// The name is stored under "name&<index>" using the index from
							// Groups.yml, so this lookup depends on f.
							if(data.contains("name&" + f)) {
								p.sendMessage("§aName: §6" + data.getString("name&" + f));
							}
							if(data.contains("permission")) {
								p.sendMessage("§aPermission: §6" + data.getString("permission"));
							}
							boolean hasUsers = false;
							boolean hasCommands = false;
							// Users are read from "user&1" through "user&200" and commands from
							// "command&1" through "command&200". Gaps are skipped, entries above
							// 200 are not shown, and these lines carry no prefix.
							for(int h = 1; h <= 200; h++) {
								if(data.contains("user&" + h)) {
									p.sendMessage("§aPlayer " + h + ": §6" + data.getString("user&" + h));
									hasUsers = true;
								} 
							}
							if(!hasUsers) {
								p.sendMessage("§cNo specific added users");
							}
							for(int h = 1; h <= 200; h++) {
								if(data.contains("command&" + h)) {
									p.sendMessage("§aCommand " + h + ": §6" + data.getString("command&" + h));
									hasCommands = true;
								}
							}
							if(!hasCommands) {
								p.sendMessage("§cNo added commands");
							}
						}else { 
							// Unlike the setpermission reply, [Group] is replaced before the "&"
							// conversion, so an "&" in the typed name becomes a colour code.
							p.sendMessage(msgs.getString("groupnotexists").replace("[Group]", args[1]).replace("[Prefix]", Zocer).replace("&", "§"));
						}
					}else {
						p.sendMessage(nopermission);
					}
				}else {
			        p.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
		}
	}else {
		// Reached only with no arguments, since every other count is handled above.
		p.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
	}}}}}else {
	// Non-player senders get the same dispatch with every permission check left out.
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
			        sender.sendMessage(Zocer + "§aNo negative notes");
			        sender.sendMessage(Zocer + "§aIf you find bugs write to PluginAuthor on Bukkit Dev");
			        
		}else {
		// Lists the groups the same way as the player branch: from maxgroups down to 1.
		if(args[0].equalsIgnoreCase("groups")) {
			final int maxgroups = options.getInt("maxgroups");
			boolean found = false;
			final File files = 	new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
			final YamlConfiguration datas = 	YamlConfiguration.loadConfiguration(files);
			sender.sendMessage(Zocer + "§aGroups:");
			for(int g = maxgroups; g >= 1; g--) {
				if(datas.contains("&" + g)) {
					found = true;
					sender.sendMessage(Zocer + "§6" + datas.getString("&" + g));
				}
			}
			if(!found) {
				sender.sendMessage(Zocer + "§cNo groups existing");
			}
		}else {
		if(args[0].equalsIgnoreCase("version")) {
			sender.sendMessage(Zocer + "§aYoure using version §6" + plugin.getDescription().getVersion() + " §aof §6" + plugin.getDescription().getName());
		}else {
		// Reloads the same files in the same order as the player branch, with the same error
		// handling.
		if(args[0].equalsIgnoreCase("reload") || 	args[0].equalsIgnoreCase("rl")) {
				String msg;
				final File files = 	new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
				final YamlConfiguration datas = 	YamlConfiguration.loadConfiguration(files);
			    for(Player all : Bukkit.getOnlinePlayers()) {
			    	final File fileall = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs", all.getName() + ".yml");
			    	final YamlConfiguration dataall = 	YamlConfiguration.loadConfiguration(fileall);
					  
			    	try {
			    		dataall.load(fileall);
			    	} catch(FileNotFoundException e) {
                      } catch (IOException e) {
	                     e.printStackTrace();
	                   } catch (InvalidConfigurationException e) {
		                    e.printStackTrace();
	                     }
			    }
				  // The group scan again uses the fixed 1000..1 range.
				  for(int g = 1000; g >= 1; g--) {
					  if(datas.contains("&" + g)) {
					  msg = datas.getString("&" + g);
					  	final File file = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", msg + ".yml");
					  	final YamlConfiguration data = 	YamlConfiguration.loadConfiguration(file);
						  try {
					  		data.load(file);
					  	} catch(FileNotFoundException e) {
                        } catch (IOException e) {
		                     e.printStackTrace();
		                   } catch (InvalidConfigurationException e) {
			                    e.printStackTrace();
		                     }
					  }
				  }

									try {
										datas.load(files);
									} catch(FileNotFoundException e) {
                                    } catch (IOException e) {
						                     e.printStackTrace();
					                   } catch (InvalidConfigurationException e) {
					                	   e.printStackTrace();
				                       }
				try {
					msgs.load(messagesFile);
				} catch(FileNotFoundException e) {
                } catch (IOException e) {
                     e.printStackTrace();
               } catch (InvalidConfigurationException e) {
                    e.printStackTrace();
               }
				try {
					options.load(optionsFile);
				} catch(FileNotFoundException e) {
                } catch (IOException e) {
                     e.printStackTrace();
               } catch (InvalidConfigurationException e) {
                    e.printStackTrace();
               }
				 try {
						guardusers.load(guardUsersFile);
					} catch(FileNotFoundException e) {
	                 } catch (IOException e) {
	                      e.printStackTrace();
	                } catch (InvalidConfigurationException e) {
	                     e.printStackTrace();
	                }
					 try {
							guardcommands.load(guardCommandsFile);
						} catch(FileNotFoundException e) {
		                 } catch (IOException e) {
		                      e.printStackTrace();
		                } catch (InvalidConfigurationException e) {
		                     e.printStackTrace();
		                }
				sender.sendMessage(Zocer + "§aReload complete");
		}else {
			// Prints the same node list as the player branch.
			if(args[0].equalsIgnoreCase("permissions")) {
					sender.sendMessage(Zocer + "§aPermissions:");
					sender.sendMessage(Zocer + "§a- " + Perm + "block");
					sender.sendMessage(Zocer + "§a- " + Perm + "unblock");
					sender.sendMessage(Zocer + "§a- " + Perm + "cmdspectator");
					sender.sendMessage(Zocer + "§a- " + Perm + "cmdspectator.other");
					sender.sendMessage(Zocer + "§a- " + Perm + "help");
					sender.sendMessage(Zocer + "§a- " + Perm + "version");
					sender.sendMessage(Zocer + "§a- " + Perm + "permissions");
					sender.sendMessage(Zocer + "§a- " + Perm + "reload");
					sender.sendMessage(Zocer + "§a- " + Perm + "groups");
					sender.sendMessage(Zocer + "§a- " + Perm + "group");
					sender.sendMessage(Zocer + "§a- " + Perm + "group.create");
					sender.sendMessage(Zocer + "§a- " + Perm + "group.delete");
					sender.sendMessage(Zocer + "§a- " + Perm + "group.block");
					sender.sendMessage(Zocer + "§a- " + Perm + "group.unblock");
					sender.sendMessage(Zocer + "§a- " + Perm + "group.add");
					sender.sendMessage(Zocer + "§a- " + Perm + "group.remove");
					sender.sendMessage(Zocer + "§a- " + Perm + "group.info");
					sender.sendMessage(Zocer + "§a- " + Perm + "group.<Grouppermission>");
					 }else {
				// Prints the group syntax; the console needs no help node.
				if(args[0].equalsIgnoreCase("group")) {
					sender.sendMessage(Zocer + "§a/cmdc group <Create/Delete> <Group>");
					sender.sendMessage(Zocer + "§a/cmdc group <Group> <Add/Remove> <Player>");
					sender.sendMessage(Zocer + "§a/cmdc group <Group> <Block/Unblock> <Command>");
					sender.sendMessage(Zocer + "§a/cmdc group <Group> setpermission <Permission>");
					sender.sendMessage(Zocer + "§a/cmdc group <Group>");
				}else {
					sender.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
				}
			}}}}}}else {
// Console form of "group <create|delete> <name>", with blockeds again holding maxgroups.
if(args.length == 3) {
	if(args[0].equalsIgnoreCase("group")) {
		final String msg = args[2];
		final int blockeds = options.getInt("maxgroups");
		if(args[1].equalsIgnoreCase("create")) {
			   Group.create(sender, Zocer, msg);
		}else {
			if(args[1].equalsIgnoreCase("delete")) {
				Group.delete(sender, Zocer, msg, blockeds);
			}else {
				sender.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
				}}
		}else {
			sender.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
		}}else {
// Console form of the per-group actions; blockeds holds maxblockedcommands as in the player
// branch.
if(args.length >= 4) {
	final int blockeds = options.getInt("maxblockedcommands");
	if(args[0].equalsIgnoreCase("group")) {
		   int i1 = 0;
		   if(args[2].equalsIgnoreCase("block") || args[2].equalsIgnoreCase("b")) {
				// joins args[3..] with spaces into the command text
				StringBuilder msg = new StringBuilder();
			    // Same join as the player branch: "block tp spawn" yields "tp spawn".
			    for(int i=3; i<args.length; i++){
			      int d = args.length-1;
                      if(i!=d) {
                      if(i != 3) {
                              msg.append(args[i]).append(" ");
                        }else {
                        msg.append(args[i]).append(" ");
                             }}else {
                            if((d + 1) != 4) {
                            msg.append(args[i]);
			                 }else {
				            msg.append(args[i]);
			                 }}}
			    final String msg1 = msg.toString();
			    Group.block(sender, Zocer, 	blockeds, args[1], msg1, i1);
			   }else{
			if(args[2].equalsIgnoreCase("unblock") || args[2].equalsIgnoreCase("u")){
                // joins args[3..] with spaces into the command text
                StringBuilder msg = new StringBuilder();
                for(int i=3; i<args.length; i++){
              int d = args.length-1;
                      if(i!=d) {
                          if(i != 3) {
                              msg.append(args[i]).append(" ");
                          }else {
                           msg.append(args[i]).append(" ");
                            }}else {
                             if((d + 1) != 4) {
                            msg.append(args[i]);
			     }else {
				msg.append(args[i]);
			           }}}
						final String msg1 = msg.toString();
				Group.unblock(sender, Zocer, args[1], blockeds, msg1);
			  }else {
// As in the player branch, only exactly four arguments reach add, remove and setpermission.
if(args.length == 4) {
	if(args[2].equalsIgnoreCase("add")) {
			if(Bukkit.getPlayer(args[3]) != null) {
				final Player target = Bukkit.getPlayer(args[3]);
				Group.add(sender, Zocer, target, args[1]);
			}else {
				sender.sendMessage(msgs.getString("playernotonline").replace("[Player]", args[3]).replace("[Prefix]", Zocer).replace("&", "§"));
			}
	}else {
if(args[2].equalsIgnoreCase("remove")) {
		if(Bukkit.getPlayer(args[3]) != null) {
			final Player target = Bukkit.getPlayer(args[3]);
			Group.remove(sender, Zocer, target, args[1]);
		}else {
			sender.sendMessage(msgs.getString("playernotonline").replace("[Player]", args[3]).replace("[Prefix]", Zocer).replace("&", "§"));
		}
}else {
	if(args[2].equalsIgnoreCase("setpermission")) {
			final File file = 	new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", args[1] + ".yml");
			final YamlConfiguration data = 	YamlConfiguration.loadConfiguration(file);
			// The same existence and containment test as the player branch decides whether the
			// group file is written.
			if(file.exists() && isInsideFolder(new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups"), file)) {
			data.set("permission", options.getString("permissionprefix") + args[3]);
			try {
				data.save(file);
			} catch(IOException e) {
				e.printStackTrace();
			}
			// perm equals the stored prefix, so the reply shows the node just saved.
			sender.sendMessage(Zocer + "§aYou set the permission of group §6" + args[1] + " §ato §6" + perm + args[3]);
		}else {
			sender.sendMessage(msgs.getString("groupnotexists").replace("[Prefix]", Zocer).replace("&", "§").replace("[Group]", args[1]));
		}
	}else {
sender.sendMessage(Zocer + "§c/cmdc help");
	}
}}}else {
sender.sendMessage(Zocer + "§c/cmdc help");
}}}}}else {
			// Console form of the group info display; the same lowest-index rule sets f.
			if(args.length == 2) {
				if(args[0].equalsIgnoreCase("group")) {
						final File files = 	new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
						final YamlConfiguration datas = 	YamlConfiguration.loadConfiguration(files);
						boolean Exists = false;
						int f = 0;
						// The scan runs from 1000 down to 1 and keeps the last match, which is the
						// lowest index.
						for(int h = 1000; h >= 1; h--) {
							if(datas.contains("&" + h)) {
								final String Group = datas.getString("&" + h);
									if(Group.equalsIgnoreCase(args[1])) {
										Exists = true;
										f = h;
									}
							}
						}
						if(Exists) {
							final File file = new File("plugins//" + plugin.getDescription().getName() + "//BlockedCMDs//Groups", args[1] + ".yml");
							final YamlConfiguration data = 	YamlConfiguration.loadConfiguration(file);
							sender.sendMessage(Zocer + "§aInformations of group §6" + args[1] + "§a:");
							if(data.contains("name&" + f)) {
								sender.sendMessage("§aName: §6" + data.getString("name&" + f));
							}
							if(data.contains("permission")) {
								sender.sendMessage("§aPermission: §6" + data.getString("permission"));
							}
							boolean hasUsers = false;
							boolean hasCommands = false;
							for(int h = 1; h <= 200; h++) {
								if(data.contains("user&" + h)) {
									sender.sendMessage("§aPlayer " + h + ": §6" + data.getString("user&" + h));
									hasUsers = true;
								} 
							}
							if(!hasUsers) {
								sender.sendMessage("§cNo specific added users");
							}
							// Commands are shown from "command&1" to "command&200" only.
							for(int h = 1; h <= 200; h++) {
								if(data.contains("command&" + h)) {
									sender.sendMessage("§aCommand " + h + ": §6" + data.getString("command&" + h));
									hasCommands = true;
								}
							}
							if(!hasCommands) {
								sender.sendMessage("§cNo added commands");
							}
						}else { 
							sender.sendMessage(msgs.getString("groupnotexists").replace("[Group]", args[1]).replace("[Prefix]", Zocer).replace("&", "§"));
						}
				}else {
					sender.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
			}
		}else {
			sender.sendMessage(msgs.getString("usage").replace("[Prefix]", Zocer).replace("&", "§"));
		}}}}}
		// Returning true on every path means Bukkit never falls back to the usage text from
		// plugin.yml; all feedback comes from the messages above.
		return true;	
		
}
/**
 * Canonical paths resolve ".." segments and symbolic links before the prefix test. The separator
 * appended to the folder path keeps a sibling such as "Groups2/x.yml" from matching "Groups". An
 * IOException counts as outside.
 */
private static boolean isInsideFolder(File folder, File file) {
	try {
		String folderPath = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	} catch (IOException e) {
		return false;
	}
}
/**
 * Re-reads Groups.yml and Options.yml on every completion request and locates them through static
 * members of Mainclass rather than the plugin field.
 */
public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
	File files = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
	YamlConfiguration datas = YamlConfiguration.loadConfiguration(files);
	final File file = new File("plugins//" + Mainclass.Pluginname, "Options.yml");
	final YamlConfiguration options = 	YamlConfiguration.loadConfiguration(file);
	// maxblockedcommands is used here as the highest Groups.yml index scanned when collecting
	// group names.
	final int blockeds = options.getInt("maxblockedcommands");
    // Only the labels cmdcontroller and cmdc get suggestions.
    if(label.equalsIgnoreCase("cmdcontroller") || label.equalsIgnoreCase("cmdc")) {
        ArrayList<String> tab = new ArrayList<String>();
        List<String> tabList = Lists.newArrayList();
        if(args.length == 0) {
            if(sender.hasPermission(options.getString("permissionprefix") + "canAccess")) {
                tab.add("help");
                tab.add("version");
                tab.add("permissions");
                tab.add("reload");
                tab.add("group");
                tab.add("groups");
            }
        } else if(args.length == 1) {
		// Subcommand names are offered only to holders of the prefix plus "canAccess" node.
		if(sender.hasPermission(options.getString("permissionprefix") + "canAccess")) {
                tab.add("help");
                tab.add("version");
                tab.add("permissions");
                tab.add("reload");
                tab.add("group");
                tab.add("groups");
            }
            // Keeps the entries that start with the typed text, ignoring case. For example, "re"
            // keeps "reload", and empty text keeps all six.
            for(String list : tab) {
                if(list.toLowerCase().startsWith(args[0].toLowerCase())) tabList.add(list);
            }
        	return tabList;
        	} else if(args.length == 2) {
        	// After "group", the second word can be create or delete, each behind its own node, or
        	// an existing group name behind group.info. Names are collected highest index first.
        	if(args[0].equalsIgnoreCase("group")) {
				
				if(sender.hasPermission(options.getString("permissionprefix") + "group.create")) {
					tab.add("create");
				}
				if(sender.hasPermission(options.getString("permissionprefix") + "group.delete")) {
					tab.add("delete");
				}
				if(sender.hasPermission(options.getString("permissionprefix") + "group.info")) {
					for(int n=blockeds; n >= 1; n--){
						if(datas.contains("&" + n)) {
							tab.add(datas.getString("&" + n));
						}}
				}
            for(String list : tab) {
                if(list.toLowerCase().startsWith(args[1].toLowerCase())) tabList.add(list);
            }
        	return tabList;
        	}} else if(args.length == 3) {
        	
        	// found is set only when args[1] equals a stored group name, ignoring case, and the
        	// scan stops at the first match.
        	if(args[0].equalsIgnoreCase("group")) {
        	boolean found = false;
				for(int n=blockeds; n >= 1; n--){
					if(datas.contains("&" + n)) {
						if(args[1].equalsIgnoreCase(datas.getString("&" + n))) {
							found = true;
							break;
						}
					}
				}
        	// For an existing group, each action word is offered only to holders of its node; the
        	// short forms b and u are never suggested.
        	if(found) {
        		if(sender.hasPermission(options.getString("permissionprefix") + "group.add")) {
        			tab.add("add");
        		}
        		if(sender.hasPermission(options.getString("permissionprefix") + "group.remove")) {
        			tab.add("remove");
        		}
        		if(sender.hasPermission(options.getString("permissionprefix") + "group.block")) {
        			tab.add("block");
        		}
        		if(sender.hasPermission(options.getString("permissionprefix") + "group.unblock")) {
        			tab.add("unblock");
        		}
        		if(sender.hasPermission(options.getString("permissionprefix") + "group.setpermission")) {
        			tab.add("setpermission");
        		}
        		
	 for(String list : tab) {
            if(list.toLowerCase().startsWith(args[2].toLowerCase())) tabList.add(list);
        }
        	return tabList;
           }else {
           	// For "group delete", the third word completes to existing group names when the sender
           	// holds group.delete; otherwise an empty list is returned.
           	if(args[1].equalsIgnoreCase("delete") && sender.hasPermission(options.getString("permissionprefix") + "group.delete")) {
           		for(int n=blockeds; n >= 1; n--){
					if(datas.contains("&" + n)) {
						tab.add(datas.getString("&" + n));
					}}
				 for(String list : tab) {
            if(list.toLowerCase().startsWith(args[2].toLowerCase())) tabList.add(list);
        }
        	return tabList;
           	}
           	return tabList;
           }
        }
        	}else if(args.length == 4) {
        	// A fourth word is suggested only after add or remove on an existing group.
        	if(args[0].equalsIgnoreCase("group")) {
				boolean found = false;
				for(int n=blockeds; n >= 1; n--){
					if(datas.contains("&" + n)) {
						if(args[1].equalsIgnoreCase(datas.getString("&" + n))) {
							found = true;
							break;
						}
					}
				}
        	if(found) {
        	if(args[2].equalsIgnoreCase("add")) {
           		// A player sender sees only names of players it can see, so hidden players are not
           		// suggested; the console gets every online player.
           		for(Player all : Bukkit.getOnlinePlayers()){
           			if (sender instanceof Player) {
					Player p = (Player) sender;
					if (p.canSee(all)) {
					tab.add(all.getName());
					}
					}else {
					tab.add(all.getName());
					}						
                    }
            
	 for(String list : tab) {
            if(list.toLowerCase().startsWith(args[3].toLowerCase())) tabList.add(list);
        }
        	return tabList;
           }else {
           	if(args[2].equalsIgnoreCase("remove")) {
           		for(Player all : Bukkit.getOnlinePlayers()){
					if (sender instanceof Player) {
					Player p = (Player) sender;
					if (p.canSee(all)) {
					tab.add(all.getName());
					}
					}else {
					tab.add(all.getName());
					}
					}
				for(String list : tab) {
            		if(list.toLowerCase().startsWith(args[3].toLowerCase())) tabList.add(list);}
        		return tabList;
           		}
        
        	}
        	}
        }
        }
        // Any combination not matched above returns the empty list, so no suggestions appear.
        return tabList;
    }
    // Any label other than cmdcontroller or cmdc returns null instead of a list.
    return null;
}
}
