// Stand-in for Minecraft's client: the one instance, with its options, game renderer, window and font.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    private static Minecraft instance;

    /** options */
    public final Options f_91066_ = new Options();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** font */
    public final Font f_91062_ = new Font();
    private final Window window;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }
}
