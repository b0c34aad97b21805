package com.raldebex.kindscrystaloptimizer.mixin;

import com.raldebex.kindscrystaloptimizer.CrystalRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At HEAD of the client tick, so the use-item cooldown is cleared before the tick reads it.
 */
@Mixin(targets = "net.minecraft.class_310", remap = false)
public abstract class LegacyTickMixin {
    @Inject(method = "method_1574", at = @At("HEAD"))
    private void kinds$tick(final CallbackInfo callbackInfo) {
        CrystalRuntime.tick(this);
    }
}
