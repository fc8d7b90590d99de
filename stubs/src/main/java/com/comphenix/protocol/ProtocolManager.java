// Stand-in for ProtocolLib's ProtocolManager: hands a packet a player sent to the listeners of its type.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManager {
	private final List<PacketAdapter> listeners = new ArrayList<PacketAdapter>();

	public void addPacketListener(PacketAdapter listener) {
		listeners.add(listener);
	}

	public PacketEvent receive(PacketContainer packet) {
		PacketEvent event = new PacketEvent(packet);
		for (PacketAdapter listener : listeners) {
			if (listener.getTypes().contains(packet.getType())) {
				listener.onPacketReceiving(event);
			}
		}
		return event;
	}
}
