// Stand-in for Minecraft 1.20.1's MultiLineEditBox.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * The placeholder is ignored here; Minecraft shows it while the box is empty.
 */
public class MultiLineEditBox extends AbstractWidget {
    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
    }
}
