package io.github.caltanex.komodoifcompat.mixin;

import com.mojang.blaze3d.vertex.BufferUploader;

import io.github.caltanex.komodoifcompat.KomodoIfCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adjusts Komodo's {@code KmodoLight.finishRawDraw}: restores the lightmap
 * binding after the draw and, when configured, skips its
 * {@code BufferUploader.invalidate()} call.
 */
@Mixin(targets = "com.norwood.komodo.client.render.kmodo.KmodoLight", remap = false)
public abstract class MixinKmodoLight {

    /**
     * Re-binds the game renderer's {@link net.minecraft.client.renderer.LightTexture}
     * at the end of every {@code finishRawDraw} call, when lightmap restore
     * is enabled in the config.
     */
    @Inject(method = "finishRawDraw", at = @At("TAIL"), require = 0)
    private static void komodoIfCompat$restoreLightmapBinding(final CallbackInfo ci) {
        if (KomodoIfCompat.CONFIG == null
                || !KomodoIfCompat.CONFIG.lightmapRestoreEnabled()) {
            return;
        }
        try {
            final Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91063_ == null) return;
            final LightTexture lightTexture = mc.f_91063_.m_109154_();
            if (lightTexture == null) return;
            lightTexture.m_109896_();
        } catch (final Throwable t) {
            KomodoIfCompat.LOGGER.error(
                    "[komodo-if-compat] Error restoring lightmap binding after Komodo draw", t);
        }
    }

    /**
     * Replaces the {@code BufferUploader.invalidate()} call in
     * {@code finishRawDraw}. When the config is missing or the invalidate
     * no-op is disabled, the call is forwarded unchanged; otherwise it is
     * skipped.
     */
    @Redirect(
            method = "finishRawDraw",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/BufferUploader;m_231208_()V"
            ),
            require = 0
    )
    private static void komodoIfCompat$skipSpuriousInvalidate() {
        if (KomodoIfCompat.CONFIG == null
                || !KomodoIfCompat.CONFIG.invalidateNoOpEnabled()) {
            BufferUploader.m_231208_();
        }
        // else: skip (no-op).
    }
}
