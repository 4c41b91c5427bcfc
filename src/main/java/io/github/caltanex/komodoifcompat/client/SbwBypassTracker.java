package io.github.caltanex.komodoifcompat.client;

import io.github.caltanex.komodoifcompat.KomodoIfCompat;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread-local re-entrancy counter tracking active SBW vehicle render calls,
 * plus a dedicated {@link PooledVanillaBufferSource} for SBW-context draws.
 *
 * <p>The pooled buffer keeps one BufferBuilder per RenderType, accumulating
 * vertices for all parts, then flushes each layer with its own RenderState
 * when the outermost SBW render ends.</p>
 */
public final class SbwBypassTracker {
    private SbwBypassTracker() {}

    /**
     * Depth is kept per thread, so nested renders count only on their own thread and other threads
     * never see them.
     */
    private static final ThreadLocal<AtomicInteger> DEPTH =
            ThreadLocal.withInitial(() -> new AtomicInteger(0));

    /** Per-thread multi-layer vanilla buffer source. Lazily created on demand. */
    private static final ThreadLocal<PooledVanillaBufferSource> SBW_BUFFER = new ThreadLocal<>();

    // ── Diagnostics counters (thread-safe atomic) ──────────────────
    public static final AtomicLong sbwRenderCount = new AtomicLong(0);
    public static final AtomicLong bypassActivationCount = new AtomicLong(0);
    public static final AtomicLong mismatchedEndCount = new AtomicLong(0);
    public static final AtomicLong frameResetCount = new AtomicLong(0);
    public static final AtomicLong routedGetBufferCount = new AtomicLong(0);
    public static final AtomicLong bypassedExceptions = new AtomicLong(0);

    /** Force ThreadLocal initialization on the calling thread. */
    public static void touch() {
        // This creates the depth counter only for the calling thread. Other threads get theirs on
        // first use.
        DEPTH.get();
        if (KomodoIfCompat.CONFIG != null && KomodoIfCompat.CONFIG.logDiagnostics()) {
            KomodoIfCompat.LOGGER.info("[komodo-if-compat] SbwBypassTracker initialized on thread {}",
                    Thread.currentThread().getName());
        }
    }

    /** Marks entry into an SBW render on this thread. */
    public static void beginSbwRender() {
        // Only the outermost begin, taking depth from 0 to 1, counts as an activation and may
        // create the buffer. That buffer then stays with the thread.
        int prev = DEPTH.get().getAndIncrement();
        sbwRenderCount.incrementAndGet();
        if (prev == 0) {
            bypassActivationCount.incrementAndGet();
            // Lazily create pooled buffer per thread.
            if (SBW_BUFFER.get() == null) {
                SBW_BUFFER.set(new PooledVanillaBufferSource());
            }
        }
    }

    /**
     * Marks exit from an SBW render on this thread.
     * When the counter hits zero, flush all pooled layers to the GPU.
     */
    public static void endSbwRender() {
        // decrementAndGet returns the new value. Zero means the outermost render ended, and a
        // negative value means an end without a matching begin.
        int depth = DEPTH.get().decrementAndGet();
        if (depth < 0) {
            // Depth is put back to 0 so one unmatched end does not shift every later begin/end
            // pairing.
            DEPTH.get().set(0);
            mismatchedEndCount.incrementAndGet();
            KomodoIfCompat.LOGGER.warn("[komodo-if-compat] endSbwRender called with counter already 0 on thread {}",
                    Thread.currentThread().getName());
            return;
        }
        if (depth == 0) {
            // Returned to top-level SBW context — flush all accumulated layers.
            PooledVanillaBufferSource buffer = SBW_BUFFER.get();
            if (buffer != null) {
                // Flush errors are logged and swallowed. Depth is already 0, so the next begin
                // starts fresh.
                try {
                    // No-arg endBatch() — flushes every layer that is building.
                    buffer.m_109911_();
                } catch (Throwable t) {
                    KomodoIfCompat.LOGGER.error("[komodo-if-compat] Error flushing SBW vanilla buffer", t);
                }
            }
        }
    }

    /**
     * Safety net — clears any stuck counter and pending buffer from a previous frame.
     */
    public static void frameReset() {
        // Depth is cleared every time, but only a nonzero old value is counted and triggers a
        // flush.
        int stuck = DEPTH.get().getAndSet(0);
        if (stuck != 0) {
            frameResetCount.incrementAndGet();
            // Both counters rise, so healthy() reports false from then on. Nothing in this class
            // resets them.
            bypassedExceptions.incrementAndGet();
            KomodoIfCompat.LOGGER.warn("[komodo-if-compat] Frame reset cleared stuck bypass counter (was {})", stuck);
            // Flush any pending buffer from the abandoned frame (best effort, no exception).
            PooledVanillaBufferSource buffer = SBW_BUFFER.get();
            if (buffer != null) {
                try {
                    buffer.m_109911_();
                } catch (Throwable ignored) {}
            }
        }
    }

    public static boolean isBypassActive() {
        // This is false before the config exists, and also when the bypass option is off, even
        // inside an SBW render.
        return DEPTH.get().get() > 0 && KomodoIfCompat.CONFIG != null && KomodoIfCompat.CONFIG.bypassEnabled();
    }

    /** Returns the pooled vanilla buffer for SBW rendering on this thread (or null). */
    public static PooledVanillaBufferSource getSbwBuffer() {
        return SBW_BUFFER.get();
    }

    /** Increment the routed getBuffer counter. */
    public static void recordRoutedGetBuffer() {
        routedGetBufferCount.incrementAndGet();
    }

    public static final class Snapshot {
        /**
         * Each field is read separately, so values can come from slightly different moments. Depth
         * and buffer state are those of the thread building the snapshot.
         */
        public final long sbwRenderCount = SbwBypassTracker.sbwRenderCount.get();
        public final long bypassActivationCount = SbwBypassTracker.bypassActivationCount.get();
        public final long mismatchedEndCount = SbwBypassTracker.mismatchedEndCount.get();
        public final long frameResetCount = SbwBypassTracker.frameResetCount.get();
        public final long routedGetBufferCount = SbwBypassTracker.routedGetBufferCount.get();
        public final long bypassedExceptions = SbwBypassTracker.bypassedExceptions.get();
        public final int currentDepth = DEPTH.get().get();
        public final boolean bufferInitialized = SBW_BUFFER.get() != null;

        Snapshot() {}

        public boolean healthy() {
            return mismatchedEndCount == 0 && frameResetCount == 0 && bypassedExceptions == 0;
        }
    }

    public static Snapshot snapshot() {
        return new Snapshot();
    }
}
