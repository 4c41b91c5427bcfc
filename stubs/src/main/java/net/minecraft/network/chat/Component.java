// Stand-in for Minecraft's Component: chat text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, with that of the appended parts. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }
}
