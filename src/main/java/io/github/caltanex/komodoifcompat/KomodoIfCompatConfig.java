package io.github.caltanex.komodoifcompat;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Mod configuration.
 */
public final class KomodoIfCompatConfig {

    // ── Config values ────────────────────────────────────────────

    /** Route SBW vehicle draws to vanilla Immediate (bypass IF batcher). */
    public final ForgeConfigSpec.BooleanValue bypassEnabled;

    /** Restore vanilla lightmap texture binding after Komodo's retained draw. */
    public final ForgeConfigSpec.BooleanValue lightmapRestoreEnabled;

    /** Skip the extra BufferUploader.invalidate() inside Komodo's finishRawDraw. */
    public final ForgeConfigSpec.BooleanValue invalidateNoOpEnabled;

    /** Log diagnostic info on first SBW render and mixin application. */
    public final ForgeConfigSpec.BooleanValue logDiagnostics;

    /** Show bypass status in F3 debug overlay. */
    public final ForgeConfigSpec.BooleanValue f3OverlayEnabled;

    /** The underlying spec, for {@link net.minecraftforge.fml.ModLoadingContext#registerConfig}. */
    public final ForgeConfigSpec spec;

    /**
     * Keys live under the "general" section, e.g. general.bypassEnabled in komodoifcompat.toml. A
     * renamed key is read as absent and takes its default.
     */
    public KomodoIfCompatConfig() {
        final ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Every push needs a matching pop before build().
        b.comment("Komodo-ImmediatelyFast Compat — fixes GL state leaks and ordering issues.")
         .push("general");

        bypassEnabled = b
                .comment("Route SBW vehicle draws to vanilla Immediate instead of IF's batcher.")
                .define("bypassEnabled", true);

        lightmapRestoreEnabled = b
                .comment("Restore vanilla lightmap binding after Komodo's retained draw.")
                .define("lightmapRestoreEnabled", true);

        invalidateNoOpEnabled = b
                .comment("Skip spurious BufferUploader.invalidate() in Komodo's finishRawDraw.")
                .define("invalidateNoOpEnabled", true);

        // This is the only option that is off by default.
        logDiagnostics = b
                .comment("Log diagnostic info on first SBW render and mixin application.")
                .define("logDiagnostics", false);

        f3OverlayEnabled = b
                .comment("Show bypass status in the F3 debug overlay.")
                .define("f3OverlayEnabled", true);

        b.pop();

        // The spec is built last, so every value defined above belongs to it.
        spec = b.build();
    }

    // ── Convenience accessors ────────────────────────────────────

    public boolean bypassEnabled() { return bypassEnabled.get(); }
    /**
     * Each accessor reads the value on every call and caches nothing.
     */
    public boolean lightmapRestoreEnabled() { return lightmapRestoreEnabled.get(); }
    public boolean invalidateNoOpEnabled() { return invalidateNoOpEnabled.get(); }
    public boolean logDiagnostics() { return logDiagnostics.get(); }
    public boolean f3OverlayEnabled() { return f3OverlayEnabled.get(); }
}
