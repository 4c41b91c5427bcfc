// Stand-in for Minecraft's GameRenderer: holds the light texture.
package net.minecraft.client.renderer;

public class GameRenderer {
    private final LightTexture lightTexture = new LightTexture();

    /** lightTexture */
    public LightTexture m_109154_() {
        return lightTexture;
    }
}
