package io.github.caltanex.komodoifcompat.client;

import io.github.caltanex.komodoifcompat.KomodoIfCompat;
import io.github.caltanex.komodoifcompat.KomodoIfCompatMixinPlugin;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * F3 debug overlay — shows Komodo-ImmediatelyFast bypass diagnostic info.
 *
 * <p>Renders a compact status line in the bottom-left corner when the
 * F3 screen is active. Shows real-time bypass activity from
 * {@link SbwBypassTracker} so troubleshooters can see the mod is working.</p>
 *
 * <p>Example output:
 * <pre>
 * [K-IF] depth=2 routed=15432 renders=847 health=OK
 * </pre>
 */
@Mod.EventBusSubscriber(
        modid = KomodoIfCompat.MOD_ID,
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
@OnlyIn(Dist.CLIENT)
public final class F3OverlayHandler {

    /** Ensures the overlay is drawn at most once per frame. */
    private static boolean renderedThisFrame = false;

    private F3OverlayHandler() {
        // Static utility — not instantiable.
    }

    /**
     * Reset the dedup flag at the start of each render tick so the overlay
     * is drawn at most once per frame.
     */
    @SubscribeEvent
    public static void onRenderTickStart(TickEvent.RenderTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            // The Post event fires once per HUD overlay. Without this reset and the flag, the line
            // would be drawn once per overlay every frame.
            renderedThisFrame = false;
        }
    }

    /**
     * Render the overlay line after a Forge HUD overlay has been drawn.
     */
    @SubscribeEvent
    public static void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (renderedThisFrame) {
            return;
        }
        if (!shouldShow()) return;

        renderOverlay(event.getGuiGraphics());
        // The flag is set only after drawing. A frame where shouldShow() is false leaves it clear,
        // so a later overlay in that frame may still draw.
        renderedThisFrame = true;
    }

    /** Returns {@code true} if the overlay should be drawn. */
    private static boolean shouldShow() {
        Minecraft mc = Minecraft.m_91087_();
        // Debug screen must be showing
        if (mc.f_91066_ == null) return false;
        if (!mc.f_91066_.f_92063_) return false;
        // Config gate
        if (KomodoIfCompat.CONFIG == null) return false;
        if (!KomodoIfCompat.CONFIG.f3OverlayEnabled()) return false;
        // Both mods must be present
        if (!KomodoIfCompat.KOMODO_PRESENT || !KomodoIfCompat.IMMEDIATELYFAST_PRESENT) return false;
        return true;
    }

    /** Actual rendering logic. */
    private static void renderOverlay(GuiGraphics graphics) {
        SbwBypassTracker.Snapshot snap = SbwBypassTracker.snapshot();
        Set<String> applied = KomodoIfCompatMixinPlugin.MixinApplicationTracker.all();

        // Health: orange if mixins missing, red if errors, gray if idle (no SBW render seen yet), green otherwise.
        String health;
        int color;
        // The checks run in this order, so missing mixins hide an error state and any error hides
        // IDLE. The counters only grow here, so after one error the status never returns to OK.
        if (!(applied.contains("MixinVehicleRenderer") && applied.contains("MixinGeoEntityRenderer"))) {
            health = "MIXIN-MISSING"; color = 0xFFAA00;
        } else if (!snap.healthy()) {
            health = "ERR"; color = 0xFF5555;
        } else if (snap.sbwRenderCount == 0) {
            health = "IDLE"; color = 0xAAAAAA;
        } else {
            health = "OK";  color = 0x55FF55;
        }

        // The counters are process-wide totals, while depth belongs to the thread drawing the
        // overlay.
        String line = String.format("[K-IF] depth=%d routed=%d renders=%d health=%s",
                snap.currentDepth,
                snap.routedGetBufferCount,
                snap.sbwRenderCount,
                health);

        // Position: bottom-left.
        Minecraft mc = Minecraft.m_91087_();
        int screenHeight = mc.m_91268_().m_85446_();
        // For example, a screen height of 240 gives y = 208. The background then spans 206 to 219
        // and the text starts at x = 3.
        int y = screenHeight - 32; // 32px above bottom

        // Background
        graphics.m_280509_(1, y - 2, mc.f_91062_.m_92895_(line) + 5, y + 11, 0x80000000);

        // Text
        graphics.m_280056_(mc.f_91062_, line, 3, y, color, false);
    }
}
