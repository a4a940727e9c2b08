package jalnotra.performance.mixin;

import dev.shadowsoffire.apotheosis.Apotheosis;
import dev.shadowsoffire.apotheosis.adventure.compat.AdventureJEIPlugin;
import dev.shadowsoffire.apotheosis.adventure.socket.SocketingRecipe;

import jalnotra.performance.SocketingJeiExtension;

import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/*
 * Replaces AdventureJEIPlugin's vanilla category extension registration so that
 * socketing recipes use this mod's SocketingJeiExtension in the smithing category.
 */
@Pseudo
@Mixin(value = AdventureJEIPlugin.class, remap = false)
public abstract class ApotheosisJeiMixin {

    /**
     * Has the same name and signature as the target method and no injection annotation, so its
     * body stands in for the original registration.
     */
    public void registerVanillaCategoryExtensions(IVanillaCategoryExtensionRegistration registration) {
        // With the Apotheosis adventure module off, nothing is added to the smithing category.
        if (!Apotheosis.enableAdventure) return;
        registration.getSmithingCategory().addExtension(SocketingRecipe.class, new SocketingJeiExtension());
    }
}
