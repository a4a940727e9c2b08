// Stand-in for Minecraft 1.20.1's SmithingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

public interface SmithingRecipe extends Recipe<Container> {
}
