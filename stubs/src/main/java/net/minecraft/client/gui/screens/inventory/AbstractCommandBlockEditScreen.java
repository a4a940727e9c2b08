// Stand-in for Minecraft 1.20.1's AbstractCommandBlockEditScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractCommandBlockEditScreen extends Screen {
    protected AbstractCommandBlockEditScreen() {
        super(Component.m_237115_("advMode.setCommand"));
    }
}
