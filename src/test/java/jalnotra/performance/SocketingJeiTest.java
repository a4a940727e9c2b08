/*
 * Tests the Apotheosis socketing recipe as shown in JEI's smithing category. With the Adventure
 * plugin's extensions registered and a client level present, the category lists one example per
 * gem and rarity. It recomputes the output when the displayed inputs change, and it shows nothing
 * without a level or with Adventure disabled. The file also checks which slots get focus-linked
 * and that SocketingJeiExtension.SnapshotCache recomputes only when an input changes. describe()
 * turns stacks into strings such as "minecraft:bow[socketing_test:bow@mythic]", so slot contents
 * compare as plain lists.
 */
package jalnotra.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.shadowsoffire.apotheosis.Apotheosis;
import dev.shadowsoffire.apotheosis.adventure.compat.AdventureJEIPlugin;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.SocketingRecipe;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mezz.jei.library.gui.ingredients.RecipeSlot;
import mezz.jei.library.gui.recipes.RecipeLayoutBuilder;
import mezz.jei.library.load.registration.VanillaCategoryExtensionRegistration;
import mezz.jei.library.plugins.vanilla.anvil.SmithingRecipeCategory;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SocketingJeiTest {
    private static final SocketingRecipe RECIPE = new SocketingRecipe();

    /**
     * Runs before and after each test, so the shared client's f_91073_ (given a ClientLevel in the
     * first test) and the Adventure flag never leak from one test into the next.
     */
    @BeforeEach
    @AfterEach
    void resetGame() {
        TestGame.minecraft().f_91073_ = null;
        Apotheosis.enableAdventure = true;
    }

    private static SmithingRecipeCategory registeredCategory() {
        SmithingRecipeCategory category = new SmithingRecipeCategory();
        // Registers the Adventure plugin's vanilla category extensions on a new category.
        new AdventureJEIPlugin().registerVanillaCategoryExtensions(new VanillaCategoryExtensionRegistration(category));
        return category;
    }

    private static RecipeLayoutBuilder layout(SmithingRecipeCategory category, SmithingRecipe recipe) {
        RecipeLayoutBuilder builder = new RecipeLayoutBuilder();
        // No focus group is given.
        category.setRecipe(builder, recipe, null);
        return builder;
    }

    private static String describe(ItemStack stack) {
        Gem gem = GemRegistry.getGem(stack);
        // A gem stack becomes "gemId@rarityId". Any other stack becomes its item followed by the
        // descriptions of its socketed gems, for example
        // "minecraft:diamond_helmet[socketing_test:any@rare]".
        return gem != null ? gem.id() + "@" + GemRegistry.getRarity(stack).id()
                : stack.m_41720_().toString() + SocketHelper.getGems(stack).stream().map(SocketingJeiTest::describe).toList();
    }

    private static List<String> shown(RecipeSlot slot) {
        return slot.getDisplayedStacks().stream().map(SocketingJeiTest::describe).toList();
    }

    private static List<List<String>> shown(List<RecipeSlot> slots) {
        return slots.stream().map(SocketingJeiTest::shown).toList();
    }

    @Test
    void adventurePluginListsOneSocketExamplePerGemAndRarity() {
        RarityRegistry rarities = RarityRegistry.INSTANCE;
        // Gem "any" has no item restriction and yields uncommon and rare examples; gem "bow" is
        // limited to the bow and yields only mythic.
        GemRegistry.INSTANCE.register(new Gem(new ResourceLocation("socketing_test", "any"), rarities.byId("uncommon"),
                rarities.byId("rare"), Set.of()));
        GemRegistry.INSTANCE.register(new Gem(new ResourceLocation("socketing_test", "bow"), rarities.byId("mythic"),
                rarities.byId("mythic"), Set.of(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("bow")))));
        SmithingRecipeCategory category = registeredCategory();
        List<List<String>> nothing = List.of(List.of(), List.of(), List.of(), List.of());
        // Without a client level all four slots are empty.
        assertEquals(nothing, shown(layout(category, RECIPE).slots));

        TestGame.minecraft().f_91073_ = new ClientLevel();
        List<RecipeSlot> slots = layout(category, RECIPE).slots;
        // With a level the first slot stays empty, and the next three hold base items, gems and
        // socketed results aligned by index. That is one example per gem and rarity: 2 for "any"
        // and 1 for "bow".
        assertEquals(List.of(List.of(),
                List.of("minecraft:diamond_helmet[]", "minecraft:diamond_helmet[]", "minecraft:bow[]"),
                List.of("socketing_test:any@uncommon", "socketing_test:any@rare", "socketing_test:bow@mythic"),
                List.of("minecraft:diamond_helmet[socketing_test:any@uncommon]", "minecraft:diamond_helmet[socketing_test:any@rare]",
                        "minecraft:bow[socketing_test:bow@mythic]")), shown(slots));
        // Showing the bow (index 2) with gem index 0 (any@uncommon) gives a bow holding that gem,
        // a pair not in the listed examples, so the output is recomputed from the displayed
        // inputs.
        slots.get(1).setCycleIndex(2);
        category.onDisplayedIngredientsUpdate(RECIPE, List.copyOf(slots), null);
        assertEquals(List.of("minecraft:bow[socketing_test:any@uncommon]"), shown(slots.get(3)));
        slots.get(1).setCycleIndex(0);
        // A helmet with the bow-only gem is not a valid pair, so the output shows nothing.
        slots.get(2).setCycleIndex(2);
        category.onDisplayedIngredientsUpdate(RECIPE, List.copyOf(slots), null);
        assertEquals(List.of(), shown(slots.get(3)));

        // Even a newly registered category with a level present shows nothing once Adventure is
        // disabled.
        Apotheosis.enableAdventure = false;
        assertEquals(nothing, shown(layout(registeredCategory(), RECIPE).slots));
    }

    @Test
    void setRecipeLinksInputGemAndOutputOfSocketingOnly() {
        // Never matches and yields f_41583_; it is any smithing recipe other than socketing.
        SmithingRecipe other = new SmithingRecipe() {
            @Override
            public boolean m_5818_(Container container, Level level) {
                return false;
            }

            @Override
            public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
                return ItemStack.f_41583_;
            }
        };
        RecipeLayoutBuilder socketing = layout(new SmithingRecipeCategory(), RECIPE);
        // The socketing recipe gets one focus link over slots 1 to 3; any other recipe gets none.
        assertEquals(List.of(List.copyOf(socketing.slots.subList(1, 4))), socketing.focusLinks);
        assertEquals(List.of(), layout(new SmithingRecipeCategory(), other).focusLinks);
    }

    @Test
    void snapshotCacheComputesOnlyWhenAnInputChanges() {
        var cache = new SocketingJeiExtension.SnapshotCache<String, String, String, String, String>();
        List<String> computed = new ArrayList<>();
        // Records every computation, so the expected list at the end shows which calls missed the
        // cache.
        SocketingJeiExtension.SnapshotCache.Computer<String, String, String, String, String> computer = (recipe, level, gems, rarities) -> {
            computed.add(recipe + level + gems + rarities);
            return new SocketingJeiExtension.SnapshotCache.Snapshot<>(gems, rarities, List.of());
        };
        var first = cache.getOrCompute("r", "l", List.of("a", "b"), List.of("x"), computer);
        // Equal elements in another collection type still hit the cache, so the inputs are
        // compared by contents rather than identity or class.
        assertSame(first, cache.getOrCompute("r", "l", new ArrayDeque<>(List.of("a", "b")), new ArrayList<>(List.of("x")), computer));
        // Each of these calls changes one input, the recipe, the level, the gem order and then the
        // rarities, so each computes; the gem order matters.
        cache.getOrCompute("r2", "l", List.of("a", "b"), List.of("x"), computer);
        cache.getOrCompute("r2", "l2", List.of("a", "b"), List.of("x"), computer);
        cache.getOrCompute("r2", "l2", new ArrayDeque<>(List.of("b", "a")), List.of("x"), computer);
        cache.getOrCompute("r2", "l2", List.of("b", "a"), List.of("x", "y"), computer);
        var empty = SocketingJeiExtension.SnapshotCache.Snapshot.empty();
        // A null level returns the shared empty snapshot without computing, and the next call with
        // the earlier inputs computes again, which shows the empty result replaced the cached one.
        assertSame(empty, cache.getOrCompute("r2", null, List.of("b", "a"), List.of("x", "y"), computer));
        cache.getOrCompute("r2", "l2", List.of("b", "a"), List.of("x", "y"), computer);
        // A null recipe behaves the same way, giving the seventh and last computation on the next
        // call.
        assertSame(empty, cache.getOrCompute(null, "l2", List.of("b", "a"), List.of("x", "y"), computer));
        cache.getOrCompute("r2", "l2", List.of("b", "a"), List.of("x", "y"), computer);
        assertEquals(List.of("rl[a, b][x]", "r2l[a, b][x]", "r2l2[a, b][x]", "r2l2[b, a][x]", "r2l2[b, a][x, y]",
                "r2l2[b, a][x, y]", "r2l2[b, a][x, y]"), computed);
    }
}
