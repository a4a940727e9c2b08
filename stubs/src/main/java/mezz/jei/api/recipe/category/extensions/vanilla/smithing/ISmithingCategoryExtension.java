// Stand-in for JEI 15's ISmithingCategoryExtension (every hook defaults to doing nothing).
package mezz.jei.api.recipe.category.extensions.vanilla.smithing;

import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.world.item.crafting.SmithingRecipe;

public interface ISmithingCategoryExtension<R extends SmithingRecipe> {
    default <T extends IIngredientAcceptor<T>> void setTemplate(R recipe, T builder) {
    }

    default <T extends IIngredientAcceptor<T>> void setBase(R recipe, T builder) {
    }

    default <T extends IIngredientAcceptor<T>> void setAddition(R recipe, T builder) {
    }

    default <T extends IIngredientAcceptor<T>> void setOutput(R recipe, T builder) {
    }

    default void onDisplayedIngredientsUpdate(R recipe, IRecipeSlotDrawable templateSlot, IRecipeSlotDrawable baseSlot,
                                              IRecipeSlotDrawable additionSlot, IRecipeSlotDrawable outputSlot,
                                              IFocusGroup focusGroup) {
    }
}
