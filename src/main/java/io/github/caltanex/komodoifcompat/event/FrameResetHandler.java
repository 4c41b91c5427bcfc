package io.github.caltanex.komodoifcompat.event;

import io.github.caltanex.komodoifcompat.KomodoIfCompat;
import io.github.caltanex.komodoifcompat.client.SbwBypassTracker;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Resets the SBW bypass tracker at the start of every frame.
 *
 * <p>Runs on {@link TickEvent.Phase#START} of the render tick. Any error
 * from the reset is logged and rendering continues.</p>
 */
@Mod.EventBusSubscriber(modid = KomodoIfCompat.MOD_ID,
                        bus = Mod.EventBusSubscriber.Bus.FORGE,
                        value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public final class FrameResetHandler {

    private FrameResetHandler() {}

    @SubscribeEvent
    public static void onRenderTickStart(final TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        try {
            SbwBypassTracker.frameReset();
        } catch (final Throwable t) {
            KomodoIfCompat.LOGGER.error(
                    "[komodo-if-compat] Error in frameReset", t);
        }
    }
}
