// Stand-in for Minecraft's BufferBuilder: collects the vertices of one draw between begin and end.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;
    private boolean building;

    public BufferBuilder(int capacity) {
    }

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.mode = mode;
        this.format = format;
        vertices = 0;
        building = true;
    }

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        vertices++;
    }

    public boolean building() {
        return building;
    }

    /** end: closes the builder and hands over what it holds. */
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode, format, vertices);
    }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
    }
}
