/*
 * Passes the argument of ClientPacketListener.handleRemoveEntities to CrystalRuntime.confirmBreak
 * before the handler runs, the same call LegacyNetworkMixin makes for class_634.method_11095, so
 * both hooks feed one runtime.
 */
package com.raldebex.kindscrystaloptimizer.mixin;

import com.raldebex.kindscrystaloptimizer.CrystalRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.multiplayer.ClientPacketListener", remap = false)
public abstract class NamedNetworkMixin {
    @Inject(method = "handleRemoveEntities", at = @At("HEAD"))
    private void kinds$confirmCrystalBreak(@Coerce final Object packet, final CallbackInfo callbackInfo) {
        CrystalRuntime.confirmBreak(packet);
    }
}
