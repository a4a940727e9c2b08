package jalnotra.performance.mixin;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.smithing.ISmithingCategoryExtension;
import mezz.jei.library.plugins.vanilla.anvil.SmithingRecipeCategory;

import net.minecraft.world.item.crafting.SmithingRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/*
 * Links the last three slots of Apotheosis socketing recipes in JEI's smithing
 * category, so that focusing one of them shows the matching entries in the others.
 */
@Pseudo
@Mixin(value = SmithingRecipeCategory.class, remap = false)
public abstract class SocketingJeiLayoutMixin {

    /**
     * CAPTURE_FAILHARD requires the target's locals to match this list exactly in type and order.
     * If setRecipe's locals differ, startup fails instead of binding the wrong slots.
     */
    @Inject(
            method = "setRecipe(Lmezz/jei/api/gui/builder/IRecipeLayoutBuilder;Lnet/minecraft/world/item/crafting/SmithingRecipe;Lmezz/jei/api/recipe/IFocusGroup;)V",
            at = @At("TAIL"),
            locals = LocalCapture.CAPTURE_FAILHARD,
            require = 1,
            remap = false
    )
    private void hrFixes$linkSocketExamples(IRecipeLayoutBuilder builder, SmithingRecipe recipe, IFocusGroup focuses,
                                            CallbackInfo ci,
                                            ISmithingCategoryExtension<?> extension,
                                            IRecipeSlotBuilder template,
                                            IRecipeSlotBuilder input,
                                            IRecipeSlotBuilder gemInput,
                                            IRecipeSlotBuilder output) {
        // Only Apotheosis socketing recipes get the link.
        if (!recipe.getClass().getName().equals("dev.shadowsoffire.apotheosis.adventure.socket.SocketingRecipe")) {
            return;
        }
        // The template slot stays out of the link. Only the input, gem and output slots share
        // focus.
        builder.createFocusLink(input, gemInput, output);
    }
}
