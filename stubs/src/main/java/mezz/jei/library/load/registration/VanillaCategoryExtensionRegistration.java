// Stand-in for JEI 15's VanillaCategoryExtensionRegistration (smithing only).
package mezz.jei.library.load.registration;

import mezz.jei.api.recipe.category.extensions.vanilla.smithing.IExtendableSmithingRecipeCategory;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;
import mezz.jei.library.plugins.vanilla.anvil.SmithingRecipeCategory;

public class VanillaCategoryExtensionRegistration implements IVanillaCategoryExtensionRegistration {
    private final SmithingRecipeCategory smithingCategory;

    public VanillaCategoryExtensionRegistration(SmithingRecipeCategory smithingCategory) {
        this.smithingCategory = smithingCategory;
    }

    @Override
    public IExtendableSmithingRecipeCategory getSmithingCategory() {
        return smithingCategory;
    }
}
