// Stand-in for Minecraft 1.20.1's LootTable as Celestweaks' mixin leaves it.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootTable {
    private static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>(new ResourceLocation("this_entity"));

    /**
     * Stands in for the handler Celestweaks' LootTableFillMixin merges: it reads the entity through
     * the required lookup m_287156_, which throws when the parameter is absent.
     */
    public boolean celestweaks$afterFill(LootParams params) {
        return params.m_287156_(THIS_ENTITY) != null;
    }
}
