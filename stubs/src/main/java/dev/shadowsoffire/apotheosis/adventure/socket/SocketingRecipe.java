// Stand-in for Apotheosis 7.4.8's SocketingRecipe: base in slot 1, gem in slot 2.
package dev.shadowsoffire.apotheosis.adventure.socket;

import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.level.Level;

public class SocketingRecipe implements SmithingRecipe {
    @Override
    public boolean m_5818_(Container container, Level level) {
        ItemStack base = container.m_8020_(1);
        Gem gem = GemRegistry.getGem(container.m_8020_(2));
        return !base.m_41619_() && gem != null && gem.canApplyTo(base)
            && SocketHelper.getGems(base).size() < SocketHelper.getSockets(base);
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        // ItemStack has no count setter here, so the copy is rebuilt at count 1 from the socket data.
        ItemStack base = container.m_8020_(1);
        // Only the socket count and gems carry over, so other tag data on the base (name,
        // enchantments, damage) is lost; Apotheosis copies the whole base stack instead.
        ItemStack result = new ItemStack(base.m_41720_());
        List<ItemStack> gems = SocketHelper.getGems(base);
        gems.add(container.m_8020_(2));
        SocketHelper.setSockets(result, SocketHelper.getSockets(base));
        SocketHelper.setGems(result, gems);
        return result;
    }
}
