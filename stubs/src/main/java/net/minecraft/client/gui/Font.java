// Stand-in for Minecraft 1.20.1's Font (SRG names as this mod calls them).
package net.minecraft.client.gui;

public class Font {
    public final int f_92710_ = 9;

    /** Every character is 6 pixels wide here. */
    public int m_92895_(String text) {
        return text.length() * 6;
    }
}
