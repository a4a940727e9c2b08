// Stand-in for JEI 15's IRecipeSlotDrawable.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;

import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.ingredients.IIngredientType;

public interface IRecipeSlotDrawable {
    <T> Optional<T> getDisplayedIngredient(IIngredientType<T> type);

    IIngredientAcceptor<?> createDisplayOverrides();
}
