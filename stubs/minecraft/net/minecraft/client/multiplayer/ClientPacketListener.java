// Stand-in for Minecraft's client connection: player infos, and the remove-entities handler.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;

public class ClientPacketListener {
	public final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();
	private final ClientLevel level;

	public ClientPacketListener(ClientLevel level) {
		this.level = level;
	}

	public PlayerInfo getPlayerInfo(UUID uuid) {
		return playerInfos.get(uuid);
	}

	/**
	 * Skips the real handler's main-thread hand-off and removes each id directly.
	 */
	public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
		for (int id : packet.getEntityIds()) {
			level.removeEntity(id);
		}
	}
}
