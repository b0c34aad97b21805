/*
 * Clears the crystal runtime's ledger and disabled flag at client initialization.
 */
package com.raldebex.kindscrystaloptimizer;

import net.fabricmc.api.ClientModInitializer;

public final class KindsCrystalOptimizer implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		CrystalRuntime.reset();
	}
}
