// Stand-in for Minecraft 1.20.1's Screen (SRG names as this mod calls them).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        f_96539_ = title;
    }

    /** Stores the client and size, drops the old widgets and focus, then runs the init hook. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {
    }

    public GuiEventListener m_7222_() {
        return focused;
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null) {
            focused.m_93692_(false);
        }
        if (listener != null) {
            listener.m_93692_(true);
        }
        focused = listener;
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }

    public void m_7861_() {
    }

    public void m_86600_() {
    }

    /**
     * Only a focused edit box gets the key here; Minecraft also closes on Escape and moves focus
     * with Tab.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return focused instanceof EditBox box && box.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_5534_(char character, int modifiers) {
        return focused instanceof EditBox box && box.m_5534_(character, modifiers);
    }

    /** Focuses the first widget under the point. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Focus is taken without calling the widget's own click handler, unlike Minecraft.
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget
                    && mouseX >= widget.m_252754_() && mouseX < widget.m_252754_() + widget.m_5711_()
                    && mouseY >= widget.m_252907_() && mouseY < widget.m_252907_() + widget.m_93694_()) {
                m_7522_(widget);
                return true;
            }
        }
        return false;
    }
}
