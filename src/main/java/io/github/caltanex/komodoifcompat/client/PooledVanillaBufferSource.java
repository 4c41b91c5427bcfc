package io.github.caltanex.komodoifcompat.client;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * A pooled, multi-layer vanilla buffer source for SBW rendering.
 *
 * <h3>Design rationale</h3>
 * SBW models contain parts on many different RenderLayers (solid, translucent,
 * entity_translucent, etc.). A single-layer buffer causes ALL parts to draw
 * with the same RenderState, which breaks transparency, glow, and blending
 * for parts that need a different pass.
 *
 * This class maintains one BufferBuilder per distinct RenderType encountered
 * during rendering, flushing each in turn. To avoid repeated allocations,
 * builders are pooled by RenderType and reused.
 */
public final class PooledVanillaBufferSource extends MultiBufferSource.BufferSource {

    // ── Pool settings ────────────────────────────────────────────

    private static final int INITIAL_BUFFER_CAPACITY = 512;
    /** Evict a pooled BufferBuilder this many cycles after its last use. */
    private static final int MAX_IDLE_CYCLES = 60;

    /**
     * There is one entry per RenderType. isBuilding means the builder was begun and not yet drawn,
     * which keeps it from being begun twice.
     */
    private static final class PooledEntry {
        final BufferBuilder builder;
        boolean isBuilding;
        int lastUsedCycle;

        PooledEntry(BufferBuilder builder) {
            this.builder = builder;
            this.isBuilding = false;
            this.lastUsedCycle = 0;
        }
    }

    /**
     * This map has no locking. SbwBypassTracker keeps one instance of this class per thread.
     */
    private final Map<RenderType, PooledEntry> pool = new HashMap<>();
    /** Monotonically increasing cycle counter, incremented on each endBatch(). */
    private int cycleCounter = 0;

    public PooledVanillaBufferSource() {
        // The three overridden methods never use the parent's builder. The empty map gives no
        // layer a fixed buffer.
        super(new BufferBuilder(INITIAL_BUFFER_CAPACITY), ImmutableMap.of());
    }

    /**
     * Return a BufferBuilder that draws with the given RenderType.
     * The returned builder is in building state; it is begun only once
     * until its layer is flushed by {@link #m_109911_()} or {@link #m_109912_(RenderType)}.
     *
     * @param renderType the RenderType whose draw parameters the consumer will use
     * @return a VertexConsumer bound to a pooled BufferBuilder
     */
    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        PooledEntry entry = pool.get(renderType);
        if (entry == null) {
            entry = new PooledEntry(new BufferBuilder(INITIAL_BUFFER_CAPACITY));
            pool.put(renderType, entry);
        }
        // The stamp is updated on every request, even for a layer already building, so a layer in
        // use never ages out.
        entry.lastUsedCycle = cycleCounter;
        if (!entry.isBuilding) {
            // Begin with the layer's own draw mode and vertex format.
            entry.builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
            entry.isBuilding = true;
        }
        return entry.builder;
    }

    /**
     * Flush all building layers to the GPU. This is the vanilla
     * {@code endBatch()} (no-arg) signature — it draws every layer that is
     * currently building, then prunes idle pool entries.
     */
    @Override
    public void m_109911_() {
        // The counter is incremented before flushing, so stamps taken during the batch just ended
        // hold the previous value.
        cycleCounter++;
        // Snapshot the keys so we can safely modify entry.isBuilding during iteration.
        List<RenderType> layers = new ArrayList<>(pool.keySet());
        for (RenderType layer : layers) {
            PooledEntry entry = pool.get(layer);
            if (entry != null && entry.isBuilding) {
                drawLayer(layer, entry.builder);
                entry.isBuilding = false;
            }
        }
        pruneIdleEntries();
    }

    /**
     * Flush only the given layer. Safe to call even when the layer was never started.
     */
    @Override
    public void m_109912_(RenderType renderType) {
        PooledEntry entry = pool.get(renderType);
        // A layer that is absent from the pool or already flushed is left alone.
        if (entry != null && entry.isBuilding) {
            drawLayer(renderType, entry.builder);
            entry.isBuilding = false;
        }
    }

    /**
     * Draw a single layer's accumulated vertices, using the layer's own
     * RenderState setup/teardown to configure GL properly.
     */
    private static void drawLayer(RenderType layer, BufferBuilder builder) {
        // end() closes the builder and produces a RenderedBuffer. The builder
        // can then be begun again for the next use.
        BufferBuilder.RenderedBuffer rendered = builder.m_231175_();
        // Setup runs before the upload and teardown runs in finally, so the layer's GL state is
        // undone even if the upload throws.
        layer.m_110185_();
        try {
            BufferUploader.m_231202_(rendered);
        } finally {
            layer.m_110188_();
        }
    }

    /**
     * Remove pooled BufferBuilders that haven't been used for
     * {@link #MAX_IDLE_CYCLES} cycles.
     * Only entries with {@code isBuilding == false} are eligible for eviction
     * so that a partially-built layer is never discarded prematurely.
     * <p>
     * Acts only on every 60th {@code endBatch()} cycle.
     */
    private void pruneIdleEntries() {
        // Pruning happens only on every 60th flush. At cycle 120 the threshold is 60, so an idle
        // entry stamped at 59 is removed and one stamped at 60 stays. At cycle 60 the threshold is
        // 0 and nothing is old enough.
        if (cycleCounter % MAX_IDLE_CYCLES != 0) {
            return;
        }
        int threshold = cycleCounter - MAX_IDLE_CYCLES;
        pool.entrySet().removeIf(e ->
            e.getValue().lastUsedCycle < threshold && !e.getValue().isBuilding
        );
    }

    /** Returns the number of pooled BufferBuilder entries, for diagnostics. */
    public int poolSize() {
        return pool.size();
    }
}
