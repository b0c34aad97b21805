/*
 * Calls CrystalRuntime.predictBreak at the start of each call to method_2918 on class_636, before
 * that method's own code runs; the method itself still runs unchanged.
 */
package com.raldebex.kindscrystaloptimizer.mixin;

import com.raldebex.kindscrystaloptimizer.CrystalRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap = false, Mixin uses these target names exactly as written instead of translating them
 * through mappings.
 */
@Mixin(targets = "net.minecraft.class_636", remap = false)
public abstract class LegacyInteractionMixin {
    @Inject(method = "method_2918", at = @At("HEAD"))
    private void kinds$predictCrystalBreak(final CallbackInfo callbackInfo) {
        CrystalRuntime.predictBreak();
    }
}
