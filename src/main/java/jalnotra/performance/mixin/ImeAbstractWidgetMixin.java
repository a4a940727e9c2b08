/*
 * Reports focus changes to ImeClientTracker after AbstractWidget's m_93692_ completes, but only
 * for MultiLineEditBox instances. EditBox focus goes through ImeEditBoxMixin instead.
 */
package jalnotra.performance.mixin;

import jalnotra.performance.ime.ImeClientTracker;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.MultiLineEditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractWidget.class)
public abstract class ImeAbstractWidgetMixin {

    @Inject(method = "m_93692_(Z)V", at = @At("TAIL"), remap = false)
    private void hrFixes$onSetFocused(boolean focused, CallbackInfo ci) {
        // The cast to Object is needed because, to the compiler, the mixin class is unrelated to
        // MultiLineEditBox.
        if ((Object) this instanceof MultiLineEditBox) {
            ImeClientTracker.onWidgetFocusChanged(this, focused);
        }
    }
}
