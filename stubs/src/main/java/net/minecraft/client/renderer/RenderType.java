// Stand-in for Minecraft's RenderType: a named layer with its draw mode and vertex format, which sets
// up (and clears) the render state that draws are made under.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private static RenderType current;

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.format = format;
        this.mode = mode;
    }

    /** The layer whose render state is set up now, or null. */
    public static RenderType current() {
        return current;
    }

    /** mode */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    /** format */
    public VertexFormat m_110508_() {
        return format;
    }

    /** setupRenderState */
    public void m_110185_() {
        current = this;
    }

    /** clearRenderState */
    public void m_110188_() {
        current = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
