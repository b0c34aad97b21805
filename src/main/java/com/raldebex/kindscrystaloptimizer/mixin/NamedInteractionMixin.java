/*
 * Calls CrystalRuntime.predictBreak at the start of every MultiPlayerGameMode.attack call, the
 * same call LegacyInteractionMixin makes at the head of class_636.method_2918; the attack then
 * proceeds as normal.
 */
package com.raldebex.kindscrystaloptimizer.mixin;

import com.raldebex.kindscrystaloptimizer.CrystalRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.multiplayer.MultiPlayerGameMode", remap = false)
public abstract class NamedInteractionMixin {
    @Inject(method = "attack", at = @At("HEAD"))
    private void kinds$predictCrystalBreak(final CallbackInfo callbackInfo) {
        CrystalRuntime.predictBreak();
    }
}
