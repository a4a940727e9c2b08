// Stand-in for Minecraft 1.20.1's RegistryAccess.
package net.minecraft.core;

/**
 * Declares no methods; Minecraft's RegistryAccess offers registry lookups.
 */
public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
