// Stand-in for Minecraft's packet that attacks or interacts with an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;

public class ServerboundInteractPacket {
	private static final Action ATTACK_ACTION = new Action() {
	};

	private final int entityId;
	private final Action action;

	private ServerboundInteractPacket(int entityId, Action action) {
		this.entityId = entityId;
		this.action = action;
	}

	public static ServerboundInteractPacket createAttackPacket(Entity entity) {
		return new ServerboundInteractPacket(entity.getId(), ATTACK_ACTION);
	}

	/**
	 * The real factory also takes a sneak flag and a hand; this takes only the entity.
	 */
	public static ServerboundInteractPacket createInteractionPacket(Entity entity) {
		return new ServerboundInteractPacket(entity.getId(), new Action() {
		});
	}

	public interface Action {
	}
}
