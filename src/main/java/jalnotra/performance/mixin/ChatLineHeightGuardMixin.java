/*
 * Sends the value that ChatComponent's m_240691_ reads from an OptionInstance through
 * ChatLineHeightGuard.sanitizeLineSpacing, so the method only ever sees the guarded value.
 */
package jalnotra.performance.mixin;

import jalnotra.performance.ChatLineHeightGuard;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ChatComponent.class)
public abstract class ChatLineHeightGuardMixin {

    /**
     * Every m_231551_ call inside m_240691_ is redirected here, and require = 1 makes applying the
     * mixin fail if no such call is found.
     */
    @Redirect(
            method = "m_240691_",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/OptionInstance;m_231551_()Ljava/lang/Object;"
            ),
            require = 1
    )
    private Object hrFixes$positiveLineSpacing(OptionInstance<?> option) {
        return ChatLineHeightGuard.sanitizeLineSpacing(option.m_231551_());
    }
}
