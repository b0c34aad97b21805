// Stand-in for Minecraft's packet that removes entities from the client.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

public class ClientboundRemoveEntitiesPacket {
	private final IntList entityIds;

	public ClientboundRemoveEntitiesPacket(int... entityIds) {
		this.entityIds = new IntArrayList(entityIds);
	}

	public IntList getEntityIds() {
		return entityIds;
	}
}
