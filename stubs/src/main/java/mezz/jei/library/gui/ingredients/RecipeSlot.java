// Stand-in for JEI 15's RecipeSlot: holds item stacks and shows one per cycle index.
package mezz.jei.library.gui.ingredients;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.world.item.ItemStack;

public class RecipeSlot implements IRecipeSlotBuilder, IRecipeSlotDrawable {
    public final RecipeIngredientRole role;
    public final int x;
    public final int y;
    public final List<ItemStack> stacks = new ArrayList<>();
    private Overrides overrides;
    private int cycleIndex;

    public RecipeSlot(RecipeIngredientRole role, int x, int y) {
        this.role = role;
        this.x = x;
        this.y = y;
    }

    @Override
    public IRecipeSlotBuilder addItemStacks(List<ItemStack> itemStacks) {
        stacks.addAll(itemStacks);
        return this;
    }

    /**
     * The shown stack is picked by this index, which the caller sets; JEI advances the cycle on a
     * timer instead.
     */
    public void setCycleIndex(int cycleIndex) {
        this.cycleIndex = cycleIndex;
    }

    /** The overrides once createDisplayOverrides was called, else the slot's own stacks. */
    public List<ItemStack> getDisplayedStacks() {
        return overrides != null ? overrides.stacks : stacks;
    }

    @Override
    public <T> Optional<T> getDisplayedIngredient(IIngredientType<T> type) {
        List<ItemStack> shown = getDisplayedStacks();
        if (shown.isEmpty()) {
            return Optional.empty();
        }
        Object ingredient = shown.get(cycleIndex % shown.size());
        Class<? extends T> wanted = type.getIngredientClass();
        return wanted.isInstance(ingredient) ? Optional.of(wanted.cast(ingredient)) : Optional.empty();
    }

    @Override
    public IIngredientAcceptor<?> createDisplayOverrides() {
        overrides = new Overrides();
        return overrides;
    }

    static final class Overrides implements IIngredientAcceptor<Overrides> {
        final List<ItemStack> stacks = new ArrayList<>();

        @Override
        public Overrides addItemStacks(List<ItemStack> itemStacks) {
            stacks.addAll(itemStacks);
            return this;
        }
    }
}
