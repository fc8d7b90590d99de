// Stand-in for Bukkit's JavaPlugin: its description comes from the plugin.yml its own class loader holds,
// already in the constructor; it is the default executor of its commands.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements CommandExecutor {
	private final PluginDescriptionFile description;

	public JavaPlugin() {
		description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public PluginCommand getCommand(String name) {
		return getServer().getPluginCommand(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}
}
