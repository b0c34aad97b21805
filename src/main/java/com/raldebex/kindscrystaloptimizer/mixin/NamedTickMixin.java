/*
 * Runs CrystalRuntime.tick at the very start of the client's tick, handing it the client instance,
 * by targeting the class and method by their readable names.
 */
package com.raldebex.kindscrystaloptimizer.mixin;

import com.raldebex.kindscrystaloptimizer.CrystalRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Same hook as LegacyTickMixin under readable names.
 */
@Mixin(targets = "net.minecraft.client.Minecraft", remap = false)
public abstract class NamedTickMixin {
    /**
     * With remapping off, the target and method are matched literally, and HEAD places the call
     * before any of tick's own code.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void kinds$tick(final CallbackInfo callbackInfo) {
        CrystalRuntime.tick(this);
    }
}
