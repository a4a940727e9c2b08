// Stand-in for Minecraft 1.20.1's LootContextParam.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

/** Equal by name here, so a caller can build the same key a loot table reads. */
public class LootContextParam<T> {
    private final ResourceLocation name;

    public LootContextParam(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LootContextParam<?> param && name.equals(param.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
