// Stand-in for Minecraft 1.20.1's EditBox (SRG names as this mod calls them).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int cursor;
    private boolean visible = true;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String value) {
        this.value = value;
        cursor = value.length();
    }

    public int m_94207_() {
        return cursor;
    }

    public void m_94196_(int position) {
        cursor = Math.max(0, Math.min(position, value.length()));
    }

    /** Whether the box is visible. */
    public boolean m_94213_() {
        return visible;
    }

    /** Whether the box takes input: visible, focused and editable. */
    public boolean m_94204_() {
        return visible && m_93696_() && editable;
    }

    public void m_94194_(boolean visible) {
        this.visible = visible;
    }

    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void m_93692_(boolean focused) {
        super.m_93692_(focused);
    }

    /** Backspace (259) deletes before the cursor; left (263) and right (262) move it. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94204_()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case 263 -> m_94196_(cursor - 1);
            case 262 -> m_94196_(cursor + 1);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Any character is inserted here with no length cap, unlike Minecraft's default of 32 and its
     * character filter.
     */
    public boolean m_5534_(char character, int modifiers) {
        if (!m_94204_()) {
            return false;
        }
        value = value.substring(0, cursor) + character + value.substring(cursor);
        cursor++;
        return true;
    }
}
