// Stand-in for Minecraft's Window: its height and GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int height;
    private final int guiScale;

    public Window(int height, int guiScale) {
        this.height = height;
        this.guiScale = guiScale;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return (height + guiScale - 1) / guiScale;
    }
}
