package com.raldebex.kindscrystaloptimizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.fabricmc.loader.standin.LoaderAgent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job as the game runs it: the loader stand-in has woven the mixins, and each test starts
 * the client anew through the entrypoint that fabric.mod.json names.
 */
class CrystalJobsTest {
	private Minecraft minecraft;

	@BeforeEach
	void startClient() throws ReflectiveOperationException {
		LoaderAgent.startClient();
		minecraft = new Minecraft();
		minecraft.player.mainHand = new ItemStack(Items.END_CRYSTAL);
		minecraft.options.keyUse.setDown(true);
	}

	private EndCrystal crystal(int id) {
		EndCrystal crystal = new EndCrystal(id);
		minecraft.level.addEntity(crystal);
		return crystal;
	}

	private void attack(Entity target) {
		minecraft.crosshairPickEntity = target;
		minecraft.gameMode.attack(minecraft.player, target);
	}

	private int delayAfterTick() {
		minecraft.rightClickDelay = 4;
		minecraft.tick();
		return minecraft.rightClickDelay;
	}

	// A tick drains the predictions that expired by then; before any ping they last 400 ms.
	private void tickAfter(long milliseconds) throws InterruptedException {
		Thread.sleep(milliseconds);
		minecraft.tick();
	}

	@Test
	void clientInitEmptiesTheLedger() throws ReflectiveOperationException {
		EndCrystal crystal = crystal(1);
		attack(crystal);
		minecraft.level.addEntity(crystal);
		LoaderAgent.startClient();
		// A ledger still tracking the crystal would refuse it, and the crystal would stay.
		attack(crystal);
		assertNull(minecraft.level.getEntity(1));
	}

	@Test
	void fastCrystalUseNeedsACrystalInEitherHandAndTheUseKey() {
		assertEquals(0, delayAfterTick());
		minecraft.player.mainHand = new ItemStack(new Item());
		assertEquals(3, delayAfterTick());
		minecraft.player.offHand = new ItemStack(Items.END_CRYSTAL);
		assertEquals(0, delayAfterTick());
		minecraft.options.keyUse.setDown(false);
		assertEquals(3, delayAfterTick());
	}

	@Test
	void pingShortensHowLongAPredictionLasts() throws InterruptedException {
		minecraft.getConnection().playerInfos.put(minecraft.player.getUUID(), new PlayerInfo(10));
		minecraft.tick();
		attack(crystal(1));
		// 10 ms of ping gives the shortest timeout, 150 ms.
		tickAfter(250);
		assertNotNull(minecraft.level.getEntity(1));
	}

	@Test
	void attackRemovesACrystalOnly() {
		EndCrystal crystal = crystal(1);
		Entity other = new Entity(2);
		minecraft.level.addEntity(other);
		attack(crystal);
		attack(other);
		assertNull(minecraft.level.getEntity(1));
		assertSame(other, minecraft.level.getEntity(2));
	}

	@Test
	void attackPacketRemovesTheCrystalAndAnInteractionDoesNot() {
		EndCrystal attacked = crystal(1);
		EndCrystal used = crystal(2);
		// No named game has the send hook, so the packet goes to the hook as the Legacy mixin sends it.
		CrystalRuntime.predictBreakFromPacket(ServerboundInteractPacket.createAttackPacket(attacked));
		CrystalRuntime.predictBreakFromPacket(ServerboundInteractPacket.createInteractionPacket(used));
		assertNull(minecraft.level.getEntity(1));
		assertSame(used, minecraft.level.getEntity(2));
	}

	@Test
	void confirmedBreakIsNotRestored() throws InterruptedException {
		attack(crystal(1));
		minecraft.getConnection().handleRemoveEntities(new ClientboundRemoveEntitiesPacket(1));
		tickAfter(450);
		assertNull(minecraft.level.getEntity(1));
	}

	@Test
	void unconfirmedBreakIsRestoredAfterItsTimeout() throws InterruptedException {
		EndCrystal crystal = crystal(1);
		attack(crystal);
		tickAfter(100);
		assertNull(minecraft.level.getEntity(1));
		tickAfter(350);
		assertSame(crystal, minecraft.level.getEntity(1));
		assertFalse(crystal.isRemoved());
	}
}
