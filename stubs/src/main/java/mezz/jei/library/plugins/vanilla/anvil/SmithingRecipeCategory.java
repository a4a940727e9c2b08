// Stand-in for JEI 15's smithing category (setRecipe keeps the local layout this mod's mixin captures).
package mezz.jei.library.plugins.vanilla.anvil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.extensions.vanilla.smithing.IExtendableSmithingRecipeCategory;
import mezz.jei.api.recipe.category.extensions.vanilla.smithing.ISmithingCategoryExtension;

import net.minecraft.world.item.crafting.SmithingRecipe;

public class SmithingRecipeCategory implements IExtendableSmithingRecipeCategory {
    private static final ISmithingCategoryExtension<SmithingRecipe> NONE = new ISmithingCategoryExtension<>() {
    };

    private final Map<Class<?>, ISmithingCategoryExtension<?>> extensions = new HashMap<>();

    @Override
    public <R extends SmithingRecipe> void addExtension(Class<? extends R> recipeClass, ISmithingCategoryExtension<R> extension) {
        extensions.put(recipeClass, extension);
    }

    @SuppressWarnings("unchecked")
    private ISmithingCategoryExtension<SmithingRecipe> extension(SmithingRecipe recipe) {
        // Matches the recipe's exact class, so a subclass of a registered class gets NONE; JEI's
        // helper matches registered classes with instanceof.
        return (ISmithingCategoryExtension<SmithingRecipe>) extensions.getOrDefault(recipe.getClass(), NONE);
    }

    // Locals 4..8 (extension, template, base, addition, output) stay live through the only RETURN.
    public void setRecipe(IRecipeLayoutBuilder builder, SmithingRecipe recipe, IFocusGroup focuses) {
        ISmithingCategoryExtension<SmithingRecipe> extension = extension(recipe);
        IRecipeSlotBuilder template = builder.addSlot(RecipeIngredientRole.INPUT, 1, 1);
        IRecipeSlotBuilder base = builder.addSlot(RecipeIngredientRole.INPUT, 19, 1);
        IRecipeSlotBuilder addition = builder.addSlot(RecipeIngredientRole.INPUT, 37, 1);
        IRecipeSlotBuilder output = builder.addSlot(RecipeIngredientRole.OUTPUT, 99, 1);
        extension.setTemplate(recipe, template);
        extension.setBase(recipe, base);
        extension.setAddition(recipe, addition);
        extension.setOutput(recipe, output);
    }

    /** Called when the displayed ingredients cycle; slots are template, base, addition, output. */
    public void onDisplayedIngredientsUpdate(SmithingRecipe recipe, List<IRecipeSlotDrawable> slots, IFocusGroup focuses) {
        extension(recipe).onDisplayedIngredientsUpdate(recipe, slots.get(0), slots.get(1), slots.get(2), slots.get(3), focuses);
    }
}
