// Stand-in for Minecraft 1.20.1's Window (SRG names as this mod calls them).
package com.mojang.blaze3d.platform;

/**
 * Size stays fixed here; Minecraft's Window follows framebuffer resizes.
 */
public final class Window {
    private final long handle;
    private final int width;
    private final int height;
    private double guiScale = 1.0;

    public Window(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    public long m_85439_() {
        return handle;
    }

    public double m_85449_() {
        return guiScale;
    }

    public void m_85378_(double guiScale) {
        this.guiScale = guiScale;
    }

    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85447_() {
        return (int) Math.ceil(height / guiScale);
    }
}
