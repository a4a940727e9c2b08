// Stand-in for Minecraft 1.20.1's ChatComponent (SRG names as this mod calls them).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final OptionInstance<Double> chatLineSpacing;
    private final List<Component> messages = new ArrayList<>();
    private final Font font = new Font();

    public ChatComponent(OptionInstance<Double> chatLineSpacing) {
        this.chatLineSpacing = chatLineSpacing;
    }

    public void m_93785_(Component message) {
        messages.add(message);
    }

    /** Line height: one read of the spacing option. */
    public int m_240691_() {
        double spacing = chatLineSpacing.m_231551_();
        return (int) ((spacing + 1.0) * 9.0);
    }

    /**
     * Lines go top to bottom from y 0 with no fading or wrapping here, unlike Minecraft's chat.
     */
    public void m_280165_(GuiGraphics graphics, int tickCount, int mouseX, int mouseY) {
        int lineHeight = m_240691_();
        for (int i = 0; i < messages.size(); i++) {
            graphics.m_280056_(font, messages.get(i).getString(), 0, i * lineHeight, 0xFFFFFFFF, true);
        }
    }
}
