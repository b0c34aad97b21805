/*
 * Builds the binding profile RuntimeAccess consumes, picking one of two name sets by the running
 * game version. current() reads the version from the Fabric loader and accepts only entries of
 * VERSIONS. load() then treats versions starting with 1. as legacy, which selects the intermediary
 * namespace and its strings, and uses the named strings for the others. Each key is class.,
 * method. or field. plus the short name callers use, and each method or field value is
 * owner|name|descriptor.
 */
package com.raldebex.kindscrystaloptimizer.compat;

import java.util.List;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class VersionProfile {
	/**
	 * Exact-match allow list: any string not equal to an entry, such as one with an extra suffix,
	 * makes current() throw.
	 */
	public static final List<String> VERSIONS = List.of(
			"1.21", "1.21.1", "1.21.2", "1.21.3", "1.21.4", "1.21.5",
			"1.21.6", "1.21.7", "1.21.8", "1.21.9", "1.21.10", "1.21.11",
			"26.1", "26.1.1", "26.1.2", "26.2");

	private VersionProfile() {
	}

	/**
	 * orElseThrow fails with NoSuchElementException when no mod container named minecraft is
	 * loaded; it and the unsupported-version exception are RuntimeExceptions, which the code
	 * building RuntimeAccess catches.
	 */
	public static String current() {
		String version = FabricLoader.getInstance().getModContainer("minecraft")
				.orElseThrow()
				.getMetadata()
				.getVersion()
				.getFriendlyString();
		if (!VERSIONS.contains(version)) {
			throw new IllegalStateException("Unsupported Minecraft version: " + version);
		}
		return version;
	}

	public static Properties load() {
		String version = current();
		// Version 1.21.4 starts with 1. and takes the legacy strings, while 26.1 does not and
		// takes the named ones.
		boolean legacy = version.startsWith("1.");
		Properties profile = new Properties();
		// RuntimeAccess stores only whether this equals intermediary.
		profile.setProperty("namespace", legacy ? "intermediary" : "named");
		// Class values are dotted names passed straight to Class.forName.
		profile.setProperty("class.minecraft", legacy ? "net.minecraft.class_310" : "net.minecraft.client.Minecraft");
		profile.setProperty("class.player", legacy ? "net.minecraft.class_746" : "net.minecraft.client.player.LocalPlayer");
		profile.setProperty("class.options", legacy ? "net.minecraft.class_315" : "net.minecraft.client.Options");
		profile.setProperty("class.itemstack", legacy ? "net.minecraft.class_1799" : "net.minecraft.world.item.ItemStack");
		profile.setProperty("class.item", legacy ? "net.minecraft.class_1792" : "net.minecraft.world.item.Item");
		profile.setProperty("class.items", legacy ? "net.minecraft.class_1802" : "net.minecraft.world.item.Items");
		profile.setProperty("class.connection", legacy ? "net.minecraft.class_634" : "net.minecraft.client.multiplayer.ClientPacketListener");
		profile.setProperty("class.playerinfo", legacy ? "net.minecraft.class_640" : "net.minecraft.client.multiplayer.PlayerInfo");

		// The hand getters name the living-entity type as owner rather than the player type, since
		// getDeclaredMethod finds only members declared on the named class itself.
		profile.setProperty("method.player.mainhand", legacy
				? "net.minecraft.class_1309|method_6047|()Lnet/minecraft/class_1799;"
				: "net.minecraft.world.entity.LivingEntity|getMainHandItem|()Lnet/minecraft/world/item/ItemStack;");
		profile.setProperty("method.player.offhand", legacy
				? "net.minecraft.class_1309|method_6079|()Lnet/minecraft/class_1799;"
				: "net.minecraft.world.entity.LivingEntity|getOffhandItem|()Lnet/minecraft/world/item/ItemStack;");
		// CrystalRuntime compares this result with the items.crystal value using ==.
		profile.setProperty("method.itemstack.item", legacy
				? "net.minecraft.class_1799|method_7909|()Lnet/minecraft/class_1792;"
				: "net.minecraft.world.item.ItemStack|getItem|()Lnet/minecraft/world/item/Item;");

		// Read on each tick; a null player makes the tick return before any other lookup.
		profile.setProperty("field.minecraft.player", legacy
				? "net.minecraft.class_310|field_1724|Lnet/minecraft/class_746;"
				: "net.minecraft.client.Minecraft|player|Lnet/minecraft/client/player/LocalPlayer;");
		profile.setProperty("field.minecraft.options", legacy
				? "net.minecraft.class_310|field_1690|Lnet/minecraft/class_315;"
				: "net.minecraft.client.Minecraft|options|Lnet/minecraft/client/Options;");
		profile.setProperty("field.options.use", legacy
				? "net.minecraft.class_315|field_1904|Lnet/minecraft/class_304;"
				: "net.minecraft.client.Options|keyUse|Lnet/minecraft/client/KeyMapping;");
		// Field.set unboxes the Integer 0 CrystalRuntime writes, so the field must stay a
		// primitive int.
		profile.setProperty("field.minecraft.delay", legacy
				? "net.minecraft.class_310|field_1752|I" : "net.minecraft.client.Minecraft|rightClickDelay|I");

		// A null result ends ping observation for that tick.
		profile.setProperty("method.minecraft.connection", legacy
				? "net.minecraft.class_310|method_1562|()Lnet/minecraft/class_634;"
				: "net.minecraft.client.Minecraft|getConnection|()Lnet/minecraft/client/multiplayer/ClientPacketListener;");
		profile.setProperty("method.key.down", legacy
				? "net.minecraft.class_304|method_1434|()Z" : "net.minecraft.client.KeyMapping|isDown|()Z");
		profile.setProperty("method.player.uuid", legacy
				? "net.minecraft.class_1297|method_5667|()Ljava/util/UUID;"
				: "net.minecraft.world.entity.Entity|getUUID|()Ljava/util/UUID;");
		profile.setProperty("method.connection.info", legacy
				? "net.minecraft.class_634|method_2871|(Ljava/util/UUID;)Lnet/minecraft/class_640;"
				: "net.minecraft.client.multiplayer.ClientPacketListener|getPlayerInfo|(Ljava/util/UUID;)Lnet/minecraft/client/multiplayer/PlayerInfo;");
		// Method.invoke boxes the int, which CrystalRuntime casts to Integer and hands to the
		// ledger as milliseconds.
		profile.setProperty("method.playerinfo.latency", legacy
				? "net.minecraft.class_640|method_2959|()I"
				: "net.minecraft.client.multiplayer.PlayerInfo|getLatency|()I");

		// Static, so it is read with a null target.
		profile.setProperty("field.items.crystal", legacy
				? "net.minecraft.class_1802|field_8301|Lnet/minecraft/class_1792;"
				: "net.minecraft.world.item.Items|END_CRYSTAL|Lnet/minecraft/world/item/Item;");

		// Breaks are predicted for end crystals, from the crosshair or from an attack packet.
		profile.setProperty("class.crystal", legacy
				? "net.minecraft.class_1511" : "net.minecraft.world.entity.boss.enderdragon.EndCrystal");
		// Used with isInstance to filter each sent packet before any of its fields is read.
		profile.setProperty("class.interactpacket", legacy
				? "net.minecraft.class_2824" : "net.minecraft.network.protocol.game.ServerboundInteractPacket");
		// This is a static method, called with a null target.
		profile.setProperty("method.minecraft.instance", legacy
				? "net.minecraft.class_310|method_1551|()Lnet/minecraft/class_310;"
				: "net.minecraft.client.Minecraft|getInstance|()Lnet/minecraft/client/Minecraft;");
		// May hold no entity or a non-crystal one; predict rejects both through isInstance.
		profile.setProperty("field.minecraft.target", legacy
				? "net.minecraft.class_310|field_1692|Lnet/minecraft/class_1297;"
				: "net.minecraft.client.Minecraft|crosshairPickEntity|Lnet/minecraft/world/entity/Entity;");
		profile.setProperty("field.minecraft.level", legacy
				? "net.minecraft.class_310|field_1687|Lnet/minecraft/class_638;"
				: "net.minecraft.client.Minecraft|level|Lnet/minecraft/client/multiplayer/ClientLevel;");
		// Turns the attacked id from an interact packet into a client entity; predict rejects a
		// null result.
		profile.setProperty("method.level.entity", legacy
				? "net.minecraft.class_638|method_8469|(I)Lnet/minecraft/class_1297;"
				: "net.minecraft.client.multiplayer.ClientLevel|getEntity|(I)Lnet/minecraft/world/entity/Entity;");
		// Used only when an expired prediction is restored, after unsetRemoved has cleared the
		// entity's removed state.
		profile.setProperty("method.level.add", legacy
				? "net.minecraft.class_638|method_53875|(Lnet/minecraft/class_1297;)V"
				: "net.minecraft.client.multiplayer.ClientLevel|addEntity|(Lnet/minecraft/world/entity/Entity;)V");
		// The id keys the ledger and is matched against the ids in remove-entities packets.
		profile.setProperty("method.entity.id", legacy
				? "net.minecraft.class_1297|method_5628|()I" : "net.minecraft.world.entity.Entity|getId|()I");
		// The block below the crystal is its base, where a pending placement is cancelled.
		profile.setProperty("method.entity.onpos", legacy
				? "net.minecraft.class_1297|method_23312|()Lnet/minecraft/class_2338;"
				: "net.minecraft.world.entity.Entity|getOnPos|()Lnet/minecraft/core/BlockPos;");
		// Packs the base position into a long so the ledger can key placements by it.
		profile.setProperty("method.blockpos.long", legacy
				? "net.minecraft.class_2338|method_10063|()J" : "net.minecraft.core.BlockPos|asLong|()J");
		// discard removes the crystal locally at once; unsetRemoved lets the same instance be
		// added back when no removal is confirmed in time.
		profile.setProperty("method.entity.discard", legacy
				? "net.minecraft.class_1297|method_31472|()V" : "net.minecraft.world.entity.Entity|discard|()V");
		profile.setProperty("method.entity.unsetremoved", legacy
				? "net.minecraft.class_1297|method_31482|()V" : "net.minecraft.world.entity.Entity|unsetRemoved|()V");
		// IntList is fastutil's, which the game ships, so the descriptor resolves.
		profile.setProperty("method.removepacket.ids", legacy
				? "net.minecraft.class_2716|method_36548|()Lit/unimi/dsi/fastutil/ints/IntList;"
				: "net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket|getEntityIds|()Lit/unimi/dsi/fastutil/ints/IntList;");
		// Read as an Integer and passed to level.entity, whose parameter is a primitive int.
		profile.setProperty("field.interactpacket.id", legacy
				? "net.minecraft.class_2824|field_12870|I" : "net.minecraft.network.protocol.game.ServerboundInteractPacket|entityId|I");
		// Fields are looked up by owner and name alone, so the intermediary name of the nested
		// action type is left out. ATTACK_ACTION is static, read with a null target.
		profile.setProperty("field.interactpacket.action", legacy
				? "net.minecraft.class_2824|field_12871|"
				: "net.minecraft.network.protocol.game.ServerboundInteractPacket|action|Lnet/minecraft/network/protocol/game/ServerboundInteractPacket$Action;");
		// Compared with the packet's action by reference, so only this shared instance counts as
		// an attack.
		profile.setProperty("field.interactpacket.attack", legacy
				? "net.minecraft.class_2824|field_29170|"
				: "net.minecraft.network.protocol.game.ServerboundInteractPacket|ATTACK_ACTION|Lnet/minecraft/network/protocol/game/ServerboundInteractPacket$Action;");
		// A new Properties is built on each call; RuntimeAccess resolves every entry once.
		return profile;
	}
}
