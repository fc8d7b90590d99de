// Stand-in for ProtocolLib's PacketAdapter: a listener for packets of the given types.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class PacketAdapter {
	private final List<PacketType> types;

	/**
	 * The plugin argument is dropped here; ProtocolLib's adapter keeps it.
	 */
	public PacketAdapter(JavaPlugin plugin, PacketType... types) {
		this.types = Arrays.asList(types);
	}

	public List<PacketType> getTypes() {
		return types;
	}

	public void onPacketReceiving(PacketEvent event) {
	}
}
