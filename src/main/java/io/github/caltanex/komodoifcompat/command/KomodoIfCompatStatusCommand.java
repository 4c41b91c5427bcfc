/*
 * Adds a client-side chat command with two subcommands: status prints a color-coded report, and
 * reset calls the bypass tracker's reset. Forge delivers the client command registration event to
 * onRegisterClientCommands, which wires each subcommand to a static handler. The status report
 * reads the static presence flags and config on KomodoIfCompat, the applied mixin names from the
 * mixin plugin's tracker, and counters from SbwBypassTracker, then folds them into one verdict.
 * Small helpers build each styled line, so every section shares one layout: a two-space indent, a
 * label, and a colored value.
 */
package io.github.caltanex.komodoifcompat.command;

import com.mojang.brigadier.CommandDispatcher;

import io.github.caltanex.komodoifcompat.KomodoIfCompat;
import io.github.caltanex.komodoifcompat.KomodoIfCompatMixinPlugin;
import io.github.caltanex.komodoifcompat.client.SbwBypassTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registration happens through this annotation: Forge subscribes the static handler below on the
 * game event bus, and only on the client distribution.
 */
@Mod.EventBusSubscriber(modid = KomodoIfCompat.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public final class KomodoIfCompatStatusCommand {

    /**
     * Only static members exist here, so instances are blocked.
     */
    private KomodoIfCompatStatusCommand() {}

    /**
     * Runs when the client collects its own commands, so the command is handled on the client
     * side.
     */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The root literal has no executes of its own; only status and reset do, so the bare root
        // alone is an incomplete command for the dispatcher.
        dispatcher.register(
                Commands.m_82127_("komodoifcompat")
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> executeStatus(ctx.getSource())))
                        .then(Commands.m_82127_("reset")
                                .executes(ctx -> executeReset(ctx.getSource())))
        );
    }

    // ==================== /komodoifcompat status ====================

    private static int executeStatus(CommandSourceStack source) {
        // Config not loaded yet: report and stop
        if (KomodoIfCompat.CONFIG == null) {
            // Stops before any section because the config lines below dereference CONFIG;
            // returning 1 still reports the command as succeeded.
            source.m_288197_(
                    () -> Component.m_237113_("[komodo-if-compat] Config not loaded yet — mod still initializing.")
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555))),
                    false
            );
            return 1;
        }

        // ---- Header ----
        MutableComponent header = Component.m_237113_("=== Komodo-IF Compat Status ===")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x00AAFF)).m_131136_(true));
        // The header is built once, outside the supplier; every other line is built inside its own
        // lambda.
        source.m_288197_(() -> header, false);

        // ---- Mod presence ----
        source.m_288197_(
                () -> Component.m_237113_("--- Mods ---")
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA))),
                false
        );

        // Each required mod's link appears only when that mod is missing. The link text passed
        // here is repeated in getDownloadUrl, so the two must change together.
        source.m_288197_(() -> modLine("Komodo", KomodoIfCompat.KOMODO_PRESENT,
                "https://www.curseforge.com/minecraft/mc-mods/sbw-komodo-rendering-accelerator"), false);
        source.m_288197_(() -> modLine("ImmediatelyFast", KomodoIfCompat.IMMEDIATELYFAST_PRESENT,
                "https://modrinth.com/mod/immediatelyfast"), false);
        source.m_288197_(() -> modLine("Superb Warfare", KomodoIfCompat.SBW_PRESENT,
                "https://www.curseforge.com/minecraft/mc-mods/superb-warfare"), false);
        source.m_288197_(() -> modLine("GeckoLib", KomodoIfCompat.GECKOLIB_PRESENT,
                "https://modrinth.com/mod/geckolib"), false);
        // The optional renderer uses line instead of modLine, so it shows true or false with no
        // link and is never added to the missing list.
        source.m_288197_(() -> line("Iris/Oculus (optional)", KomodoIfCompat.IRIS_OR_OCULUS_PRESENT), false);

        // ---- Missing mods call-out ----
        List<String> missing = new ArrayList<>();
        // The list keeps this fixed order, which sets the order of the callout, the download lines
        // and the INACTIVE verdict text.
        if (!KomodoIfCompat.KOMODO_PRESENT) missing.add("Komodo");
        if (!KomodoIfCompat.IMMEDIATELYFAST_PRESENT) missing.add("ImmediatelyFast");
        if (!KomodoIfCompat.SBW_PRESENT) missing.add("Superb Warfare");
        if (!KomodoIfCompat.GECKOLIB_PRESENT) missing.add("GeckoLib");

        // With all four flags true, the callout and its blank spacer line are skipped entirely.
        if (!missing.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_(""), false);
            source.m_288197_(
                    () -> Component.m_237113_("MISSING MODS: " + String.join(", ", missing))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555)).m_131136_(true)),
                    false
            );
            source.m_288197_(
                    () -> Component.m_237113_("  This compat mod is inactive without these mods.")
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA))),
                    false
            );
            // The lambda can capture mod because an enhanced-for variable is effectively final
            // within each iteration.
            for (String mod : missing) {
                source.m_288197_(() -> downloadLine(mod), false);
            }
        }

        // ---- Config ----
        source.m_288197_(() -> Component.m_237113_(""), false);
        source.m_288197_(
                () -> Component.m_237113_("--- Config ---")
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA))),
                false
        );
        // These five flags are shown for information only; none of them feeds the verdict below.
        source.m_288197_(() -> line("Bypass enabled", KomodoIfCompat.CONFIG.bypassEnabled()), false);
        source.m_288197_(() -> line("Lightmap restore", KomodoIfCompat.CONFIG.lightmapRestoreEnabled()), false);
        source.m_288197_(() -> line("Invalidate no-op", KomodoIfCompat.CONFIG.invalidateNoOpEnabled()), false);
        source.m_288197_(() -> line("F3 overlay", KomodoIfCompat.CONFIG.f3OverlayEnabled()), false);
        source.m_288197_(() -> line("Log diagnostics", KomodoIfCompat.CONFIG.logDiagnostics()), false);

        // ---- Mixins — distinguish "not queried yet" from "actually skipped" ----
        source.m_288197_(() -> Component.m_237113_(""), false);
        source.m_288197_(
                () -> Component.m_237113_("--- Mixins ---")
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA))),
                false
        );

        // Mixins are matched by their simple name, so these string literals must equal the names
        // the plugin records.
        Set<String> applied = KomodoIfCompatMixinPlugin.MixinApplicationTracker.all();
        // Used only to tell PENDING from NOT APPLIED below. The statistics section takes its own
        // snapshot further down.
        long renderCount = SbwBypassTracker.snapshot().sbwRenderCount;

        source.m_288197_(() -> mixinLine("MixinVehicleRenderer", applied.contains("MixinVehicleRenderer")), false);
        source.m_288197_(() -> mixinLine("MixinGeoEntityRenderer", applied.contains("MixinGeoEntityRenderer")), false);

        // MixinKmodoLight applies lazily, when Komodo does a retained draw.
        // If sbwRenderCount == 0, no vehicle has been rendered yet, so it's not "skipped" yet.
        boolean kmodoApplied = applied.contains("MixinKmodoLight");
        // Three outcomes: applied wins outright. Otherwise a render count of zero gives PENDING,
        // and any count above zero gives NOT APPLIED. Both of these use a different color from the
        // failure color that mixinLine uses.
        if (kmodoApplied) {
            source.m_288197_(() -> mixinLine("MixinKmodoLight", true), false);
        } else if (renderCount == 0) {
            source.m_288197_(
                    () -> Component.m_237113_("  MixinKmodoLight: ")
                            .m_7220_(Component.m_237113_("PENDING").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFAA00))))
                            .m_7220_(Component.m_237113_(" (spawn and look at a vehicle first — this mixin applies lazily when Komodo does a retained draw)")
                                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA)))),
                    false
            );
        } else {
            source.m_288197_(
                    () -> Component.m_237113_("  MixinKmodoLight: ")
                            .m_7220_(Component.m_237113_("NOT APPLIED").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFAA00))))
                            .m_7220_(Component.m_237113_(" (Komodo may be using Flywheel only — no retained draws yet. This is harmless.)")
                                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA)))),
                    false
            );
        }

        // ---- Bypass tracker stats ----
        source.m_288197_(() -> Component.m_237113_(""), false);
        source.m_288197_(
                () -> Component.m_237113_("--- Bypass Statistics ---")
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xAAAAAA))),
                false
        );

        // All eight figures and the healthy() check below are read from this one snapshot object.
        SbwBypassTracker.Snapshot snap = SbwBypassTracker.snapshot();

        source.m_288197_(() -> stat("SBW renders seen", snap.sbwRenderCount), false);
        source.m_288197_(() -> stat("Bypass activations", snap.bypassActivationCount), false);
        source.m_288197_(() -> stat("getBuffer routed to vanilla", snap.routedGetBufferCount), false);
        source.m_288197_(() -> stat("Current depth", snap.currentDepth), false);
        source.m_288197_(() -> stat("Mismatched endSbwRender calls", snap.mismatchedEndCount), false);
        source.m_288197_(() -> stat("Frame resets (stuck counter)", snap.frameResetCount), false);
        source.m_288197_(() -> stat("Exceptions caught", snap.bypassedExceptions), false);
        source.m_288197_(() -> stat("Vanilla buffer initialized", snap.bufferInitialized), false);

        // ---- Verdict ----
        source.m_288197_(() -> Component.m_237113_(""), false);

        // The optional renderer is not part of any check, so its absence cannot change the
        // verdict.
        boolean komodoIfOk = KomodoIfCompat.KOMODO_PRESENT && KomodoIfCompat.IMMEDIATELYFAST_PRESENT;
        boolean allModsPresent = komodoIfOk && KomodoIfCompat.SBW_PRESENT && KomodoIfCompat.GECKOLIB_PRESENT;
        boolean mixinsOk = applied.contains("MixinVehicleRenderer") && applied.contains("MixinGeoEntityRenderer");
        boolean statsOk = snap.healthy();

        String verdict;
        int color;
        // Branches are checked in priority order. Example: all four mods present,
        // MixinVehicleRenderer applied but MixinGeoEntityRenderer not, so mixinsOk is false and
        // the mixin DEGRADED verdict shows even if snap.healthy() is true. MixinKmodoLight never
        // affects the result.
        if (!allModsPresent) {
            // Reuses the missing list built earlier, which is non-empty exactly when
            // allModsPresent is false, since both test the same four flags.
            verdict = "INACTIVE — missing: " + String.join(", ", missing);
            color = 0xFFAA00;
        } else if (!mixinsOk) {
            verdict = "DEGRADED — MixinVehicleRenderer or MixinGeoEntityRenderer failed to apply (check log)";
            color = 0xFF5555;
        } else if (!statsOk) {
            verdict = "DEGRADED — bypass running but exceptions or stuck counters detected";
            color = 0xFF5555;
        } else {
            verdict = "HEALTHY — bypass is active and operating normally";
            color = 0x55FF55;
        }

        // verdict and color are assigned once on every branch, so they are effectively final,
        // which the lambda capture requires.
        source.m_288197_(
                () -> Component.m_237113_("Verdict: " + verdict)
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(color)).m_131136_(true)),
                false
        );

        return 1;
    }

    // ==================== /komodoifcompat reset ====================

    private static int executeReset(CommandSourceStack source) {
        // The confirmation is sent unconditionally once frameReset returns; nothing checks what it
        // changed.
        SbwBypassTracker.frameReset();
        source.m_288197_(
                () -> Component.m_237113_("[komodo-if-compat] Tracker reset.")
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x00AAFF))),
                false
        );
        return 1;
    }

    // ==================== Formatting helpers ====================

    private static MutableComponent modLine(String name, boolean present, String downloadUrl) {
        // Text is appended in place to m, so the label, the status word and the optional link form
        // one chat line.
        MutableComponent m = Component.m_237113_("  " + name + ": ");
        if (present) {
            m.m_7220_(Component.m_237113_("INSTALLED").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x55FF55))));
        } else {
            m.m_7220_(Component.m_237113_("MISSING").m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555))));
            m.m_7220_(Component.m_237113_(" (" + downloadUrl + ")")
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x5555FF))));
        }
        return m;
    }

    /**
     * Used only for two-state results; the PENDING case for MixinKmodoLight is built inline
     * instead.
     */
    private static MutableComponent mixinLine(String name, boolean applied) {
        return Component.m_237113_("  " + name + ": ")
                .m_7220_(Component.m_237113_(applied ? "APPLIED" : "NOT APPLIED")
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(applied ? 0x00FF00 : 0xFF5555))));
    }

    private static Component downloadLine(String modName) {
        return Component.m_237113_("  Download " + modName + ": " + getDownloadUrl(modName))
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x5555FF)));
    }

    /**
     * The default is reached only by names outside the four cases; executeStatus passes names only
     * from its missing list, which holds just those four.
     */
    private static String getDownloadUrl(String modName) {
        return switch (modName) {
            case "Komodo" -> "https://www.curseforge.com/minecraft/mc-mods/sbw-komodo-rendering-accelerator";
            case "ImmediatelyFast" -> "https://modrinth.com/mod/immediatelyfast";
            case "Superb Warfare" -> "https://www.curseforge.com/minecraft/mc-mods/superb-warfare";
            case "GeckoLib" -> "https://modrinth.com/mod/geckolib";
            default -> "(unknown)";
        };
    }

    /**
     * Prints the boolean as the word true or false, with the value's color chosen by the boolean
     * itself; its output matches the boolean overload of stat.
     */
    private static MutableComponent line(String key, boolean value) {
        return Component.m_237113_("  " + key + ": ")
                .m_7220_(Component.m_237113_(Boolean.toString(value))
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(value ? 0x55FF55 : 0xFF5555))));
    }

    /**
     * Numeric counters print in one color whatever their value, so a nonzero exception count is
     * not highlighted here; problems surface only through the verdict.
     */
    private static MutableComponent stat(String key, long value) {
        return Component.m_237113_("  " + key + ": ")
                .m_7220_(Component.m_237113_(Long.toString(value))
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFFFFF))));
    }

    /**
     * Chosen over the long overload for boolean arguments; it builds exactly what line builds, so
     * the two helpers are interchangeable.
     */
    private static MutableComponent stat(String key, boolean value) {
        return Component.m_237113_("  " + key + ": ")
                .m_7220_(Component.m_237113_(Boolean.toString(value))
                        .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(value ? 0x55FF55 : 0xFF5555))));
    }
}
