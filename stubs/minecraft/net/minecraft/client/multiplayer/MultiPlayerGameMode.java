// Stand-in for Minecraft's game mode: the attack that the mod hooks. What the server makes of an
// attack is not modelled.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public class MultiPlayerGameMode {
	public void attack(LocalPlayer player, Entity target) {
	}
}
