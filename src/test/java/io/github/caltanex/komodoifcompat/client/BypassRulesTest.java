/*
 * Unit tests that drive PooledVanillaBufferSource and SbwBypassTracker directly in the test JVM.
 * They read the draws from what the stub uploader prints. The tracker's state lives in static
 * fields, so each test ends with a frame reset that clears depth and pending layers before the
 * next test runs.
 */
package io.github.caltanex.komodoifcompat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.caltanex.komodoifcompat.event.FrameResetHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The pool and the tracker's rules, with the draws that the stand-in uploader prints. */
class BypassRulesTest {
    /**
     * Both layers share one format and mode, so printed draws differ only by the layer name.
     */
    private static final VertexFormat FORMAT = new VertexFormat("POSITION");
    private static final RenderType SOLID = new RenderType("solid", FORMAT, VertexFormat.Mode.QUADS);
    private static final RenderType GLOW = new RenderType("glow", FORMAT, VertexFormat.Mode.QUADS);

    /** The draws that the action prints. */
    private static String draws(Runnable action) {
        // System.out is restored in finally, so a failing action does not leave later output
        // captured.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        // Only lines starting with "draw " are kept, joined by newlines, giving "" when nothing
        // was drawn.
        return printed.toString().lines().filter(line -> line.startsWith("draw ")).collect(Collectors.joining("\n"));
    }

    @AfterEach
    void clearFrame() {
        // Clears any depth or pooled layer a test left behind, such as a begin with no end.
        SbwBypassTracker.frameReset();
    }

    @Test
    void poolKeepsOneBuilderPerLayerAndFlushesEachUnderItsOwnState() {
        PooledVanillaBufferSource pool = new PooledVanillaBufferSource();
        VertexConsumer solid = pool.m_6299_(SOLID);
        solid.m_5752_();
        // A second request for the same layer returns the same builder, so vertices accumulate:
        // solid ends with 2.
        assertSame(solid, pool.m_6299_(SOLID));
        solid.m_5752_();
        pool.m_6299_(GLOW).m_5752_();
        assertEquals("draw glow QUADS POSITION vertices=1", draws(() -> pool.m_109912_(GLOW)));
        assertEquals("draw solid QUADS POSITION vertices=2", draws(pool::m_109911_));
        // Builders were ended by the previous flush, so a repeat flush draws nothing.
        assertEquals("", draws(pool::m_109911_));
    }

    @Test
    void layerIdleForSixtyBatchesIsPrunedOnTheHundredTwentiethBatch() {
        PooledVanillaBufferSource pool = new PooledVanillaBufferSource();
        // SOLID is requested once, before batch 1, and never again, while GLOW is requested in
        // every batch.
        pool.m_6299_(SOLID);
        draws(() -> {
            for (int batch = 1; batch < 120; batch++) {
                pool.m_6299_(GLOW);
                pool.m_109911_();
            }
        });
        // After 119 flushes the idle SOLID layer is still pooled; the 120th flush below is the one
        // that drops it.
        assertEquals(2, pool.poolSize());
        draws(pool::m_109911_);
        assertEquals(1, pool.poolSize());
    }

    @Test
    void onlyTheOutermostEndFlushes() {
        SbwBypassTracker.beginSbwRender();
        SbwBypassTracker.beginSbwRender();
        SbwBypassTracker.getSbwBuffer().m_6299_(SOLID).m_5752_();
        // Two begins make depth 2, so the first end only drops to depth 1 and draws nothing; the
        // second end flushes.
        assertEquals("", draws(SbwBypassTracker::endSbwRender));
        assertEquals("draw solid QUADS POSITION vertices=1", draws(SbwBypassTracker::endSbwRender));
    }

    @Test
    void endWithoutBeginIsCountedAndDoesNotShiftLaterPairs() {
        // Read as a baseline, since the counter keeps values from earlier tests.
        long mismatched = SbwBypassTracker.mismatchedEndCount.get();
        SbwBypassTracker.endSbwRender();
        assertEquals(mismatched + 1, SbwBypassTracker.mismatchedEndCount.get());
        SbwBypassTracker.beginSbwRender();
        SbwBypassTracker.endSbwRender();
        // The unmatched end did not push depth below zero, so the following begin and end still
        // pair up to 0.
        assertEquals(0, SbwBypassTracker.snapshot().currentDepth);
        assertEquals(mismatched + 1, SbwBypassTracker.mismatchedEndCount.get());
    }

    @Test
    void frameStartClearsAStuckDepthCountsItAndFlushesThePendingLayers() {
        // This begin is never ended, so depth stays at 1 with a glow vertex pending until the
        // frame-start handler runs.
        SbwBypassTracker.beginSbwRender();
        SbwBypassTracker.getSbwBuffer().m_6299_(GLOW).m_5752_();
        long resets = SbwBypassTracker.frameResetCount.get();
        assertEquals("draw glow QUADS POSITION vertices=1", draws(() ->
                FrameResetHandler.onRenderTickStart(new TickEvent.RenderTickEvent(TickEvent.Phase.START))));
        assertEquals(resets + 1, SbwBypassTracker.frameResetCount.get());
        assertEquals(0, SbwBypassTracker.snapshot().currentDepth);
    }
}
