/*
 * Cancels DefaultAttributes.m_22299_ at its start when the id's m_135827_ equals illageandspillage
 * and its m_135815_ equals bone or axe. A null id, or any other id, leaves the method to run
 * unchanged.
 */
package jalnotra.performance.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the default attribute handling for the illageandspillage "bone" and "axe"
 * entities.
 */
@Mixin(DefaultAttributes.class)
public abstract class IllageAndSpillageAttributesGuardMixin {

    @Inject(method = "m_22299_(Lnet/minecraft/resources/ResourceLocation;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void hrFixes$skipNonLivingProjectileAttributeWarning(ResourceLocation resourceLocation, CallbackInfo ci) {
        // The literal is the receiver of equals, so a null from m_135827_ just compares unequal.
        // Any other value returns here before m_135815_ is read.
        if (resourceLocation == null || !"illageandspillage".equals(resourceLocation.m_135827_())) {
            return;
        }

        // Matching is exact and case-sensitive. For example, a path of bone_spike or Bone lets
        // m_22299_ run normally.
        String path = resourceLocation.m_135815_();
        if ("bone".equals(path) || "axe".equals(path)) {
            ci.cancel();
        }
    }
}
