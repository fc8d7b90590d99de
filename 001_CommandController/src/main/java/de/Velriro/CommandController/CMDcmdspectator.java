/*
 * Toggles a player in plugin.cmdspectator: a player found by contains is removed, any other is
 * added, and the affected player is told with nowcmds or nolongercmds. A player with the
 * permission prefix plus "spectator" toggles themself with no arguments. With "spectator.other" as
 * well, they can toggle another online player by name. The console can only toggle by name. Every
 * path returns true and reports errors through msgs texts.
 */
package de.Velriro.CommandController;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CMDcmdspectator implements CommandExecutor {

	private Mainclass plugin;

	public CMDcmdspectator(Mainclass plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String[] args) {
		String prefix = ChatColor.translateAlternateColorCodes('&',
				plugin.msgs.getString("prefix"));
		String viewperm = ChatColor.translateAlternateColorCodes('&', plugin.options.getString("permissionprefix"));
		
		String nopermission = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nopermission"));
		String noplayer = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("noplayer"));
		String playernotonline = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playernotonline"));
		
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission(viewperm + "spectator")) {
				// No arguments: the sender toggles their own entry.
				if (args.length == 0) {
					if (plugin.cmdspectator.contains(player)) {
						plugin.cmdspectator.remove(player);
						player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nolongercmds")));
					} else {
						plugin.cmdspectator.add(player);
						player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nowcmds")));
					}
				} else if (args.length == 1) {
					// Acting on another player needs this extra node on top of the spectator node.
					if (player.hasPermission(viewperm + "spectator.other")) {
						Player target = Bukkit.getPlayer(args[0]);
						if (target != null) {
							// Naming oneself is refused with leaveyourname; the no-argument form
							// covers that case.
							if (target.getName() != player.getName()) {
								if (plugin.cmdspectator.contains(target)) {
									plugin.cmdspectator.remove(target);
									target.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nolongercmds")));
									// The sender gets a second message with [Player] replaced by
									// the target's name, on top of the one sent to the target.
									String s = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playerisnotcmds"));
									s = s.replace("[Player]", target.getName());
									player.sendMessage(s);
								} else {
									plugin.cmdspectator.add(target);
									target.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nowcmds")));
									String s = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playeriscmds"));
									s = s.replace("[Player]", target.getName());
									player.sendMessage(s);
								}
							} else {
								player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("leaveyourname")));
							}
						} else {
							// [Player] is filled with the name as typed, since no online player
							// was found.
							playernotonline = playernotonline.replace("[Player]", args[0]);
							player.sendMessage(playernotonline);
						}
					} else {
						player.sendMessage(nopermission);
					}
				} else {
					// Two or more arguments send cmdspectatorusage.
					player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("cmdspectatorusage")));
				}
			} else {
				player.sendMessage(nopermission);
			}
		} else {
			// Console path: only the one-name form exists, with no permission or self-target
			// check; any other argument count sends the usage text.
			if (args.length == 1) {
				Player target = Bukkit.getPlayer(args[0]);
				if (target != null) {
					if (plugin.cmdspectator.contains(target)) {
						plugin.cmdspectator.remove(target);
						target.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nolongercmds")));
						String s = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playerisnotcmds"));
						s = s.replace("[Player]", target.getName());
						sender.sendMessage(s);
					} else {
						plugin.cmdspectator.add(target);
						target.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("nowcmds")));
						String s = prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("playeriscmds"));
						s = s.replace("[Player]", target.getName());
						sender.sendMessage(s);
					}
				} else {
					playernotonline = playernotonline.replace("[Player]", args[0]);
					sender.sendMessage(playernotonline);
				}
			} else {
				sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', plugin.msgs.getString("cmdspectatorusage")));
			}
		}
		return true;
	}

}
