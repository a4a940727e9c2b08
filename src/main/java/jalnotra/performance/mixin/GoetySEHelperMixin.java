/*
 * Takes over three static SEHelper methods, each by setting a return value at HEAD, so none of the
 * original bodies run. getCapability comes from GoetyFocusCooldownPatch.resolveCapability with
 * SEProvider.CAPABILITY and SEImp::new. isOnCooldown and getCooldownPercent answer from the
 * player's FocusCooldown. A null argument, a null FocusCooldown, maps that hasNoActiveCooldowns
 * accepts, or an m_41619_ stack all give false or 0.0F. Otherwise the item cooldown is consulted
 * first and then the stack-specific one.
 */
package jalnotra.performance.mixin;

import com.Polarice3.Goety.common.capabilities.soulenergy.FocusCooldown;
import com.Polarice3.Goety.common.capabilities.soulenergy.ISoulEnergy;
import com.Polarice3.Goety.common.capabilities.soulenergy.SEImp;
import com.Polarice3.Goety.common.capabilities.soulenergy.SEProvider;
import com.Polarice3.Goety.utils.SEHelper;

import jalnotra.performance.GoetyFocusCooldownPatch;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = SEHelper.class, remap = false)
public abstract class GoetySEHelperMixin {

    @Inject(
            method = "getCapability(Lnet/minecraft/world/entity/player/Player;)Lcom/Polarice3/Goety/common/capabilities/soulenergy/ISoulEnergy;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private static void hrFixes$lazyGetCapability(Player player, CallbackInfoReturnable<ISoulEnergy> cir) {
        cir.setReturnValue(GoetyFocusCooldownPatch.resolveCapability(player, SEProvider.CAPABILITY, SEImp::new));
    }

    @Inject(
            method = "isOnCooldown(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private static void hrFixes$fastIsOnCooldown(Player player, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Null checks come before getFocusCoolDown so that a null player is never passed to it.
        if (player == null || stack == null) {
            cir.setReturnValue(Boolean.FALSE);
            return;
        }
        FocusCooldown cooldown = SEHelper.getFocusCoolDown(player);
        // Both maps are checked once up front, so an idle FocusCooldown answers without any
        // per-item lookup.
        if (cooldown == null
                || GoetyFocusCooldownPatch.hasNoActiveCooldowns(cooldown.cooldowns, cooldown.cooldownsSpecific)
                || stack.m_41619_()) {
            cir.setReturnValue(Boolean.FALSE);
            return;
        }
        // The short-circuit OR means the specific lookup runs only when the item lookup returns
        // false. Both calls still pass through GoetyFocusCooldownMixin's own guards.
        cir.setReturnValue(cooldown.isOnCooldown(stack.m_41720_()) || cooldown.isOnSpecificCooldown(stack));
    }

    @Inject(
            method = "getCooldownPercent(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)F",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private static void hrFixes$fastGetCooldownPercent(Player player, ItemStack stack, CallbackInfoReturnable<Float> cir) {
        if (player == null || stack == null) {
            cir.setReturnValue(0.0F);
            return;
        }
        FocusCooldown cooldown = SEHelper.getFocusCoolDown(player);
        if (cooldown == null
                || GoetyFocusCooldownPatch.hasNoActiveCooldowns(cooldown.cooldowns, cooldown.cooldownsSpecific)
                || stack.m_41619_()) {
            cir.setReturnValue(0.0F);
            return;
        }
        float itemCooldown = cooldown.getCooldownPercent(stack.m_41720_());
        // Example: an item percent of 0.25F is returned as is, while 0.0F, or any negative value,
        // falls through to getSpecificCooldownPercent for the stack.
        cir.setReturnValue(itemCooldown > 0.0F ? itemCooldown : cooldown.getSpecificCooldownPercent(stack));
    }
}
