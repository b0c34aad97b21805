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
				LEDGER.observePing(((Integer) runtime.call("playerinfo.latency", info)).intValue());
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

	private static void restore(Object ignored) {
	}

	/**
	 * Empties the ledger and clears disabled. The bindings already built are kept.
	 */
	public static void reset() {
		LEDGER.clear();
		disabled = false;
	}
}
