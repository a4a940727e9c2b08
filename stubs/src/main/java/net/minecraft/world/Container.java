// Stand-in for Minecraft 1.20.1's Container (SRG names as this mod calls them).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Declares only m_8020_ and m_6643_; Minecraft's Container can also set and remove items.
 */
public interface Container {
    ItemStack m_8020_(int slot);

    int m_6643_();
}
