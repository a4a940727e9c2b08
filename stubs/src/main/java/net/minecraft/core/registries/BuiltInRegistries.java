// Stand-in for Minecraft 1.20.1's BuiltInRegistries (SRG names as this mod calls them).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /** The ITEM registry: air plus the items this mod asks for by id. */
    public static final DefaultedRegistry<Item> f_257033_ = items();

    private BuiltInRegistries() {
    }

    private static DefaultedRegistry<Item> items() {
        DefaultedRegistry<Item> items = new DefaultedRegistry<>(new ResourceLocation("air"));
        // Only these thirteen ids exist here; Minecraft's item registry holds every vanilla item.
        for (String id : List.of("air", "diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots",
                "diamond_sword", "diamond_pickaxe", "diamond_axe", "diamond_shovel", "bow", "crossbow", "trident", "shield")) {
            Registry.m_122965_(items, new ResourceLocation(id), new Item());
        }
        return items;
    }
}
