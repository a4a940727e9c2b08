// Stand-in for Apotheosis 7.4.8's Gem: rarity bounds and the items it fits (empty = any).
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Gem(ResourceLocation id, LootRarity min, LootRarity max, Set<Item> items) {
    public LootRarity clamp(LootRarity rarity) {
        int ordinal = Math.max(min.ordinal(), Math.min(max.ordinal(), rarity.ordinal()));
        return RarityRegistry.INSTANCE.byOrdinal(ordinal);
    }

    /**
     * Fits by item set here; Apotheosis decides by loot category and gem bonuses.
     */
    public boolean canApplyTo(ItemStack stack) {
        return items.isEmpty() || items.contains(stack.m_41720_());
    }
}
