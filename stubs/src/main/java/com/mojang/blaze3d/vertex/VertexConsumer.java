// Stand-in for Minecraft's VertexConsumer: takes the vertices of a draw.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** endVertex: one vertex is complete. */
    void m_5752_();
}
