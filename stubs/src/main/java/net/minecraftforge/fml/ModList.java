// Stand-in for Forge's ModList: the ids of the mods installed.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static ModList instance;

    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = modIds;
    }

    /** Set by the loader once it knows the mods. */
    public static void set(Set<String> modIds) {
        instance = new ModList(Set.copyOf(modIds));
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
