package com.raldebex.kindscrystaloptimizer;

import com.raldebex.kindscrystaloptimizer.compat.RuntimeAccess;
import com.raldebex.kindscrystaloptimizer.compat.VersionProfile;
import com.raldebex.kindscrystaloptimizer.core.PredictionLedger;

public final class CrystalRuntime {
	private static final PredictionLedger<Object> LEDGER = new PredictionLedger<>();
	private static volatile RuntimeAccess access;
	private static volatile boolean disabled;

	private CrystalRuntime() {
	}

	/**
	 * Builds the reflective bindings lazily, with double-checked locking on the volatile field so
	 * that concurrent first calls create only one instance. If the build fails, the runtime is
	 * marked disabled, access stays null and the method returns null.
	 */
	private static RuntimeAccess access() {
		RuntimeAccess value = access;
		if (value != null) {
			return value;
		}

		synchronized (CrystalRuntime.class) {
			value = access;
			if (value != null) {
				return value;
			}

			try {
				value = new RuntimeAccess(VersionProfile.load());
				access = value;
				return value;
			} catch (ReflectiveOperationException | RuntimeException exception) {
				disabled = true;
				return null;
			}
		}
	}

	public static void tick(Object minecraft) {
		RuntimeAccess runtime = access();
		// Either condition stops the tick. A later successful build still does nothing while
		// disabled is set.
		if (runtime == null || disabled) {
			return;
		}

		// Every lookup below needs the player, so the tick is skipped until one is present.
		Object player = runtime.get("minecraft.player", minecraft);
		if (player == null) {
			return;
		}

		observePing(runtime, minecraft, player);
		Object options = runtime.get("minecraft.options", minecraft);
		Object keyUse = runtime.get("options.use", options);
		Object crystal = runtime.get("items.crystal", null);
		boolean holdingCrystal = sameItem(runtime, player, "player.mainhand", crystal)
				|| sameItem(runtime, player, "player.offhand", crystal);

		// Comparing with Boolean.TRUE makes a null result count as "not held".
		if (holdingCrystal && Boolean.TRUE.equals(runtime.call("key.down", keyUse))) {
			// Clear the use-item cooldown while the use key is held with a crystal.
			runtime.set("minecraft.delay", minecraft, 0);
			LEDGER.drainExpired(System.nanoTime(), CrystalRuntime::restore);
		}
	}

	private static void observePing(RuntimeAccess runtime, Object minecraft, Object player) {
		try {
			Object connection = runtime.call("minecraft.connection", minecraft);
			if (connection == null) {
				return;
			}

			Object uuid = runtime.call("player.uuid", player);
			Object info = runtime.call("connection.info", connection, uuid);
			if (info != null) {
				// The int returned by the reflective call arrives boxed. A bad cast is a
				// RuntimeException, so the catch below swallows it.
				LEDGER.observePing((Integer) runtime.call("playerinfo.latency", info));
			}
		} catch (RuntimeException ignored) {
			// Ping lookup is optional; failures are ignored.
		}
	}

	private static boolean sameItem(RuntimeAccess runtime, Object player, String hand, Object crystal) {
		Object stack = runtime.call(hand, player);
		// This is an identity comparison against the item held in the static crystal field.
		return stack != null && runtime.call("itemstack.item", stack) == crystal;
	}

	public static void predictBreak() {
		RuntimeAccess runtime = access();
		if (runtime == null || disabled) {
			return;
		}

		Object minecraft = runtime.call("minecraft.instance", null);
		predict(runtime, runtime.get("minecraft.target", minecraft));
	}

	public static void predictBreakFromPacket(Object packet) {
		RuntimeAccess runtime = access();
		// Every packet the connection sends arrives here; only an attack on an entity predicts.
		if (runtime == null || disabled || !runtime.type("interactpacket").isInstance(packet)
				|| runtime.get("interactpacket.action", packet) != runtime.get("interactpacket.attack", null)) {
			return;
		}

		Object level = runtime.get("minecraft.level", runtime.call("minecraft.instance", null));
		predict(runtime, runtime.call("level.entity", level, runtime.get("interactpacket.id", packet)));
	}

	/**
	 * The attack hook and the packet hook of one attack both arrive here. The ledger refuses an
	 * entity it already tracks, so the crystal is discarded once.
	 */
	private static void predict(RuntimeAccess runtime, Object entity) {
		// isInstance is also false for no entity at all.
		if (!runtime.type("crystal").isInstance(entity)) {
			return;
		}

		int id = (Integer) runtime.call("entity.id", entity);
		long basePos = (Long) runtime.call("blockpos.long", runtime.call("entity.onpos", entity));
		if (LEDGER.tryTrack(id, entity, basePos, System.nanoTime())) {
			runtime.call("entity.discard", entity);
		}
	}

	public static void confirmBreak(Object packet) {
		RuntimeAccess runtime = access();
		if (runtime == null || disabled) {
			return;
		}

		// The ids come as fastutil's IntList, which is a List<Integer>, so the mod need not name it.
		for (Object id : (Iterable<?>) runtime.call("removepacket.ids", packet)) {
			LEDGER.confirm((Integer) id);
		}
	}

	/**
	 * Only tick drains the ledger, so the bindings are built by the time a prediction expires.
	 */
	private static void restore(Object entity) {
		RuntimeAccess runtime = access;
		runtime.call("entity.unsetremoved", entity);
		Object level = runtime.get("minecraft.level", runtime.call("minecraft.instance", null));
		runtime.call("level.add", level, entity);
	}

	/**
	 * Empties the ledger and clears disabled. The bindings already built are kept.
	 */
	public static void reset() {
		LEDGER.clear();
		disabled = false;
	}
}
