// Stand-in for Minecraft 1.20.1's Level (SRG names as this mod calls them).
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public abstract class Level {
    public RegistryAccess m_9598_() {
        // Always EMPTY here, unlike a real Level, which returns its world's registries.
        return RegistryAccess.EMPTY;
    }
}
