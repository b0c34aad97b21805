package com.raldebex.kindscrystaloptimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.fabricmc.loader.standin.LoaderAgent;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * In a JVM of its own (see the POM): bindings, once built, are kept for the JVM's life.
 */
class VersionGateTest {
	private final Minecraft minecraft = new Minecraft();

	// The delay the tick leaves: 0 where the mod cleared it.
	private int playOneCrystal() {
		minecraft.player.mainHand = new ItemStack(Items.END_CRYSTAL);
		minecraft.options.keyUse.setDown(true);
		minecraft.level.addEntity(new EndCrystal(1));
		minecraft.crosshairPickEntity = minecraft.level.getEntity(1);
		minecraft.gameMode.attack(minecraft.player, minecraft.crosshairPickEntity);
		minecraft.rightClickDelay = 4;
		minecraft.tick();
		return minecraft.rightClickDelay;
	}

	@Test
	void unsupportedOrUnboundVersionLeavesTheGameAlone() throws ReflectiveOperationException {
		// 1.21.4 is supported, but the named stand-in has none of its intermediary classes.
		for (String version : new String[] {"27.0", "1.21.4"}) {
			System.setProperty("fabric.gameVersion", version);
			assertEquals(3, playOneCrystal(), version);
			assertNotNull(minecraft.level.getEntity(1), version);
		}

		// The bindings now resolve, but the runtime stays disabled until the client starts anew.
		System.clearProperty("fabric.gameVersion");
		assertEquals(3, playOneCrystal());
		LoaderAgent.startClient();
		assertEquals(0, playOneCrystal());
	}
}
