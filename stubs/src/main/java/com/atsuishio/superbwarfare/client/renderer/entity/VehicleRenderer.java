// Stand-in for Superb Warfare's VehicleRenderer: a GeckoLib renderer for vehicles.
package com.atsuishio.superbwarfare.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VehicleRenderer<T extends Entity> extends GeoEntityRenderer<T> {
    public VehicleRenderer(Map<RenderType, Integer> model) {
        super(model);
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
