// Stand-in for Minecraft's GuiGraphics: prints each fill and text it is asked to draw.
package net.minecraft.client.gui;

public class GuiGraphics {
    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        System.out.printf("gui fill (%d,%d)-(%d,%d) #%08X%n", x1, y1, x2, y2, argb);
    }

    /** drawString; returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int rgb, boolean shadow) {
        System.out.printf("gui text (%d,%d) #%06X%s %s%n", x, y, rgb, shadow ? " shadow" : "", text);
        return x + font.m_92895_(text);
    }
}
