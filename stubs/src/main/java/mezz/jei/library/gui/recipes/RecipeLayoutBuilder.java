// Stand-in for JEI 15's RecipeLayoutBuilder: records slots and focus links.
package mezz.jei.library.gui.recipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.gui.ingredients.RecipeSlot;

public class RecipeLayoutBuilder implements IRecipeLayoutBuilder {
    public final List<RecipeSlot> slots = new ArrayList<>();
    public final List<List<IIngredientAcceptor<?>>> focusLinks = new ArrayList<>();

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        RecipeSlot slot = new RecipeSlot(role, x, y);
        slots.add(slot);
        return slot;
    }

    @Override
    public void createFocusLink(IIngredientAcceptor<?>... slots) {
        focusLinks.add(List.of(slots));
    }
}
