// Stand-in for JEI 15's IVanillaCategoryExtensionRegistration.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.category.extensions.vanilla.smithing.IExtendableSmithingRecipeCategory;

public interface IVanillaCategoryExtensionRegistration {
    IExtendableSmithingRecipeCategory getSmithingCategory();
}
