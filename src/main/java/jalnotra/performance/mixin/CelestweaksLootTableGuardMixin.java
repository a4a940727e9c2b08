package jalnotra.performance.mixin;

import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Empty mixin on LootTable that only carries a mixin priority.
 */
@Mixin(value = LootTable.class, priority = 2000)
public abstract class CelestweaksLootTableGuardMixin {
}
