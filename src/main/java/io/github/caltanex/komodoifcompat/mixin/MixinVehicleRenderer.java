package io.github.caltanex.komodoifcompat.mixin;

import io.github.caltanex.komodoifcompat.KomodoIfCompat;
import io.github.caltanex.komodoifcompat.client.SbwBypassTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets SBW's {@code VehicleRenderer.render} with
 * {@link SbwBypassTracker#beginSbwRender()} and {@link SbwBypassTracker#endSbwRender()},
 * so the GeckoLib draws made inside it can be routed around ImmediatelyFast's batcher.
 */
@Mixin(targets = "com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer", remap = false)
public abstract class MixinVehicleRenderer {

    @Inject(method = "m_7392_", at = @At("HEAD"), require = 0)
    private void komodoIfCompat$beginSbwRender(final CallbackInfo ci) {
        SbwBypassTracker.beginSbwRender();
        if (SbwBypassTracker.sbwRenderCount.get() == 1
                && KomodoIfCompat.CONFIG != null
                && KomodoIfCompat.CONFIG.logDiagnostics()) {
            KomodoIfCompat.LOGGER.info("[komodo-if-compat] First SBW vehicle render on thread {}, bypass={}",
                    Thread.currentThread().getName(), KomodoIfCompat.CONFIG.bypassEnabled());
        }
    }

    /** The outermost end flushes the pooled layers. */
    @Inject(method = "m_7392_", at = @At("RETURN"), require = 0)
    private void komodoIfCompat$endSbwRender(final CallbackInfo ci) {
        SbwBypassTracker.endSbwRender();
    }
}
