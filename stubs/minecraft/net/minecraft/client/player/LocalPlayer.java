// Stand-in for Minecraft's client player.
package net.minecraft.client.player;

import net.minecraft.world.entity.LivingEntity;

public class LocalPlayer extends LivingEntity {
	public LocalPlayer(int id) {
		super(id);
	}
}
