// Stand-in for Minecraft's living entity: what it holds in each hand (null for nothing).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
	public ItemStack mainHand;
	public ItemStack offHand;

	public LivingEntity(int id) {
		super(id);
	}

	public ItemStack getMainHandItem() {
		return mainHand;
	}

	public ItemStack getOffhandItem() {
		return offHand;
	}
}
