// Stand-in for GeckoLib's GeoEntityRenderer: draws its model, asking the buffer source for each
// render type of the model and writing that part's vertices.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

public class GeoEntityRenderer<T extends Entity> extends EntityRenderer<T> {
    /** Vertices of the model, by render type. */
    private final Map<RenderType, Integer> model;

    public GeoEntityRenderer(Map<RenderType, Integer> model) {
        this.model = model;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        model.forEach((renderType, vertices) -> {
            VertexConsumer buffer = bufferSource.m_6299_(renderType);
            for (int i = 0; i < vertices; i++) buffer.m_5752_();
        });
    }
}
