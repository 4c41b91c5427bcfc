package io.github.caltanex.komodoifcompat;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin configuration plugin.
 *
 * <p>Applies every mixin of this mod and records which ones were
 * applied, for the F3 overlay diagnostics.</p>
 */
public final class KomodoIfCompatMixinPlugin implements IMixinConfigPlugin {

    /**
     * This uses the same logger name as the mod class.
     */
    private static final Logger LOGGER = LogManager.getLogger("KomodoIfCompat");

    /** Base package for this mod's mixins, used for consistent name resolution. */
    private static final String MIXIN_PACKAGE = "io.github.caltanex.komodoifcompat.mixin.";

    @Override
    public void onLoad(String mixinPackage) {
        LOGGER.info("[komodo-if-compat] Mixin plugin loaded");
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null keeps the refmap named in the mixin JSON config.
        return null;
    }

    /**
     * Apply mixins always.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Every mixin applies whether or not the target mods are installed. The presence flags are
        // set only later, in common setup.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        // No-op
    }

    @Override
    public List<String> getMixins() {
        return null; // Use the mixin list from the JSON config
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass,
                         String mixinClassName, IMixinInfo mixinInfo) {
        // No-op
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass,
                          String mixinClassName, IMixinInfo mixinInfo) {
        // Track which mixins were successfully applied for F3 overlay diagnostics.
        // Strip the package prefix to get a short name like "MixinVehicleRenderer".
        String shortName = mixinClassName.substring(MIXIN_PACKAGE.length());
        // The short name is the class name minus the package prefix, e.g.
        // "io.github.caltanex.komodoifcompat.mixin.MixinVehicleRenderer" becomes
        // "MixinVehicleRenderer". A mixin in a subpackage keeps that part, as in "sub.MixinX", and
        // isApplied must be asked with exactly that string.
        MixinApplicationTracker.markApplied(shortName);
        LOGGER.debug("[komodo-if-compat] Mixin {} applied to {}", mixinClassName, targetClassName);
    }

    /**
     * Static registry of successfully-applied mixins.
     * Populated in {@link KomodoIfCompatMixinPlugin#postApply} and queried
     * by the F3 overlay to show real mixin status.
     */
    public static final class MixinApplicationTracker {

        /**
         * This is a concurrent set because postApply runs on whichever thread loads the target
         * class, while the overlay reads it on the render thread.
         */
        private static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();

        static void markApplied(String shortName) {
            APPLIED.add(shortName);
        }

        /**
         * Returns {@code true} if the mixin with the given short name has
         * been applied.
         *
         * @param shortName e.g. "MixinVehicleRenderer", "MixinGeoEntityRenderer"
         */
        public static boolean isApplied(String shortName) {
            return APPLIED.contains(shortName);
        }

        /** Returns an unmodifiable view of all applied mixin short names. */
        public static Set<String> all() {
            // This is a view, not a copy, so mixins applied later appear in it.
            return Collections.unmodifiableSet(APPLIED);
        }
    }
}
