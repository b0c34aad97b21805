// Example for the README: the mod at work on the stand-ins of Fabric Loader and Minecraft. It does
// the host's part, a player's scene and the game's own calls, and prints what the game shows.
package example;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CrystalExample {
	public static void main(String[] arguments) throws InterruptedException {
		// By now the loader agent has woven the mixins and called the mod's client entrypoint.
		Minecraft minecraft = new Minecraft();
		minecraft.player.mainHand = new ItemStack(Items.END_CRYSTAL);
		minecraft.options.keyUse.setDown(true);
		minecraft.getConnection().playerInfos.put(minecraft.player.getUUID(), new PlayerInfo(50));
		minecraft.level.addEntity(new EndCrystal(1));
		minecraft.level.addEntity(new EndCrystal(2));
		minecraft.rightClickDelay = 4;
		show("start", minecraft);

		minecraft.tick();
		show("tick, crystal in hand, use key down", minecraft);
		attack(minecraft, 1);
		show("attack crystal 1", minecraft);
		minecraft.getConnection().handleRemoveEntities(new ClientboundRemoveEntitiesPacket(1));
		show("server removes crystal 1", minecraft);
		attack(minecraft, 2);
		show("attack crystal 2, never confirmed", minecraft);
		// A latency of 50 ms gives an unconfirmed break 150 ms.
		for (int tick = 1; tick <= 20 && minecraft.level.getEntity(2) == null; tick++) {
			Thread.sleep(50);
			minecraft.tick();
		}
		show("ticks until crystal 2 expires", minecraft);
	}

	private static void attack(Minecraft minecraft, int id) {
		minecraft.crosshairPickEntity = minecraft.level.getEntity(id);
		minecraft.gameMode.attack(minecraft.player, minecraft.crosshairPickEntity);
	}

	private static void show(String step, Minecraft minecraft) {
		List<Integer> crystals = minecraft.level.entitiesForRendering().stream().map(Entity::getId).toList();
		System.out.printf("%-36s rightClickDelay=%d  crystals in the level: %s%n", step, minecraft.rightClickDelay, crystals);
	}
}
