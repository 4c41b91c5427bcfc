// Stand-in for Minecraft's LightTexture: turns the lightmap texture layer on and off, printing it.
package net.minecraft.client.renderer;

public class LightTexture {
    /** turnOnLightLayer */
    public void m_109896_() {
        System.out.println("lightmap layer on");
    }

    /** turnOffLightLayer */
    public void m_109891_() {
        System.out.println("lightmap layer off");
    }
}
