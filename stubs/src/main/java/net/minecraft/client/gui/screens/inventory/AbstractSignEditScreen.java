// Stand-in for Minecraft 1.20.1's AbstractSignEditScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractSignEditScreen extends Screen {
    protected AbstractSignEditScreen() {
        super(Component.m_237115_("sign.edit"));
    }
}
