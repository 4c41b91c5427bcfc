// Stand-in for Minecraft's Options: the F3 debug screen flag.
package net.minecraft.client;

public class Options {
    /** renderDebug: the F3 screen is showing. */
    public boolean f_92063_;
}
