// Stand-in for Minecraft 1.20.1's GuiEventListener (SRG names as this mod calls them).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    void m_93692_(boolean focused);

    boolean m_93696_();
}
