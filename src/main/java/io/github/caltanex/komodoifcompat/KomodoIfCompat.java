/*
 * Entry point that builds the client config, registers it, and hooks common setup on the mod event
 * bus. Setup records which related mods are loaded in static volatile flags that client code
 * reads; the F3 overlay, for example, stays hidden unless Komodo and ImmediatelyFast are both
 * present. On a client, setup then queues main-thread work that logs the config values and
 * initializes the bypass tracker for that thread. A dedicated server returns after logging mod
 * presence.
 */
package io.github.caltanex.komodoifcompat;

import io.github.caltanex.komodoifcompat.client.SbwBypassTracker;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Komodo-ImmediatelyFast compatibility mod entry point.
 *
 * <p>Registers the client config and, during common setup, records which
 * of the target mods are loaded.</p>
 */
@Mod(KomodoIfCompat.MOD_ID)
public final class KomodoIfCompat {

    public static final String MOD_ID = "komodoifcompat";
    public static final String MOD_NAME = "Komodo-ImmediatelyFast Compat";

    public static final Logger LOGGER = LogManager.getLogger("KomodoIfCompat");

    /** Config instance, initialized when the mod class is constructed. */
    @SuppressWarnings("NullAway.Init")
    public static KomodoIfCompatConfig CONFIG;

    // ── Target-mod presence flags ─────────────────────────────────────
    public static volatile boolean KOMODO_PRESENT = false;
    /**
     * Volatile so that values written during setup are visible to other threads that read them
     * later, such as the render thread.
     */
    public static volatile boolean IMMEDIATELYFAST_PRESENT = false;
    public static volatile boolean IRIS_OR_OCULUS_PRESENT = false;
    public static volatile boolean SBW_PRESENT = false;
    public static volatile boolean GECKOLIB_PRESENT = false;

    public KomodoIfCompat() {
        // ── Config ──────────────────────────────────────────────────
        CONFIG = new KomodoIfCompatConfig();
        // CONFIG must be assigned before this line, because its spec is what gets registered and
        // onCommonSetup later reads CONFIG without a null check.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                CONFIG.spec,
                "komodoifcompat.toml"
        );

        // ── Event listeners ────────────────────────────────────────
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onCommonSetup);
    }

    /**
     * Common setup — runs on the mod event bus.
     * Checks for target mod presence and logs integration status.
     */
    private void onCommonSetup(final FMLCommonSetupEvent event) {
        final var modList = ModList.get();

        KOMODO_PRESENT = modList.isLoaded("komodo");
        IMMEDIATELYFAST_PRESENT = modList.isLoaded("immediatelyfast");
        // Either shader mod sets the same flag.
        IRIS_OR_OCULUS_PRESENT = modList.isLoaded("iris") || modList.isLoaded("oculus");
        SBW_PRESENT = modList.isLoaded("superbwarfare");
        GECKOLIB_PRESENT = modList.isLoaded("geckolib");

        LOGGER.info("[{}] Komodo={}, IF={}, SBW={}, GeckoLib={}, Iris/Oculus={}",
                MOD_NAME, KOMODO_PRESENT, IMMEDIATELYFAST_PRESENT, SBW_PRESENT, GECKOLIB_PRESENT,
                IRIS_OR_OCULUS_PRESENT);

        // These are warnings only; setup continues, and the absent flag simply stays false for
        // later readers.
        if (!KOMODO_PRESENT) {
            LOGGER.warn("[{}] Komodo not installed — compat mod will be inactive.", MOD_NAME);
        }
        if (!IMMEDIATELYFAST_PRESENT) {
            LOGGER.warn("[{}] ImmediatelyFast not installed — compat mod will be inactive.", MOD_NAME);
        }

        // A dedicated server loads no CLIENT config and has no client-side tracker.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        // enqueueWork runs the lambda on the main thread, so touch() creates the thread-local
        // depth counter on that thread.
        event.enqueueWork(() -> {
            LOGGER.info("[{}] Setup complete. bypass={}, lightmapRestore={}, invalidateNoOp={}",
                    MOD_NAME,
                    CONFIG.bypassEnabled.get(),
                    CONFIG.lightmapRestoreEnabled.get(),
                    CONFIG.invalidateNoOpEnabled.get());
            SbwBypassTracker.touch();
        });
    }
}
