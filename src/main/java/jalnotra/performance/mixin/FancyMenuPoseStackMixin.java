/*
 * Empty mixin on PoseStack that adds no members and only sets priority 1500.
 */
package jalnotra.performance.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = PoseStack.class, priority = 1_500, remap = false)
public abstract class FancyMenuPoseStackMixin {
}
