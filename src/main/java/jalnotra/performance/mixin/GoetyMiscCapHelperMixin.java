/*
 * Overrides MiscCapHelper.getCapability for any LivingEntity. The lookup is handed to
 * GoetyFocusCooldownPatch.resolveCapability with MiscProvider.CAPABILITY and MiscImp::new, the
 * same helper the lichdom and soul energy capability mixins call with their own provider and
 * implementation.
 */
package jalnotra.performance.mixin;

import com.Polarice3.Goety.common.capabilities.misc.IMisc;
import com.Polarice3.Goety.common.capabilities.misc.MiscImp;
import com.Polarice3.Goety.common.capabilities.misc.MiscProvider;
import com.Polarice3.Goety.utils.MiscCapHelper;

import jalnotra.performance.GoetyFocusCooldownPatch;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = MiscCapHelper.class, remap = false)
public abstract class GoetyMiscCapHelperMixin {

    /**
     * The handler is static to match the static target. require = 1 makes applying the mixin fail
     * unless getCapability with this LivingEntity descriptor exists, and cancellable is needed for
     * setReturnValue to end the call.
     */
    @Inject(
            method = "getCapability(Lnet/minecraft/world/entity/LivingEntity;)Lcom/Polarice3/Goety/common/capabilities/misc/IMisc;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private static void hrFixes$lazyGetCapability(LivingEntity entity, CallbackInfoReturnable<IMisc> cir) {
        // Always replaces the result, and the original body never runs. The entity is passed on
        // as is.
        cir.setReturnValue(GoetyFocusCooldownPatch.resolveCapability(entity, MiscProvider.CAPABILITY, MiscImp::new));
    }
}
