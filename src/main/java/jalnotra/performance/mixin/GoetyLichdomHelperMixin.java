/*
 * Replaces LichdomHelper.getCapability so that every call resolves the player's ILichdom through
 * GoetyFocusCooldownPatch.resolveCapability, passing LichProvider.CAPABILITY and LichImp::new.
 * This is the same shared helper that the soul energy and misc helper mixins use.
 */
package jalnotra.performance.mixin;

import com.Polarice3.Goety.common.capabilities.lichdom.ILichdom;
import com.Polarice3.Goety.common.capabilities.lichdom.LichImp;
import com.Polarice3.Goety.common.capabilities.lichdom.LichProvider;
import com.Polarice3.Goety.utils.LichdomHelper;

import jalnotra.performance.GoetyFocusCooldownPatch;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = LichdomHelper.class, remap = false)
public abstract class GoetyLichdomHelperMixin {

    /**
     * The handler is static because the target method is static. require = 1 makes applying the
     * mixin fail if getCapability with this exact descriptor is missing.
     */
    @Inject(
            method = "getCapability(Lnet/minecraft/world/entity/player/Player;)Lcom/Polarice3/Goety/common/capabilities/lichdom/ILichdom;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private static void hrFixes$lazyGetCapability(Player player, CallbackInfoReturnable<ILichdom> cir) {
        // The return value is set unconditionally, so the original getCapability body never runs
        // and the caller receives exactly what resolveCapability returns for this player.
        cir.setReturnValue(GoetyFocusCooldownPatch.resolveCapability(player, LichProvider.CAPABILITY, LichImp::new));
    }
}
