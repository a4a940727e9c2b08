// Stand-in for Minecraft 1.20.1's KeyMapping (SRG names as this mod calls them).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;

    /**
     * The category is ignored here; Minecraft stores it for the controls list.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
    }

    public boolean m_90832_(int keysym, int scancode) {
        return type == InputConstants.Type.KEYSYM ? keysym == key : type == InputConstants.Type.SCANCODE && scancode == key;
    }

    public String getName() {
        return name;
    }
}
