// Stand-in for the Minecraft server (Bukkit's Server): a console server that loads plugin jars and
// reads what players and the console type from standard input. The lines it reads are in the README.
package org.bukkit;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike Bukkit, where Server is an interface, this is a class with its own main that drives
 * plugins from lines read on standard input.
 */
public class Server {
	private static final Pattern TYPED = Pattern.compile("(\\S+): (/.*)");
	/** Every line printed, in order, colour codes left out. */
	public final List<String> lines = new ArrayList<String>();
	private final PluginManager pluginManager = new PluginManager();
	private final ProtocolManager protocolManager = new ProtocolManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server() {
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		for (String jar : args) {
			server.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.line(line.trim().startsWith("tab ") ? line.stripLeading() : line.trim());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}

	/** Loads the plugin whose plugin.yml the class loader holds, registers its commands and enables it. */
	public JavaPlugin load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		for (Map.Entry<String, List<String>> command : description.getCommands().entrySet()) {
			PluginCommand pluginCommand = new PluginCommand(plugin);
			commands.put(command.getKey().toLowerCase(), pluginCommand);
			for (String alias : command.getValue()) {
				commands.put(alias.toLowerCase(), pluginCommand);
			}
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void line(String line) {
		String[] words = line.split(" ");
		Matcher typed = TYPED.matcher(line);
		if (typed.matches()) {
			type(typed.group(1), typed.group(2));
		} else if (words[0].equals("join") && words.length >= 2) {
			join(words[1], words.length > 2 && words[2].equals("op"));
		} else if (words[0].equals("perm") && words.length == 3) {
			Player player = online(words[1]);
			if (player != null) {
				player.grant(words[2]);
			}
		} else if (words[0].equals("tab") && words.length >= 3) {
			tab(words[1], line.substring(line.indexOf(' ', 4) + 1));
		} else if (words[0].equals("quit") && words.length == 2) {
			quit(words[1]);
		} else if (!line.isEmpty()) {
			console(line);
		}
	}

	/**
	 * No PlayerJoinEvent is fired here, unlike Bukkit, and a second join under the same name
	 * replaces the first player without a quit.
	 */
	public Player join(String name, boolean op) {
		Player player = new Player(name, op);
		players.put(name.toLowerCase(), player);
		return player;
	}

	/** The player types a command: PlayerCommandPreprocessEvent first, then the command unless it was cancelled. */
	public void type(String name, String message) {
		Player player = online(name);
		if (player == null) {
			return;
		}
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			// The message as typed is run, not the event's message, which Bukkit would run after
			// listeners change it.
			run(player, message.substring(1));
		}
	}

	/** The player presses Tab: null when a packet listener cancelled it, else the command's completions. */
	public List<String> tab(String name, String text) {
		Player player = online(name);
		if (player == null) {
			return null;
		}
		if (protocolManager.receive(new PacketContainer(PacketType.Play.Client.TAB_COMPLETE, text)).isCancelled()) {
			player.sendMessage("Tab completion cancelled");
			return null;
		}
		String[] words = text.replaceFirst("^/", "").split(" ", -1);
		PluginCommand command = commands.get(words[0].toLowerCase());
		List<String> completions = null;
		if (command != null && command.getExecutor() instanceof TabCompleter) {
			completions = ((TabCompleter) command.getExecutor()).onTabComplete(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		// A null answer becomes an empty list here; Bukkit would offer the names of matching
		// online players.
		if (completions == null) {
			completions = new ArrayList<String>();
		}
		player.sendMessage("Tab: " + String.join(", ", completions));
		return completions;
	}

	public void quit(String name) {
		Player player = online(name);
		if (player != null) {
			pluginManager.callEvent(new PlayerQuitEvent(player));
			players.remove(name.toLowerCase());
		}
	}

	public void kick(Player player, String reason) {
		if (players.get(player.getName().toLowerCase()) == player) {
			print("[" + player.getName() + "] kicked: " + reason);
			quit(player.getName());
		}
	}

	/** A console command: ServerCommandEvent, then the command runs as the console. */
	public void console(String line) {
		// The line runs whatever listeners did with the event; in Bukkit, a cancelled
		// ServerCommandEvent stops the command.
		pluginManager.callEvent(new ServerCommandEvent(line));
		run(console, line);
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
	}

	private void run(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ", -1);
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else {
			// onCommand's return value is ignored here; Bukkit sends the command's usage text when
			// it returns false.
			command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private Player online(String name) {
		Player player = getPlayer(name);
		if (player == null) {
			print(name + " is not online");
		}
		return player;
	}

	public void print(String line) {
		line = line.replaceAll("\u00a7.?", "");
		lines.add(line);
		System.out.println(line);
	}

	/**
	 * Only the exact name in any case is matched; Bukkit's getPlayer also matches a name prefix.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players.values());
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ProtocolManager getProtocolManager() {
		return protocolManager;
	}
}
