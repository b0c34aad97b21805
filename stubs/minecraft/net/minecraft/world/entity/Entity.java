// Stand-in for Minecraft's entity. It stands at the origin, so its base is the block below that.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public class Entity {
	private final int id;
	private final UUID uuid = UUID.randomUUID();
	private ClientLevel level;
	private boolean removed;

	public Entity(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public BlockPos getOnPos() {
		return new BlockPos(0, -1, 0);
	}

	public void setLevel(ClientLevel level) {
		this.level = level;
	}

	public boolean isRemoved() {
		return removed;
	}

	// A discarded entity leaves its level.
	public void discard() {
		removed = true;
		level.removeEntity(id);
	}

	public void unsetRemoved() {
		removed = false;
	}
}
