package io.github.caltanex.komodoifcompat.mixin;

import io.github.caltanex.komodoifcompat.client.PooledVanillaBufferSource;
import io.github.caltanex.komodoifcompat.client.SbwBypassTracker;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Inside an SBW render with the bypass on, hands GeckoLib's {@code GeoEntityRenderer.render} a
 * buffer source that sends every {@code getBuffer} to the thread's pooled vanilla buffer.
 * GeckoLib asks this argument for its buffers, so it is the place to route.
 */
@Mixin(targets = "software.bernie.geckolib.renderer.GeoEntityRenderer", remap = false)
public abstract class MixinGeoEntityRenderer {

    @ModifyVariable(method = "m_7392_", at = @At("HEAD"), argsOnly = true, require = 0)
    private MultiBufferSource komodoIfCompat$routeToSbwBuffer(final MultiBufferSource bufferSource) {
        if (!SbwBypassTracker.isBypassActive()) {
            return bufferSource;
        }
        final PooledVanillaBufferSource sbwBuffer = SbwBypassTracker.getSbwBuffer();
        return renderType -> {
            SbwBypassTracker.recordRoutedGetBuffer();
            return sbwBuffer.m_6299_(renderType);
        };
    }
}
