// Stand-in for Minecraft 1.20.1's ChatScreen (SRG names as this mod calls them).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected EditBox f_95573_;
    private final String initialText;

    public ChatScreen(String initialText) {
        super(Component.m_237115_("chat_screen.title"));
        this.initialText = initialText;
    }

    @Override
    protected void m_7856_() {
        // Unlike Minecraft, no 256-character limit is set on the box here.
        f_95573_ = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237115_("chat.editBox"));
        f_95573_.m_94144_(initialText);
        m_7787_(f_95573_);
        m_7522_(f_95573_);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return super.m_6375_(mouseX, mouseY, button);
    }
}
