/*
 * Fills JEI's smithing category with example socketing recipes. For each gem and rarity pair the
 * gem keeps unchanged, it uses the first of a fixed list of vanilla items (each given one socket)
 * that the recipe accepts. The base, gem and result are recorded at the same index of three
 * parallel lists. snapshot passes the current client level and registry values to SnapshotCache,
 * which recomputes only when these inputs change. setBase, setAddition and setOutput each read one
 * list of that snapshot. onDisplayedIngredientsUpdate rebuilds the output for the base and gem JEI
 * is currently showing.
 */
package jalnotra.performance;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.SocketingRecipe;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.smithing.ISmithingCategoryExtension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class SocketingJeiExtension implements ISmithingCategoryExtension<SocketingRecipe> {
    /**
     * Order matters: computeSnapshot stops at the first item the recipe accepts, so earlier ids
     * win.
     */
    private static final List<String> BASE_ITEM_IDS = List.of(
        "diamond_helmet",
        "diamond_chestplate",
        "diamond_leggings",
        "diamond_boots",
        "diamond_sword",
        "diamond_pickaxe",
        "diamond_axe",
        "diamond_shovel",
        "bow",
        "crossbow",
        "trident",
        "shield"
    );

    /**
     * A single cache per extension holds only the latest recipe's snapshot, so switching between
     * two recipes recomputes each time.
     */
    private final SnapshotCache<SocketingRecipe, ClientLevel, Gem, LootRarity, ItemStack> snapshotCache =
        new SnapshotCache<>();

    private static List<ItemStack> createBaseStacks() {
        List<ItemStack> result = new ArrayList<>(BASE_ITEM_IDS.size());
        for (String path : BASE_ITEM_IDS) {
            // Each path is looked up under the minecraft namespace.
            ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(
                new ResourceLocation("minecraft", path)));
            // Every template gets one socket before it is offered to the recipe.
            SocketHelper.setSockets(stack, 1);
            result.add(stack);
        }
        return result;
    }

    private static SnapshotCache.Snapshot<ItemStack> computeSnapshot(
        SocketingRecipe recipe,
        ClientLevel level,
        List<Gem> gems,
        List<LootRarity> rarities
    ) {
        List<ItemStack> baseStacks = createBaseStacks();
        List<ItemStack> bases = new ArrayList<>();
        List<ItemStack> gemStacks = new ArrayList<>();
        List<ItemStack> outputs = new ArrayList<>();

        for (Gem gem : gems) {
            for (LootRarity rarity : rarities) {
                // Pairs where clamp returns a different rarity are skipped, so a gem appears only
                // at rarities it keeps as they are.
                if (gem.clamp(rarity) != rarity) {
                    continue;
                }

                ItemStack gemStack = GemRegistry.createGemStack(gem, rarity);
                for (ItemStack template : baseStacks) {
                    // A fresh copy per attempt keeps the templates from being shared between
                    // entries.
                    ItemStack base = template.m_41777_();
                    ItemStack output = result(recipe, level, base, gemStack);
                    if (!output.m_41619_()) {
                        // All three lists grow together, so index i in each describes the same
                        // example.
                        bases.add(base);
                        gemStacks.add(gemStack);
                        outputs.add(output);
                        // At most one entry is made per gem and rarity pair; a pair that no base
                        // accepts adds nothing. For example, 3 gems and 2 accepted rarities give
                        // at most 6 entries.
                        break;
                    }
                }
            }
        }

        // List.copyOf makes the stored lists unmodifiable.
        return new SnapshotCache.Snapshot<>(List.copyOf(bases), List.copyOf(gemStacks), List.copyOf(outputs));
    }

    private SnapshotCache.Snapshot<ItemStack> snapshot(SocketingRecipe recipe) {
        // This is null when no world is loaded.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            // With a null level, getOrCompute clears the cache and returns the empty snapshot
            // without calling computeSnapshot.
            return snapshotCache.getOrCompute(recipe, null, List.of(), List.of(), SocketingJeiExtension::computeSnapshot);
        }

        return snapshotCache.getOrCompute(
            recipe,
            level,
            GemRegistry.INSTANCE.getValues(),
            RarityRegistry.INSTANCE.getValues(),
            SocketingJeiExtension::computeSnapshot
        );
    }

    private static ItemStack result(SocketingRecipe recipe, ClientLevel level, ItemStack base, ItemStack gem) {
        // If any input is missing, the result is the shared f_41583_ stack, and callers treat it
        // like a failed match.
        if (level == null || base.m_41619_() || gem.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // Slots are template, base, gem, with the template slot left empty.
        SimpleContainer container = new SimpleContainer(ItemStack.f_41583_, base, gem);
        // m_5874_ is called only when m_5818_ accepts the container.
        return recipe.m_5818_(container, level) ? recipe.m_5874_(container, level.m_9598_()) : ItemStack.f_41583_;
    }

    /**
     * No template ingredients are listed for socketing.
     */
    @Override
    public <T extends IIngredientAcceptor<T>> void setTemplate(SocketingRecipe recipe, T builder) {
    }

    @Override
    public <T extends IIngredientAcceptor<T>> void setBase(SocketingRecipe recipe, T builder) {
        builder.addItemStacks(snapshot(recipe).bases());
    }

    @Override
    public <T extends IIngredientAcceptor<T>> void setAddition(SocketingRecipe recipe, T builder) {
        builder.addItemStacks(snapshot(recipe).gems());
    }

    @Override
    public <T extends IIngredientAcceptor<T>> void setOutput(SocketingRecipe recipe, T builder) {
        builder.addItemStacks(snapshot(recipe).outputs());
    }

    @Override
    public void onDisplayedIngredientsUpdate(SocketingRecipe recipe, IRecipeSlotDrawable templateSlot, IRecipeSlotDrawable baseSlot, IRecipeSlotDrawable additionSlot, IRecipeSlotDrawable outputSlot, IFocusGroup focusGroup) {
        ItemStack base = baseSlot.getDisplayedIngredient(VanillaTypes.ITEM_STACK).orElse(ItemStack.f_41583_);
        ItemStack gem = additionSlot.getDisplayedIngredient(VanillaTypes.ITEM_STACK).orElse(ItemStack.f_41583_);
        ItemStack output = result(recipe, Minecraft.m_91087_().f_91073_, base, gem);
        // Overrides the output slot so it matches the displayed base and gem. When the result is
        // empty, no stack is shown.
        outputSlot.createDisplayOverrides().addItemStacks(output.m_41619_() ? List.of() : List.of(output));
    }

    /**
     * Single-entry memo keyed by recipe, level and the gem and rarity values.
     */
    static final class SnapshotCache<R, L, G, T, S> {
        /**
         * Volatile, so the unlocked read in getOrCompute sees a fully built state.
         */
        private volatile CachedState<R, L, G, T, S> cached;

        @FunctionalInterface
        interface Computer<R, L, G, T, S> {
            Snapshot<S> compute(R recipe, L level, List<G> gems, List<T> rarities);
        }

        record Snapshot<S>(List<S> bases, List<S> gems, List<S> outputs) {
            /**
             * One shared instance serves every type parameter, since its lists hold no elements.
             */
            private static final Snapshot<?> EMPTY = new Snapshot<>(List.of(), List.of(), List.of());

            @SuppressWarnings("unchecked")
            static <S> Snapshot<S> empty() {
                return (Snapshot<S>) EMPTY;
            }
        }

        /**
         * The level is held weakly so the cache does not keep it alive. Once it is collected,
         * get() returns null and no later non-null level matches.
         */
        private record CachedState<R, L, G, T, S>(
            R recipe,
            WeakReference<L> level,
            List<G> gems,
            List<T> rarities,
            Snapshot<S> snapshot
        ) {
            boolean matches(R recipe, L level, Collection<? extends G> gems, Collection<? extends T> rarities) {
                // Recipe and level are compared by identity, gems and rarities by element
                // equality.
                return this.recipe == recipe
                    && this.level.get() == level
                    && sameElements(this.gems, gems)
                    && sameElements(this.rarities, rarities);
            }
        }

        Snapshot<S> getOrCompute(R recipe, L level, Collection<? extends G> gems, Collection<? extends T> rarities, Computer<R, L, G, T, S> computer) {
            // A null recipe or level drops the cached entry.
            if (level == null || recipe == null) {
                if (cached != null) {
                    cached = null;
                }
                return Snapshot.empty();
            }

            CachedState<R, L, G, T, S> state = cached;
            // Lock-free fast path for the common case where nothing changed.
            if (state != null && state.matches(recipe, level, gems, rarities)) {
                return state.snapshot();
            }

            // The state is re-checked under the lock so that concurrent misses compute the
            // snapshot only once.
            synchronized (this) {
                state = cached;
                if (state != null && state.matches(recipe, level, gems, rarities)) {
                    return state.snapshot();
                }

                // Copies are stored so that later changes to the registries are caught by
                // sameElements. List.copyOf throws on null elements.
                List<G> gemValues = List.copyOf(gems);
                List<T> rarityValues = List.copyOf(rarities);
                Snapshot<S> snapshot = computer.compute(recipe, level, gemValues, rarityValues);
                cached = new CachedState<>(recipe, new WeakReference<>(level), gemValues, rarityValues, snapshot);
                return snapshot;
            }
        }

        /**
         * The comparison is order-sensitive: [a, b] against [b, a] returns false and forces a
         * recompute.
         */
        static <E> boolean sameElements(List<E> first, Collection<? extends E> second) {
            if (first.size() != second.size()) {
                return false;
            }

            // Indexed access is used when the second collection is a RandomAccess list.
            if (second instanceof List<? extends E> secondList && secondList instanceof RandomAccess) {
                for (int i = 0, size = first.size(); i < size; i++) {
                    if (!Objects.equals(first.get(i), secondList.get(i))) {
                        return false;
                    }
                }
                return true;
            }

            // Otherwise the second collection is iterated while first is indexed; first always
            // comes from List.copyOf in getOrCompute.
            int index = 0;
            for (E value : second) {
                if (!Objects.equals(first.get(index++), value)) {
                    return false;
                }
            }
            return true;
        }
    }
}
