// Stand-in for Minecraft 1.20.1's ItemStack (SRG names as this mod calls them).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    private static final Item AIR = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("air"));
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    /**
     * Set once at construction; Minecraft's ItemStack can change its count later.
     */
    private final int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || item == AIR || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? AIR : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public CompoundTag m_41783_() {
        return tag;
    }
}
