// Stand-in for Minecraft's end crystal entity.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;

public class EndCrystal extends Entity {
	public EndCrystal(int id) {
		super(id);
	}
}
