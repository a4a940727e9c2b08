// Stand-in for Minecraft 1.20.1's Minecraft client (SRG names as this mod calls them).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static Minecraft instance;

    public Screen f_91080_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    private final Window window;
    private boolean windowActive = true;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * A null screen just clears the current one here, where Minecraft may open the title screen
     * instead.
     */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85447_());
        }
    }

    public void m_7440_(boolean active) {
        windowActive = active;
    }

    public boolean m_91302_() {
        return windowActive;
    }

    public void m_91398_() {
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
    }

    public Window m_91268_() {
        return window;
    }
}
