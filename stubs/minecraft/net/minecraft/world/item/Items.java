// Stand-in for Minecraft's item registry: only the end crystal.
package net.minecraft.world.item;

public class Items {
	public static final Item END_CRYSTAL = new Item();
}
