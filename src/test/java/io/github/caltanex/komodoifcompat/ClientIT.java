/*
 * Runs the packaged mod inside the stub client jar as a child process for each test, sends typed
 * lines on its standard input and checks the merged output text. Each call starts from a fresh
 * temporary game directory. When a config body is given, it is written under a "[general]" header
 * before launch so the mod reads it at startup. The tests then check the printed lines, and
 * sometimes the config file the run left behind, for setup messages, mixin status, draw order,
 * lightmap and invalidate lines, the F3 line and command replies.
 */
package io.github.caltanex.komodoifcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The mod as a user meets it: the stand-in client started by the README's command on the packaged
 * mod, typed lines in, printed lines out. Each run is a JVM of its own, since Mixin's state is global.
 */
class ClientIT {
    /**
     * Mod IDs passed as --mods; the stub client adds the mod's own ID plus forge and minecraft to
     * the loaded set itself.
     */
    private static final String ALL_MODS = "komodo,immediatelyfast,superbwarfare,geckolib";

    /**
     * Reassigned by every client call, so after a test with two runs it points only at the second
     * run's directory.
     */
    private Path gameDir;

    /**
     * The java binary comes from the running JVM's home, and both jar paths are relative, so the
     * tests must run from the project root after both jars are built.
     */
    private String client(String mods, String config, String... lines) throws Exception {
        gameDir = Files.createTempDirectory("game");
        if (config != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/komodoifcompat.toml"), "[general]\n" + config);
        }
        Process client = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "stubs/target/stubs.jar", "--mod", "target/komodoifcompat.jar",
                "--mods", mods, "--gameDir", gameDir.toString()).redirectErrorStream(true).start();
        // Closing standard input ends the stub's read loop, so it exits; left open, the read below
        // would wait forever.
        try (OutputStream in = client.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waiting for exit, so the child can't stall on a full output
        // pipe.
        String out = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, client.waitFor(), out);
        return out;
    }

    /**
     * The limit of -1 keeps trailing empty parts, so a match at the very end still counts: "a,b,"
     * split on "," gives 3 parts, which is 2 matches; quoting makes brackets such as "[K-IF]"
     * literal.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void loadRegistersTheClientConfigAndTheSetupListener() throws Exception {
        // With no config passed, the file checked below is the one the mod wrote out with its
        // defaults.
        String out = client(ALL_MODS, null);
        assertTrue(out.contains("Komodo=true, IF=true, SBW=true, GeckoLib=true, Iris/Oculus=false"), out);
        String written = Files.readString(gameDir.resolve("config/komodoifcompat.toml"));
        assertTrue(written.contains("[general]") && written.contains("f3OverlayEnabled = true"), written);
    }

    @Test
    void setupWarnsOfMissingKomodoAndImmediatelyFast() throws Exception {
        // Listing oculus alone is enough for the Iris/Oculus flag to read true.
        String out = client("superbwarfare,oculus", null);
        assertTrue(out.contains("Komodo=false, IF=false, SBW=true, GeckoLib=false, Iris/Oculus=true"), out);
        assertTrue(out.contains("[WARN] [KomodoIfCompat]: [Komodo-ImmediatelyFast Compat] Komodo not installed"), out);
        assertTrue(out.contains("ImmediatelyFast not installed"), out);
        assertTrue(out.contains("Setup complete. bypass=true, lightmapRestore=true, invalidateNoOp=true"), out);
    }

    @Test
    void configKeysAreReadFromTheFileAndAnAbsentKeyTakesItsDefault() throws Exception {
        // Only bypassEnabled is set, so lightmapRestoreEnabled must come from its default and also
        // be written back into the file.
        String out = client(ALL_MODS, "bypassEnabled = false\n", "/komodoifcompat status");
        assertTrue(out.contains("Bypass enabled: false") && out.contains("Lightmap restore: true"), out);
        assertTrue(Files.readString(gameDir.resolve("config/komodoifcompat.toml")).contains("lightmapRestoreEnabled = true"));
    }

    @Test
    void pluginRecordsEachAppliedMixin() throws Exception {
        // Status is printed twice, so each always-applied mixin shows twice, while the KmodoLight
        // mixin reads PENDING until the first frame calls Komodo's finishRawDraw and that class
        // loads.
        String out = client(ALL_MODS, null, "/komodoifcompat status", "frame 1", "/komodoifcompat status");
        assertEquals(2, count(out, "MixinVehicleRenderer: APPLIED"), out);
        assertEquals(2, count(out, "MixinGeoEntityRenderer: APPLIED"), out);
        assertTrue(out.indexOf("MixinKmodoLight: PENDING") < out.indexOf("MixinKmodoLight: APPLIED"), out);
    }

    @Test
    void bypassDrawsEachVehicleFromThePoolAndOffLeavesThemToTheHostBatch() throws Exception {
        // Two vehicles with three layers each give 6 routed getBuffer calls, and the first-render
        // line appears once even though two vehicles render.
        String on = client(ALL_MODS, "logDiagnostics = true\n", "frame 2", "/komodoifcompat status");
        // The cut ends at Komodo's lightmap-off line, so it counts only each vehicle's own
        // 24-vertex cutout draw flushed from the pool.
        assertEquals(2, count(on.substring(0, on.indexOf("lightmap layer off")), "draw entity_cutout QUADS NEW_ENTITY vertices=24"), on);
        assertEquals(1, count(on, "First SBW vehicle render"), on);
        assertTrue(on.contains("getBuffer routed to vanilla: 6"), on);

        // With the bypass off, both vehicles wait in the host batch and come out as one 48-vertex
        // draw after Komodo's draw; this run leaves logDiagnostics unset.
        String off = client(ALL_MODS, "bypassEnabled = false\n", "frame 2", "/komodoifcompat status");
        assertTrue(off.indexOf("lightmap layer off") < off.indexOf("draw entity_cutout QUADS NEW_ENTITY vertices=48"), off);
        assertTrue(off.contains("getBuffer routed to vanilla: 0"), off);
        assertFalse(off.contains("First SBW vehicle render"), off);
    }

    @Test
    void lightmapIsOnAgainAfterKomodosDrawOnlyWhenRestoreIsEnabled() throws Exception {
        // Komodo's finishRawDraw turns the layer off, and the restore turns it on again on the
        // very next line.
        assertTrue(client(ALL_MODS, null, "frame 1").contains("lightmap layer off\nlightmap layer on\n"));
        assertFalse(client(ALL_MODS, "lightmapRestoreEnabled = false\n", "frame 1").contains("lightmap layer on"));
    }

    @Test
    void invalidateInsideKomodosDrawIsSkippedOnlyWhenTheNoOpIsEnabled() throws Exception {
        // The stub uploader prints a numbered line per invalidate, so no such line means the call
        // was skipped.
        assertFalse(client(ALL_MODS, null, "frame 1").contains("BufferUploader invalidate"));
        assertTrue(client(ALL_MODS, "invalidateNoOpEnabled = false\n", "frame 1").contains("BufferUploader invalidate #1"));
    }

    @Test
    void f3OverlayDrawsOneLineAFrameWithTheDebugScreenOn() throws Exception {
        // The first frame runs with the debug screen off, "f3" turns it on, and the second frame
        // prints one line even though the stub posts three overlay events per frame.
        String out = client(ALL_MODS, null, "frame 1", "f3", "frame 1");
        assertEquals(1, count(out, "[K-IF]"), out);
        assertTrue(out.contains("gui text (3,208) #55FF55 [K-IF] depth=0 routed=6 renders=2 health=OK"), out);
        // Without immediatelyfast among the mods, no overlay line is drawn.
        assertFalse(client("komodo,superbwarfare,geckolib", null, "f3", "frame 1").contains("[K-IF]"));
    }

    @Test
    void statusNamesTheMissingModsWithDownloadsAndTheVerdict() throws Exception {
        assertTrue(client(ALL_MODS, null, "/komodoifcompat status").contains("Verdict: HEALTHY"));
        String out = client("komodo,immediatelyfast", null, "/komodoifcompat status");
        assertTrue(out.contains("MISSING MODS: Superb Warfare, GeckoLib"), out);
        assertTrue(out.contains("  Download GeckoLib: https://modrinth.com/mod/geckolib"), out);
        assertTrue(out.contains("Verdict: INACTIVE — missing: Superb Warfare, GeckoLib"), out);
    }

    @Test
    void resetSaysSoAndAnUnknownSubcommandIsAnError() throws Exception {
        // The leading slash is stripped before dispatch, so the error repeats the input without
        // it.
        String out = client(ALL_MODS, null, "/komodoifcompat reset", "/komodoifcompat nope");
        assertTrue(out.contains("[komodo-if-compat] Tracker reset."), out);
        assertTrue(out.contains("Unknown or incomplete command: komodoifcompat nope<--[HERE]"), out);
    }
}
