// Stand-in for Apotheosis 7.4.8's GemRegistry and gem stacks (gem and rarity ids kept in the tag).
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GemRegistry {
    public static final GemRegistry INSTANCE = new GemRegistry();
    public static final Item GEM = Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("apotheosis", "gem"), new Item());

    private final Map<ResourceLocation, Gem> gems = new LinkedHashMap<>();

    /**
     * Gems are added by hand here; Apotheosis loads them from data packs.
     */
    public void register(Gem gem) {
        gems.put(gem.id(), gem);
    }

    public Collection<Gem> getValues() {
        return Collections.unmodifiableCollection(gems.values());
    }

    public static ItemStack createGemStack(Gem gem, LootRarity rarity) {
        ItemStack stack = new ItemStack(GEM);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("gem", gem.id().toString());
        tag.m_128359_("rarity", rarity.id());
        return stack;
    }

    /** The registered gem a gem stack names, or null. */
    public static Gem getGem(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return stack.m_41720_() == GEM && tag != null && tag.m_128441_("gem")
            ? INSTANCE.gems.get(new ResourceLocation(tag.m_128461_("gem"))) : null;
    }

    public static LootRarity getRarity(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? null : RarityRegistry.INSTANCE.byId(tag.m_128461_("rarity"));
    }
}
