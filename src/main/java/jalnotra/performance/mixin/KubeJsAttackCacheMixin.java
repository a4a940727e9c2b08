/*
 * Redirects every Collection.removeIf call in L2Hostility's LHKJSPlugin.clearCaches so that it
 * runs while holding the object returned by L2RegistrationLock.monitor(). This excludes other code
 * that synchronizes on the same object. When monitor() returns null, the removal runs without any
 * lock.
 */
package jalnotra.performance.mixin;

import jalnotra.performance.L2RegistrationLock;

import java.util.Collection;
import java.util.function.Predicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "dev.xkmc.l2hostility.compat.kubejs.LHKJSPlugin", remap = false)
public abstract class KubeJsAttackCacheMixin {

    @Redirect(
            method = "clearCaches()V",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Collection;removeIf(Ljava/util/function/Predicate;)Z"
            ),
            require = 1,
            remap = false
    )
    private boolean hrFixes$removeIfUnderRegistrationLock(Collection<?> collection, Predicate<Object> filter) {
        Object monitor = L2RegistrationLock.monitor();
        if (monitor == null) {
            return collection.removeIf(filter);
        }
        // The monitor is released whether removeIf returns or throws. Its boolean result passes
        // straight back to clearCaches.
        synchronized (monitor) {
            return collection.removeIf(filter);
        }
    }
}
