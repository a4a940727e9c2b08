// Stand-in for Minecraft 1.20.1's GameRenderer (SRG names as this mod calls them).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

public class GameRenderer {
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel) {
            m_109089_(partialTick, nanoTime, new PoseStack());
        }
    }

    public void m_109089_(float partialTick, long nanoTime, PoseStack poseStack) {
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 0.0F, -2000.0F);
        poseStack.m_85849_();
    }
}
