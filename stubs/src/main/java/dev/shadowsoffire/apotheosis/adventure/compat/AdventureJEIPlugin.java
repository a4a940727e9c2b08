// Stand-in for Apotheosis 7.4.8's adventure JEI plugin; registers no vanilla category extension itself.
package dev.shadowsoffire.apotheosis.adventure.compat;

import mezz.jei.api.IModPlugin;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the uid is overridden, so every other JEI hook keeps IModPlugin's empty default, unlike the
 * Apotheosis plugin, which registers its own recipes and categories.
 */
public class AdventureJEIPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("apotheosis", "adventure");
    }
}
