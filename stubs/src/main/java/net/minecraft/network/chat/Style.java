// Stand-in for Minecraft's Style: colour and boldness of chat text.
package net.minecraft.network.chat;

public record Style(TextColor color, boolean bold) {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, false);

    /** withColor */
    public Style m_131148_(TextColor color) {
        return new Style(color, bold);
    }

    /** withBold */
    public Style m_131136_(Boolean bold) {
        return new Style(color, bold);
    }
}
