// Stand-in for Minecraft's MultiBufferSource and its vanilla BufferSource: a BufferBuilder for each
// layer asked for, drawn under the layer's render state when the batch ends.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;
        private final Map<RenderType, BufferBuilder> fixedBuffers;
        /** The layer the shared builder holds; asking for another draws it first. */
        private RenderType lastState;

        public BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            BufferBuilder buffer = fixedBuffers.getOrDefault(renderType, builder);
            if (buffer == builder && lastState != renderType) {
                if (lastState != null) m_109912_(lastState);
                lastState = renderType;
            }
            if (!buffer.building()) buffer.m_166779_(renderType.m_173186_(), renderType.m_110508_());
            return buffer;
        }

        /** endBatch: draws every layer that holds vertices. */
        public void m_109911_() {
            if (lastState != null) m_109912_(lastState);
            fixedBuffers.keySet().forEach(this::m_109912_);
        }

        /** endBatch(RenderType): draws that layer, if it holds vertices. */
        public void m_109912_(RenderType renderType) {
            BufferBuilder buffer = fixedBuffers.getOrDefault(renderType, builder);
            if (buffer == builder) {
                if (lastState != renderType) return;
                lastState = null;
            }
            if (!buffer.building()) return;
            renderType.m_110185_();
            BufferUploader.m_231202_(buffer.m_231175_());
            renderType.m_110188_();
        }
    }
}
