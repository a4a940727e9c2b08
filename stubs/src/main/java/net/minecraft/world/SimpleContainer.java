// Stand-in for Minecraft 1.20.1's SimpleContainer (SRG names as this mod calls them).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(ItemStack... items) {
        this.items = items;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // An out-of-range slot throws here, unlike Minecraft's, which returns the empty stack.
        return items[slot];
    }

    @Override
    public int m_6643_() {
        return items.length;
    }
}
