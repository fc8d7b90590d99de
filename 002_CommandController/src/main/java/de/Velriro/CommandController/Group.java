/*
 * Manages command-block groups stored as YAML under plugins/<plugin name>/BlockedCMDs/Groups, with
 * static methods that each reload their files, act, save and answer the sender with a template
 * from Messages.yml. Groups.yml is an index mapping slots "&n" to group names; each group has its
 * own <name>.yml holding "name&n", blocked commands in "command&n" slots and members in "user&n"
 * slots. Slots are numbered from 1 up to a configured maximum, and new entries take the lowest
 * free number. Every public method first checks that the group file would sit directly in the
 * Groups folder, and otherwise replies with groupnotexists and stops. The plugin instance is read
 * from the static Mainclass.plugin field.
 */
package de.Velriro.CommandController;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Group {
	/**
	 * Compares canonical paths, so a name containing ".." or path separators that resolves outside
	 * the Groups folder, or into a subfolder of it, yields false; a failure to resolve the path
	 * also yields false.
	 */
	private static boolean isInGroupsFolder(File file) {
		try {
			File base = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups")
					.getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Blocks msg1 for group arg in the lowest free "command&n" slot among 1..blockeds. The
	 * incoming index is overwritten when a free slot exists and is otherwise not used.
	 */
	public static void block(CommandSender sender, String Zocer, int blockeds, String arg, String msg1,
			int index) {
		File ordner = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				arg + ".yml");
		YamlConfiguration data = YamlConfiguration.loadConfiguration(ordner);
		File ordner_g = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				"Groups.yml");
		YamlConfiguration datas = YamlConfiguration.loadConfiguration(ordner_g);
		File ordner_m = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(ordner_m);
		// Must run before any file is touched so that a group name cannot point outside the Groups
		// folder.
		if (!isInGroupsFolder(ordner)) {
			sender.sendMessage(msgs.getString("groupnotexists").replace("[Group]", arg).replace("[Prefix]", Zocer)
					.replace("&", "§"));
			return;
		}
		boolean groupExists = false;
		boolean Free = false;
		boolean Value = true;
		if (blockeds != 0) {
			String Cmd = msg1;
			String Cmdx = "";
			int h = blockeds;
			// groupExists becomes true when Groups.yml has any "&h" slot in 1..blockeds and this
			// group's own file exists; the value stored in the slot is not compared with arg.
			while (h >= 1) {
				String key = "&" + h;
				if (datas.contains(key)) {
					if (ordner.exists()) {
						groupExists = true;
					}
				}
				h--;
			}
			if (groupExists) {
				h = blockeds;
				// Any slot whose command equals Cmd ignoring case marks it as already blocked.
				while (h >= 1) {
					String key = "command&" + h;
					if (data.contains(key)) {
						String command = data.getString(key);
						if (command.equalsIgnoreCase(Cmd)) {
							Value = false;
						}
					}
					h--;
				}
				// look for the lowest free slot only if the command is not blocked yet
				if (Value) {
					// The downward scan leaves index at the lowest empty slot: with blockeds 3 and
					// "command&1" and "command&3" taken, index becomes 2. If every slot is taken,
					// Free stays false and maxblocksreached is sent.
					h = blockeds;
					while (h >= 1) {
						String key = "command&" + h;
						if (!data.contains(key)) {
							index = h;
							Free = true;
						}
						h--;
					}
					Cmdx = "command&" + index;
				}
			}
			// Only strings starting with "/" are accepted as commands; others get onlyblockcmds.
			if (msg1.startsWith("/")) {
				if (groupExists) {
					if (!Value)
						sender.sendMessage(msgs.getString("alreadyblockedcmdgroup").replace("[Prefix]", Zocer)
								.replace("&", "§").replace("[Command]", msg1).replace("[Group]", arg));
					else if (Free) {
						data.set(Cmdx, Cmd);
						sender.sendMessage(msgs.getString("blockcmdgroup").replace("[Prefix]", Zocer)
								.replace("&", "§").replace("[Command]", msg1).replace("[Group]", arg));
						try {
							data.save(ordner);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else
						sender.sendMessage(msgs.getString("maxblocksreached").replace("[Prefix]", Zocer).replace("&",
								"§"));
				} else
					sender.sendMessage(msgs.getString("groupnotexists").replace("[Group]", arg).replace("[Prefix]", Zocer)
							.replace("&", "§"));
			} else
				sender.sendMessage(msgs.getString("onlyblockcmds").replace("[Prefix]", Zocer).replace("&", "§"));
		} else
			sender.sendMessage(msgs.getString("blockmax").replace("[Prefix]", Zocer).replace("&", "§"));
	}

	/**
	 * Removes the lowest "command&n" slot whose value equals msg1 ignoring case and saves the
	 * group file, or replies cmdneverblockedgroup when no slot among 1..blockeds holds it.
	 */
	public static void unblock(CommandSender sender, String Zocer, String arg, int blockeds, String msg1) {
		File ordner = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				arg + ".yml");
		YamlConfiguration data = YamlConfiguration.loadConfiguration(ordner);
		File ordner_m = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(ordner_m);
		if (!isInGroupsFolder(ordner)) {
			sender.sendMessage(msgs.getString("groupnotexists").replace("[Group]", arg).replace("[Prefix]", Zocer)
					.replace("&", "§"));
			return;
		}
		int f = 0;
		boolean Value = false;
		int h = blockeds;
		// Scanning down from blockeds leaves f at the lowest matching slot, e.g. matches in slots
		// 2 and 4 give f = 2.
		while (h >= 1) {
			String key = "command&" + h;
			if (data.contains(key) && data.getString(key).equalsIgnoreCase(msg1)) {
				f = h;
				Value = true;
			}
			h--;
		}
		String Cmd1 = "command&" + f;
		if (Value) {
			// The file is saved right after the key is cleared, before leaving the loop; the
			// unblock message is sent whenever a match was found.
			Set<String> set = data.getKeys(false);
			for (String name : set) {

				if (name.equalsIgnoreCase(Cmd1)) {
					data.set(name, null);
					try {
						data.save(ordner);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;

				}
			}
			sender.sendMessage(msgs.getString("unblockcmdgroup").replace("[Prefix]", Zocer).replace("[Group]", arg)
					.replace("[Command]", msg1).replace("&", "§"));
		} else
			sender.sendMessage(msgs.getString("cmdneverblockedgroup").replace("[Prefix]", Zocer)
					.replace("[Command]", msg1).replace("[Group]", arg).replace("&", "§"));
	}

	/**
	 * Creates group msg in the lowest free Groups.yml slot among 1..maxgroups, refusing a name
	 * already listed (ignoring case) or a full index; maxgroups of 0 sends groupmax.
	 */
	public static void create(CommandSender sender, String Zocer, String msg) {
		File ordner_g = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				"Groups.yml");
		YamlConfiguration datas = YamlConfiguration.loadConfiguration(ordner_g);
		File ordner = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				msg + ".yml");
		YamlConfiguration data = YamlConfiguration.loadConfiguration(ordner);
		File ordner_m = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(ordner_m);
		File ordner_opt = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(ordner_opt);
		if (!isInGroupsFolder(ordner)) {
			sender.sendMessage(msgs.getString("groupnotexists").replace("[Group]", msg).replace("[Prefix]", Zocer)
					.replace("&", "§"));
			return;
		}
		boolean Groups = true;
		int x = 0;
		int maxgroups = options.getInt("maxgroups");
		if (maxgroups != 0) {
			int h = maxgroups;
			// Tracks two things in one pass: whether the name is already listed, and x as the
			// lowest empty slot. With maxgroups 3 and only "&1" used, x ends at 2; x stays 0 when
			// all slots are used.
			while (h >= 1) {
				String key = "&" + h;
				if (datas.contains(key)) {
					String group = datas.getString(key);
					if (group.equalsIgnoreCase(msg))
						Groups = false;
				} else {
					x = h;
				}
				h--;
			}
			if (Groups) {
				if (x != 0) {
					// The group file is created if missing, so later methods that require it to
					// exist accept this group; it then records its own slot number as "name&x".
					if (!ordner.exists()) {
						try {
							ordner.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					datas.set("&" + x, msg);
					data.set("name&" + x, msg);
					try {
						data.save(ordner);
					} catch (IOException e) {
						e.printStackTrace();
					}
					sender.sendMessage(msgs.getString("groupcreate").replace("[Group]", msg).replace("[Prefix]", Zocer)
							.replace("&", "§"));
				} else {
					sender.sendMessage(
							msgs.getString("maxgroupsreached").replace("[Prefix]", Zocer).replace("&", "§"));
				}
			} else {
				sender.sendMessage(
						msgs.getString("groupalreadyexists").replace("[Group]", msg).replace("[Prefix]", Zocer).replace("&", "§"));
			}
			// Groups.yml is saved on every path once maxgroups is non-zero, including the
			// duplicate and full cases, where its content is unchanged.
			try {
				datas.save(ordner_g);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			sender.sendMessage(msgs.getString("groupmax").replace("[Prefix]", Zocer).replace("&", "§"));
	}

	/**
	 * Deletes group msg by removing its file and its Groups.yml entry; only index slots
	 * 1..blockeds are searched, so a group stored in a higher slot is reported as not existing.
	 */
	public static void delete(CommandSender sender, String Zocer, String msg, int blockeds) {
		File ordner_g = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				"Groups.yml");
		YamlConfiguration datas = YamlConfiguration.loadConfiguration(ordner_g);
		File ordner = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				msg + ".yml");
		File ordner_m = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(ordner_m);
		if (!isInGroupsFolder(ordner)) {
			sender.sendMessage(msgs.getString("groupnotexists").replace("[Group]", msg).replace("[Prefix]", Zocer)
					.replace("&", "§"));
			return;
		}
		boolean Exists = false;
		int f = 0;
		int h = blockeds;
		// f ends at the lowest slot whose name matches ignoring case.
		while (h >= 1) {
			String key = "&" + h;
			if (datas.contains(key)) {
				String group = datas.getString(key);
				if (group.equalsIgnoreCase(msg)) {
					Exists = true;
					f = h;
				}
			}
			h--;
		}
		if (Exists) {
			// The group file is deleted before the index entry is cleared; the groupdelete message
			// is sent only if the "&f" key is found among the top-level keys.
			ordner.delete();
			Set<String> set = datas.getKeys(false);
			for (String name : set) {

				if (name.equalsIgnoreCase("&" + f)) {
					datas.set(name, null);
					sender.sendMessage(msgs.getString("groupdelete").replace("[Group]", msg).replace("[Prefix]", Zocer).replace("&", "§"));
					break;

				}
			}
			try {
				datas.save(ordner_g);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			sender.sendMessage(msgs.getString("groupnotexists").replace("[Group]", msg).replace("[Prefix]", Zocer).replace("&", "§"));
	}

	/**
	 * Adds the target's current name to the lowest free "user&n" slot of group arg, within
	 * 1..maxplayerspergroup; the group file must already exist, and a limit of 0 sends
	 * maxplayersreached.
	 */
	public static void add(CommandSender sender, String Zocer, Player target, String arg) {
		File ordner = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				arg + ".yml");
		YamlConfiguration data = YamlConfiguration.loadConfiguration(ordner);
		File ordner_m = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(ordner_m);
		File ordner_opt = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(ordner_opt);
		if (!isInGroupsFolder(ordner)) {
			sender.sendMessage(
					msgs.getString("groupnotexists").replace("[Group]", arg).replace("[Prefix]", Zocer).replace("&", "§"));
			return;
		}
		boolean Exists = false;
		int x = 0;
		int blockeds = options.getInt("maxplayerspergroup");
		if (blockeds != 0) {
			if (ordner.exists()) {
				int h = blockeds;
				// The outer scan leaves x at the lowest free slot; the inner loop checks every
				// slot for the target's name with a case-sensitive match, so differently cased
				// names count as different players.
				while (h >= 1) {
					String key = "user&" + h;
					if (!data.contains(key)) {
						x = h;
					}
					for (int u = blockeds; u >= 1; u--) {
						String otherKey = "user&" + u;
						if (data.contains(otherKey) && data.getString(otherKey).equals(target.getName())) {
							Exists = true;
						}
					}
					h--;
				}
				// No free slot and the player not present means the group is full; a player
				// already present gets playeralreadyingroup even when the group is full.
				if (!Exists && x == 0) {
					sender.sendMessage(msgs.getString("maxplayersreached").replace("[Prefix]", Zocer).replace("&", "§"));
					return;
				}
				if (!Exists) {
					data.set("user&" + x, target.getName());
					try {
						data.save(ordner);
					} catch (IOException e) {
						e.printStackTrace();
					}
					sender.sendMessage(msgs.getString("addedtogroup")
							.replace("[Player]", target.getName()).replace("[Group]", arg)
							.replace("[Prefix]", Zocer).replace("&", "§"));
				} else
					sender.sendMessage(msgs.getString("playeralreadyingroup")
							.replace("[Player]", target.getName()).replace("[Group]", arg)
							.replace("[Prefix]", Zocer).replace("&", "§"));
			} else
				sender.sendMessage(
						msgs.getString("groupnotexists").replace("[Group]", arg).replace("[Prefix]", Zocer).replace("&", "§"));
		} else
			sender.sendMessage(msgs.getString("maxplayersreached").replace("[Prefix]", Zocer).replace("&", "§"));
	}

	/**
	 * Removes the target from group arg by clearing the lowest "user&n" slot among
	 * 1..maxplayerspergroup whose value equals the target's name exactly.
	 */
	public static void remove(CommandSender sender, String Zocer, Player target, String arg) {
		File ordner = new File("plugins//" + Mainclass.plugin.getDescription().getName() + "//BlockedCMDs//Groups",
				arg + ".yml");
		YamlConfiguration data = YamlConfiguration.loadConfiguration(ordner);
		File ordner_m = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Messages.yml");
		YamlConfiguration msgs = YamlConfiguration.loadConfiguration(ordner_m);
		File ordner_opt = new File("plugins//" + Mainclass.plugin.getDescription().getName(), "Options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(ordner_opt);
		if (!isInGroupsFolder(ordner)) {
			sender.sendMessage(
					msgs.getString("groupnotexists").replace("[Group]", arg).replace("[Prefix]", Zocer).replace("&", "§"));
			return;
		}
		boolean Exists = false;
		int x = 0;
		int blockeds = options.getInt("maxplayerspergroup");
		if (ordner.exists()) {
			// With maxplayerspergroup 0 the loop never runs, so the reply is playernotingroup.
			int h = blockeds;
			while (h >= 1) {
				String key = "user&" + h;
				if (data.contains(key)) {
					if (data.getString(key).equals(target.getName())) {
						x = h;
						Exists = true;
					}
				}
				h--;
			}
			if (Exists) {
				// The file is saved and the removedfromgroup message sent only once the matching
				// top-level key is found and cleared.
				Set<String> set = data.getKeys(false);
				for (String name : set) {

					if (name.equalsIgnoreCase("user&" + x)) {
						data.set(name, null);
						try {
							data.save(ordner);
						} catch (IOException e) {
							e.printStackTrace();
						}
						sender.sendMessage(msgs.getString("removedfromgroup")
								.replace("[Group]", arg).replace("[Group]", target.getName())
								.replace("[Prefix]", Zocer).replace("[Player]", target.getName())
								.replace("&", "§"));
						break;
					}
				}
			} else
				sender.sendMessage(msgs.getString("playernotingroup").replace("[Prefix]", Zocer)
						.replace("[Player]", target.getName()).replace("[Group]", arg).replace("&", "§"));
		} else
			sender.sendMessage(
					msgs.getString("groupnotexists").replace("[Group]", arg).replace("[Prefix]", Zocer).replace("&", "§"));
	}
}
