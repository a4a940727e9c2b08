// Stand-in for Apotheosis 7.4.8's SocketHelper: socket count and socketed gems live in the stack's tag.
package dev.shadowsoffire.apotheosis.adventure.socket;

import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class SocketHelper {
    public static void setSockets(ItemStack stack, int sockets) {
        stack.m_41784_().m_128405_("sockets", sockets);
    }

    public static int getSockets(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_("sockets");
    }

    /** Stores gem stacks as "gem<i>" and "rarity<i>" ids; gems beyond the given list are not cleared. */
    public static void setGems(ItemStack stack, List<ItemStack> gems) {
        CompoundTag tag = stack.m_41784_();
        for (int i = 0; i < gems.size(); i++) {
            CompoundTag gem = gems.get(i).m_41783_();
            tag.m_128359_("gem" + i, gem.m_128461_("gem"));
            tag.m_128359_("rarity" + i, gem.m_128461_("rarity"));
        }
    }

    public static List<ItemStack> getGems(ItemStack stack) {
        List<ItemStack> gems = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        for (int i = 0; tag != null && tag.m_128441_("gem" + i); i++) {
            ItemStack gem = new ItemStack(GemRegistry.GEM);
            gem.m_41784_().m_128359_("gem", tag.m_128461_("gem" + i));
            gem.m_41784_().m_128359_("rarity", tag.m_128461_("rarity" + i));
            gems.add(gem);
        }
        return gems;
    }
}
