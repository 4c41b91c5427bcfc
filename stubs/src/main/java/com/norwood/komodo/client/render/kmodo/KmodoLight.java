// Stand-in for Komodo's KmodoLight: the end of a retained draw, which leaves the lightmap layer off and
// invalidates the BufferUploader.
package com.norwood.komodo.client.render.kmodo;

import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.Minecraft;

public final class KmodoLight {
    private KmodoLight() {}

    public static void finishRawDraw() {
        Minecraft.m_91087_().f_91063_.m_109154_().m_109891_();
        BufferUploader.m_231208_();
    }
}
