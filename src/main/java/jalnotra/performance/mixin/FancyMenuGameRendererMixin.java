/*
 * Brackets GameRenderer's m_109089_ with enter and exit calls on FancyMenuPoseStackGuard, and
 * resets that guard at both the start and the end of m_109093_. The enter and exit calls must pair
 * up, and the resets give each m_109093_ call a fresh starting point even if an earlier bracket
 * was left open.
 */
package jalnotra.performance.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import jalnotra.performance.FancyMenuPoseStackGuard;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, remap = false)
public abstract class FancyMenuGameRendererMixin {

    @Inject(
            method = "m_109089_(FJLcom/mojang/blaze3d/vertex/PoseStack;)V",
            at = @At("HEAD"),
            require = 1,
            remap = false
    )
    private void hrFixes$enterRenderLevel(float partialTick, long finishTimeNano, PoseStack poseStack, CallbackInfo ci) {
        FancyMenuPoseStackGuard.enterRenderLevel();
    }

    /**
     * RETURN injections fire before each normal return only, so if m_109089_ throws, this exit
     * call is skipped and the guard stays entered.
     */
    @Inject(
            method = "m_109089_(FJLcom/mojang/blaze3d/vertex/PoseStack;)V",
            at = @At("RETURN"),
            require = 1,
            remap = false
    )
    private void hrFixes$exitRenderLevel(float partialTick, long finishTimeNano, PoseStack poseStack, CallbackInfo ci) {
        FancyMenuPoseStackGuard.exitRenderLevel();
    }

    /**
     * Resetting at HEAD as well as RETURN clears an enter left unmatched by an exception in an
     * earlier frame before this call does any work.
     */
    @Inject(
            method = "m_109093_(FJZ)V",
            at = @At("HEAD"),
            require = 1,
            remap = false
    )
    private void hrFixes$resetRenderLevelHead(float partialTick, long finishTimeNano, boolean advanceGameTime, CallbackInfo ci) {
        FancyMenuPoseStackGuard.resetRenderLevel();
    }

    @Inject(
            method = "m_109093_(FJZ)V",
            at = @At("RETURN"),
            require = 1,
            remap = false
    )
    private void hrFixes$resetRenderLevelReturn(float partialTick, long finishTimeNano, boolean advanceGameTime, CallbackInfo ci) {
        FancyMenuPoseStackGuard.resetRenderLevel();
    }
}
