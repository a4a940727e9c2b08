// Stand-in for Minecraft 1.20.1's BookEditScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BookEditScreen extends Screen {
    public BookEditScreen() {
        super(Component.m_237115_("book.editTitle"));
    }
}
