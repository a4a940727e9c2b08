/*
 * Forwards three Minecraft client events to ImeClientTracker, each after its method reaches its
 * final return. These are the screen passed to m_91152_, the active flag passed to m_7440_, and
 * every run of m_91398_.
 */
package jalnotra.performance.mixin;

import jalnotra.performance.ime.ImeClientTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class ImeMinecraftMixin {

    /**
     * The screen argument is passed on unchanged, so whatever value m_91152_ received also reaches
     * onScreenChanged.
     */
    @Inject(method = "m_91152_(Lnet/minecraft/client/gui/screens/Screen;)V", at = @At("TAIL"), remap = false)
    private void hrFixes$onSetScreen(Screen nextScreen, CallbackInfo ci) {
        ImeClientTracker.onScreenChanged(nextScreen);
    }

    @Inject(method = "m_7440_(Z)V", at = @At("TAIL"), remap = false)
    private void hrFixes$onSetWindowActive(boolean active, CallbackInfo ci) {
        ImeClientTracker.onWindowActiveChanged(active);
    }

    @Inject(method = "m_91398_()V", at = @At("TAIL"), remap = false)
    private void hrFixes$onTick(CallbackInfo ci) {
        ImeClientTracker.onClientTick();
    }
}
