/*
 * Adds early exits to five FocusCooldown lookups. Before each body runs, GoetyFocusCooldownPatch
 * inspects one of the two shadowed maps together with the argument. If the patch says to
 * short-circuit, the method returns a neutral answer (0.0F, false, or nothing for the void
 * removal) without running. The three ItemStack methods check cooldownsSpecific, and the two Item
 * methods check cooldowns. Each injection has require = 1, so applying the mixin fails if a listed
 * method descriptor is absent.
 */
package jalnotra.performance.mixin;

import com.Polarice3.Goety.common.capabilities.soulenergy.FocusCooldown;

import jalnotra.performance.GoetyFocusCooldownPatch;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = FocusCooldown.class, remap = false)
public abstract class GoetyFocusCooldownMixin {

    /**
     * Bound to the target's item-keyed map, which is only passed to
     * shouldShortCircuitItemCooldown. Its value type is never used, so it stays a wildcard.
     */
    @Shadow(remap = false)
    public Map<Item, ?> cooldowns;

    /**
     * Bound to the target's string-keyed map, which is read only by the three ItemStack injections
     * below.
     */
    @Shadow(remap = false)
    public Map<String, ?> cooldownsSpecific;

    @Inject(
            method = "getSpecificCooldownPercent(Lnet/minecraft/world/item/ItemStack;)F",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private void hrFixes$skipEmptySpecificCooldownPercent(ItemStack stack, CallbackInfoReturnable<Float> cir) {
        // Setting a return value on this cancellable callback also cancels the method, so the
        // caller gets 0.0F. When the patch returns false, the original body runs untouched.
        if (GoetyFocusCooldownPatch.shouldShortCircuitSpecificCooldown(this.cooldownsSpecific, stack)) {
            cir.setReturnValue(0.0F);
        }
    }

    @Inject(
            method = "isOnSpecificCooldown(Lnet/minecraft/world/item/ItemStack;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private void hrFixes$skipEmptyIsOnSpecificCooldown(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Returns false without running the original lookup, using the same test as the percent
        // lookup above, so the two answers agree.
        if (GoetyFocusCooldownPatch.shouldShortCircuitSpecificCooldown(this.cooldownsSpecific, stack)) {
            cir.setReturnValue(Boolean.FALSE);
        }
    }

    @Inject(
            method = "removeSpecificCooldown(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private void hrFixes$skipEmptyRemoveSpecificCooldown(Player player, Level level, ItemStack stack, CallbackInfo ci) {
        // A void target has no return value to set, so cancel() skips the whole removal for this
        // stack.
        if (GoetyFocusCooldownPatch.shouldShortCircuitSpecificCooldown(this.cooldownsSpecific, stack)) {
            ci.cancel();
        }
    }

    @Inject(
            method = "getCooldownPercent(Lnet/minecraft/world/item/Item;)F",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private void hrFixes$skipEmptyCooldownPercent(Item item, CallbackInfoReturnable<Float> cir) {
        // Item-keyed counterpart of the specific percent check, gated on the cooldowns map
        // instead.
        if (GoetyFocusCooldownPatch.shouldShortCircuitItemCooldown(this.cooldowns, item)) {
            cir.setReturnValue(0.0F);
        }
    }

    @Inject(
            method = "isOnCooldown(Lnet/minecraft/world/item/Item;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            remap = false
    )
    private void hrFixes$skipEmptyIsOnCooldown(Item item, CallbackInfoReturnable<Boolean> cir) {
        if (GoetyFocusCooldownPatch.shouldShortCircuitItemCooldown(this.cooldowns, item)) {
            cir.setReturnValue(Boolean.FALSE);
        }
    }
}
