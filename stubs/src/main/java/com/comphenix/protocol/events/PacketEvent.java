// Stand-in for ProtocolLib's PacketEvent: a received packet; cancelled, the server drops it.
package com.comphenix.protocol.events;

public class PacketEvent {
	private final PacketContainer packet;
	private boolean cancelled;

	public PacketEvent(PacketContainer packet) {
		this.packet = packet;
	}

	public PacketContainer getPacket() {
		return packet;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
