// Stand-in for Minecraft's BufferUploader: "draws" a finished buffer by printing it under the render
// state set up, and counts invalidations.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.RenderType;

public final class BufferUploader {
    private static int invalidations;

    private BufferUploader() {}

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        System.out.println("draw " + RenderType.current() + " " + buffer.mode() + " " + buffer.format()
                + " vertices=" + buffer.vertexCount());
    }

    /** invalidate: forgets the last bound vertex buffer. */
    public static void m_231208_() {
        System.out.println("BufferUploader invalidate #" + ++invalidations);
    }
}
