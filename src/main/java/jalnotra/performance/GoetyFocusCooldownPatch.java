/*
 * Static checks that return true when a cooldown lookup can be skipped, because the map is null or
 * empty or the key argument rules it out. resolveCapability returns the fallback supplier's value
 * whenever no capability can be obtained.
 */
package jalnotra.performance;

import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.util.NonNullSupplier;

public final class GoetyFocusCooldownPatch {
    private GoetyFocusCooldownPatch() {
    }

    public static boolean shouldShortCircuitSpecificCooldown(Map<?, ?> cooldowns, ItemStack stack) {
        return cooldowns == null || cooldowns.isEmpty() || stack == null || stack.m_41619_();
    }

    /**
     * A true set flag short-circuits in the same way as an empty map.
     */
    public static boolean shouldShortCircuitSpecificCooldown(Map<?, ?> cooldowns, boolean set) {
        return cooldowns == null || cooldowns.isEmpty() || set;
    }

    public static boolean shouldShortCircuitItemCooldown(Map<?, ?> cooldowns, Object cooldown) {
        return cooldowns == null || cooldowns.isEmpty() || cooldown == null;
    }

    /**
     * True only when both maps are null or empty; one non-empty map is enough to return false.
     */
    public static boolean hasNoActiveCooldowns(Map<?, ?> generalCooldowns, Map<?, ?> itemCooldowns) {
        return (generalCooldowns == null || generalCooldowns.isEmpty())
            && (itemCooldowns == null || itemCooldowns.isEmpty());
    }

    public static <T> T resolveCapability(Object provider, Capability<T> capability, NonNullSupplier<T> fallback) {
        if (provider instanceof ICapabilityProvider capabilityProvider && capability != null) {
            // Hands off to the LazyOptional overload, so a null optional from the provider still
            // ends in the fallback.
            return resolveCapability(capabilityProvider.getCapability(capability), fallback);
        }

        return fallback.get();
    }

    public static <T> T resolveCapability(LazyOptional<T> optional, NonNullSupplier<T> fallback) {
        if (optional == null) {
            return fallback.get();
        }

        // orElseGet calls the fallback only when the optional holds nothing.
        return optional.orElseGet(fallback);
    }
}
