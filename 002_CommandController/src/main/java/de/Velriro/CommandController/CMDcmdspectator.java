/*
 * Toggles whether a player is in the plugin's cmdspectator collection and reports the change to
 * both that player and the issuer. Players need the base spectator node for themselves, plus the
 * spectator.other node to toggle someone else, and they cannot name themselves. Other senders can
 * only toggle a named player and face no permission check. Messages and options are reloaded from
 * YAML on each call, and tab completion suggests visible online player names for the single
 * argument.
 */
package de.Velriro.CommandController;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CMDcmdspectator implements CommandExecutor, TabCompleter {
	/**
	 * Owning plugin; it holds the cmdspectator collection this handler adds to and removes from,
	 * and supplies the folder name.
	 */
	private Mainclass plugin;

	public CMDcmdspectator(Mainclass plugin) {
		this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		File messagesFile = new File("plugins//" + plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(messagesFile);
		File optionsFile = new File("plugins//" + plugin.getDescription().getName(), "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(optionsFile);
		File ignoredUsersFile = new File("plugins//" + plugin.getDescription().getName() + "//CommandGuard", "IgnoredUsers.yml");
		YamlConfiguration ignoredUsers = YamlConfiguration.loadConfiguration(ignoredUsersFile);
		File triggerCommandsFile = new File("plugins//" + plugin.getDescription().getName() + "//CommandGuard", "TriggerCommands.yml");
		YamlConfiguration triggerCommands = YamlConfiguration.loadConfiguration(triggerCommandsFile);

		// Colour-code and [Prefix] handling match the block command: '&' becomes '§', and each key
		// read must exist in Messages.yml.
		String Zocer = msgs.getString("prefix").replace("&", "§");
		String perm = options.getString("permissionprefix").replace("&", "§");
		String nopermission = msgs.getString("nopermission").replace("[Prefix]", Zocer).replace("&", "§");
		String noplayer = msgs.getString("noplayer").replace("[Prefix]", Zocer).replace("&", "§");
		String playernotonline = msgs.getString("playernotonline").replace("[Prefix]", Zocer).replace("&",
				"§");
		if (sender instanceof Player) {
			Player p = (Player) sender;
			if (p.hasPermission(perm + "spectator")) {
				// With no arguments the sender toggles themselves: membership is checked, then
				// removed or added, so each call flips the state.
				if (args.length == 0) {
					if (this.plugin.cmdspectator.contains(p)) {
						this.plugin.cmdspectator.remove(p);
						p.sendMessage(msgs.getString("nolongercmds").replace("[Prefix]", Zocer).replace("&",
								"§"));
					} else {
						this.plugin.cmdspectator.add(p);
						p.sendMessage(msgs.getString("nowcmds").replace("[Prefix]", Zocer).replace("&", "§"));
					}
				} else if (args.length == 1) {
					// Toggling another player needs the extra ".other" node on top of the base
					// node already checked.
					if (p.hasPermission(perm + "spectator.other")) {
						Player target = Bukkit.getPlayer(args[0]);
						if (target != null) {
							// Naming yourself is rejected with leaveyourname; the no-argument form
							// is how a player toggles themselves.
							if (target.getName() != p.getName()) {
								// Both sides are told: the target gets their own state message and
								// the issuer gets a [Player]-filled confirmation.
								if (this.plugin.cmdspectator.contains(target)) {
									this.plugin.cmdspectator.remove(target);
									target.sendMessage(msgs.getString("nolongercmds").replace("[Prefix]", Zocer)
											.replace("&", "§"));

									p.sendMessage(msgs.getString("playerisnotcmds")
											.replace("[Player]", target.getName()).replace("[Prefix]", Zocer).replace("&",
													"§"));
								} else {
									this.plugin.cmdspectator.add(target);
									target.sendMessage(
											msgs.getString("nowcmds").replace("[Prefix]", Zocer).replace("&", "§"));

									p.sendMessage(msgs.getString("playeriscmds")
											.replace("[Player]", target.getName()).replace("[Prefix]", Zocer).replace("&",
													"§"));
								}
							} else {
								p.sendMessage(msgs.getString("leaveyourname").replace("[Prefix]", Zocer)
										.replace("&", "§"));
							}
						} else {
							playernotonline = playernotonline.replace("[Player]", args[0]);
							p.sendMessage(playernotonline);
						}
					} else {
						p.sendMessage(nopermission);
					}
				} else {
					// Two or more arguments get the usage message.
					p.sendMessage(
							msgs.getString("cmdspectatorusage").replace("[Prefix]", Zocer).replace("&", "§"));
				}
			} else {
				p.sendMessage(nopermission);
			}
		} else if (args.length == 1) {
			Player target = Bukkit.getPlayer(args[0]);
			if (target != null) {
				if (this.plugin.cmdspectator.contains(target)) {
					this.plugin.cmdspectator.remove(target);
					target.sendMessage(
							msgs.getString("nolongercmds").replace("[Prefix]", Zocer).replace("&", "§"));

					sender.sendMessage(msgs.getString("playerisnotcmds").replace("[Player]", target.getName())
							.replace("[Prefix]", Zocer).replace("&", "§"));
				} else {
					this.plugin.cmdspectator.add(target);
					target.sendMessage(msgs.getString("nowcmds").replace("[Prefix]", Zocer).replace("&", "§"));

					sender.sendMessage(msgs.getString("playeriscmds").replace("[Player]", target.getName())
							.replace("[Prefix]", Zocer).replace("&", "§"));
				}
			} else {
				// [Player] is filled with the name as typed, since no online player matched.
				playernotonline = playernotonline.replace("[Player]", args[0]);
				sender.sendMessage(playernotonline);
			}
		} else {
			sender.sendMessage(
					msgs.getString("cmdspectatorusage").replace("[Prefix]", Zocer).replace("&", "§"));
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		File groupsFile = new File(
				"plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups", "Groups.yml");
		YamlConfiguration groups = YamlConfiguration.loadConfiguration(groupsFile);
		File optionsFile = new File("plugins//" + Mainclass.Pluginname, "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(optionsFile);
		int blockeds = options.getInt("maxblockedcommands");
		// Suggestions are only built for these two labels; any other label gets null.
		if (label.equalsIgnoreCase("cmds") || label.equalsIgnoreCase("cmdspectator")) {
			ArrayList<String> tab = new ArrayList<String>();
			List<String> tabList = Lists.newArrayList();
			// The name list is gathered before the argument count is checked, so it is built even
			// when an empty list is returned. Player senders only get players they can see.
			for (Player all : Bukkit.getOnlinePlayers()) {
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (p.canSee(all)) {
						tab.add(all.getName());
					}
				} else {
					tab.add(all.getName());
				}
			}
			// Only the first argument is completed; any other position gets an empty list.
			if (args.length != 1) {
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
