/*
 * Passes each argument given to class_2535.method_10743 to CrystalRuntime.predictBreakFromPacket
 * at the head of the call, so the runtime sees it before that method acts on it.
 */
package com.raldebex.kindscrystaloptimizer.mixin;

import com.raldebex.kindscrystaloptimizer.CrystalRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.class_2535", remap = false)
public abstract class LegacySendMixin {
    @Inject(method = "method_10743", at = @At("HEAD"))
    private void kinds$predictPacket(@Coerce final Object packet, final CallbackInfo callbackInfo) {
        CrystalRuntime.predictBreakFromPacket(packet);
    }
}
