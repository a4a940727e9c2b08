package jalnotra.performance.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Empty mixin on AttributesLibClient. Once it merges, HRFixesMixinPlugin.postApply marks the
 * audited tooltip callback synchronized.
 */
@Pseudo
@Mixin(targets = "dev.shadowsoffire.attributeslib.client.AttributesLibClient", remap = false)
public abstract class LodestoneTooltipMixin {
}
