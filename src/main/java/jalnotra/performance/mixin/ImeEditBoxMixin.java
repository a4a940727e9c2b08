/*
 * Keeps ImeClientTracker informed about an EditBox after m_93692_, m_94194_ and m_94186_ finish.
 * Each report uses this box as the widget and a flag that is true only when the box is focused and
 * m_94213_ returns true.
 */
package jalnotra.performance.mixin;

import jalnotra.performance.ime.ImeClientTracker;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EditBox.class)
public abstract class ImeEditBoxMixin {

    @Shadow(remap = false)
    public abstract boolean m_94213_();

    @Inject(method = "m_93692_(Z)V", at = @At("TAIL"), remap = false)
    private void hrFixes$onSetFocused(boolean focused, CallbackInfo ci) {
        // Uses the focused argument just applied. Example: focused true with m_94213_ false
        // reports false.
        ImeClientTracker.onWidgetFocusChanged(this, focused && m_94213_());
    }

    /**
     * Visibility and editable changes re-report the box's own focus together with m_94213_. The
     * passed flag is not used, so the state is recomputed after each change.
     */
    @Inject(method = "m_94194_(Z)V", at = @At("TAIL"), remap = false)
    private void hrFixes$onSetVisible(boolean visible, CallbackInfo ci) {
        ImeClientTracker.onWidgetFocusChanged(this, ((EditBox) (Object) this).m_93696_() && m_94213_());
    }

    @Inject(method = "m_94186_(Z)V", at = @At("TAIL"), remap = false)
    private void hrFixes$onSetEditable(boolean editable, CallbackInfo ci) {
        ImeClientTracker.onWidgetFocusChanged(this, ((EditBox) (Object) this).m_93696_() && m_94213_());
    }
}
