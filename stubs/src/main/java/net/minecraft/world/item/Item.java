// Stand-in for Minecraft 1.20.1's Item (SRG names as this mod calls them).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    @Override
    public Item m_5456_() {
        return this;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        // Gives namespace:path here; Minecraft's Item prints only the path.
        return id != null ? id.toString() : super.toString();
    }
}
