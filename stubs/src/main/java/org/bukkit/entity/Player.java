// Stand-in for Bukkit's Player: an online player of the stand-in Server, an op or with granted permissions.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final boolean op;
	private final Set<String> permissions = new HashSet<String>();

	public Player(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	/** An op has every permission; others the ones granted. */
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public void grant(String permission) {
		permissions.add(permission);
	}

	public boolean isOp() {
		return op;
	}

	public void kickPlayer(String reason) {
		Bukkit.getServer().kick(this, reason);
	}

	public boolean canSee(Player player) {
		return true;
	}
}
