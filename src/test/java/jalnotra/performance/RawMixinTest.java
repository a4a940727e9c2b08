/*
 * Tests the behavior the mod adds to classes of other mods and of the game renderer. It covers
 * Goety focus cooldowns and capability lookups, and the removal of L2Hostility script listeners
 * under AttackEventHandler's lock. It also covers the per-thread render-level depth of
 * FancyMenuPoseStackGuard and its reset around m_109093_. The tests share only that per-thread
 * depth, so each guard test begins with resetRenderLevel; onThread moves a check onto a fresh
 * thread, where the depth starts at 0.
 */
package jalnotra.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.Polarice3.Goety.common.capabilities.lichdom.LichImp;
import com.Polarice3.Goety.common.capabilities.lichdom.LichProvider;
import com.Polarice3.Goety.common.capabilities.misc.MiscImp;
import com.Polarice3.Goety.common.capabilities.misc.MiscProvider;
import com.Polarice3.Goety.common.capabilities.soulenergy.FocusCooldown;
import com.Polarice3.Goety.common.capabilities.soulenergy.SEImp;
import com.Polarice3.Goety.common.capabilities.soulenergy.SEProvider;
import com.Polarice3.Goety.utils.LichdomHelper;
import com.Polarice3.Goety.utils.MiscCapHelper;
import com.Polarice3.Goety.utils.SEHelper;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.xkmc.l2damagetracker.contents.attack.AttackEventHandler;
import dev.xkmc.l2damagetracker.contents.attack.AttackListener;
import dev.xkmc.l2hostility.compat.kubejs.LHKJSPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.Test;

class RawMixinTest {
    /**
     * Builds a one-item stack of the item registered under id; an id without a namespace, such as
     * "bow", resolves in the minecraft namespace.
     */
    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)));
    }

    /**
     * Runs task on a new thread and waits at most 5 s for it. An exception from the task comes
     * back wrapped in ExecutionException, and a timeout as TimeoutException.
     */
    private static <T> T onThread(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        return future.get(5, TimeUnit.SECONDS);
    }

    /** Fails on any lookup, so only a query that answers at once passes. */
    private static <K> Map<K, FocusCooldown.Cooldown> unread() {
        // The map stays empty, so isEmpty and size still answer; only get, containsKey and remove
        // fail the test.
        return new HashMap<>() {
            @Override
            public FocusCooldown.Cooldown get(Object key) {
                return fail("read " + key);
            }

            @Override
            public boolean containsKey(Object key) {
                return fail("read " + key);
            }

            @Override
            public FocusCooldown.Cooldown remove(Object key) {
                return fail("remove " + key);
            }
        };
    }

    @Test
    void clearCachesRemovesScriptListenersUnderRegistrationLock() throws Exception {
        // other is registered directly, while the second listener goes through the plugin, so
        // clearCaches must remove only the plugin's listener.
        AttackListener other = new AttackListener() {
        };
        LHKJSPlugin plugin = new LHKJSPlugin();
        AttackEventHandler.register(0, other);
        plugin.addScriptListener(1, new AttackListener() {
        });
        // The test thread holds the AttackEventHandler class monitor, so a clearCaches that
        // synchronizes on it must stop in state BLOCKED; the spin waits up to 5 s for that.
        Thread clearing = new Thread(plugin::clearCaches);
        synchronized (AttackEventHandler.class) {
            clearing.start();
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (clearing.getState() != Thread.State.BLOCKED && System.nanoTime() < deadline) {
                Thread.onSpinWait();
            }
            assertEquals(Thread.State.BLOCKED, clearing.getState());
            // While the clearing thread is blocked, both listeners are still registered, which
            // shows the removal happens only once the lock is taken.
            assertEquals(2, AttackEventHandler.getListeners().size());
        }
        // Leaving the synchronized block releases the lock; join waits up to 5 s for clearCaches
        // to finish.
        clearing.join(5000);
        // The listeners are copied into an ArrayList so that equality with List.of holds whatever
        // list type getListeners returns.
        assertEquals(List.of(other), new ArrayList<>(AttackEventHandler.getListeners()));
    }

    @Test
    void focusCooldownQueriesAnswerAtOnceWithoutEntries() {
        ItemStack bow = stack("bow");
        FocusCooldown cooldown = new FocusCooldown();
        // With these maps, each query below passes only if it answers 0 or false from the empty
        // maps without a lookup.
        cooldown.cooldowns = unread();
        cooldown.cooldownsSpecific = unread();
        assertEquals(List.of(0.0F, false, 0.0F, false), List.of(cooldown.getCooldownPercent(bow.m_41720_()),
                cooldown.isOnCooldown(bow.m_41720_()), cooldown.getSpecificCooldownPercent(bow), cooldown.isOnSpecificCooldown(bow)));
        // Removal on empty maps must not call remove either; a null player and level are accepted.
        cooldown.removeSpecificCooldown(null, null, bow);

        cooldown = new FocusCooldown();
        // This entry keeps the specific map non-empty, so the loop checks that a null stack and
        // f_41583_ still read as 0 and not on cooldown, and that removal for them neither throws
        // nor deletes this entry.
        cooldown.addSpecificCooldown(ItemStack.f_41583_, 4);
        for (ItemStack empty : Arrays.asList(null, ItemStack.f_41583_)) {
            assertEquals(0.0F, cooldown.getSpecificCooldownPercent(empty));
            assertFalse(cooldown.isOnSpecificCooldown(empty));
            cooldown.removeSpecificCooldown(null, null, empty);
        }
        cooldown.addSpecificCooldown(bow, 4);
        cooldown.addCooldown(bow.m_41720_(), 2);
        // One tick later the bow's item cooldown is 1 of 2 ticks (0.5) and its specific one is 3
        // of 4 (0.75), from Cooldown.percent, which is ticks divided by total.
        cooldown.tick();
        assertEquals(List.of(0.5F, true, 0.75F, true), List.of(cooldown.getCooldownPercent(bow.m_41720_()),
                cooldown.isOnCooldown(bow.m_41720_()), cooldown.getSpecificCooldownPercent(bow), cooldown.isOnSpecificCooldown(bow)));
        cooldown.removeSpecificCooldown(null, null, bow);
        // Only the entry added for f_41583_ is left, under "minecraft:air"; it survived the
        // removal calls in the loop.
        assertEquals(Set.of("minecraft:air"), cooldown.cooldownsSpecific.keySet());
    }

    @Test
    void soulEnergyFallsBackAndReadsOneFocusCooldown() {
        ItemStack bow = stack("bow");
        ItemStack crossbow = stack("crossbow");
        Player bare = new Player();
        // A Player with no capability attached still gets an SEImp and reads as not on cooldown
        // with 0.
        assertInstanceOf(SEImp.class, SEHelper.getCapability(bare));
        assertEquals(List.of(false, 0.0F), List.of(SEHelper.isOnCooldown(bare, bow), SEHelper.getCooldownPercent(bare, bow)));

        SEImp energy = new SEImp();
        Player player = new Player();
        player.addCapability(SEProvider.CAPABILITY, energy);
        FocusCooldown cooldown = energy.getFocusCoolDown();
        // After the tick the bow has an item cooldown at 3/4 and a specific one at 4/5, while the
        // crossbow has only a specific one at 4/5.
        cooldown.addCooldown(bow.m_41720_(), 4);
        cooldown.addSpecificCooldown(bow, 5);
        cooldown.addSpecificCooldown(crossbow, 5);
        cooldown.tick();
        assertSame(energy, SEHelper.getCapability(player));
        // The bow reports 0.75 from its item cooldown, not the 0.8 of its specific one, so the
        // item cooldown is read first. The crossbow falls back to its specific 0.8, and the
        // shield, which has neither, gets 0.
        assertEquals(List.of(0.75F, 0.8F, 0.0F), List.of(SEHelper.getCooldownPercent(player, bow),
                SEHelper.getCooldownPercent(player, crossbow), SEHelper.getCooldownPercent(player, stack("shield"))));
        assertEquals(List.of(true, true, false), List.of(SEHelper.isOnCooldown(player, bow),
                SEHelper.isOnCooldown(player, crossbow), SEHelper.isOnCooldown(player, stack("shield"))));
    }

    @Test
    void miscAndLichdomFallBackWhenCapabilityIsMissing() {
        Player player = new Player();
        // With no capability attached, both helpers return an instance of the default
        // implementation instead of failing.
        assertInstanceOf(MiscImp.class, MiscCapHelper.getCapability(player));
        assertInstanceOf(LichImp.class, LichdomHelper.getCapability(player));
        MiscImp misc = new MiscImp();
        LichImp lich = new LichImp();
        player.addCapability(MiscProvider.CAPABILITY, misc);
        player.addCapability(LichProvider.CAPABILITY, lich);
        // Once a capability is attached, the attached instance itself is returned.
        assertSame(misc, MiscCapHelper.getCapability(player));
        assertSame(lich, LichdomHelper.getCapability(player));
    }

    @Test
    void renderLevelIsTrackedAndRenderResetsLeakedDepth() {
        List<Object> seen = new ArrayList<>();
        // probe records the guard's depth and skip flag each time m_85836_ is called on it.
        PoseStack probe = new PoseStack() {
            @Override
            public void m_85836_() {
                seen.add(FancyMenuPoseStackGuard.currentDepth());
                seen.add(FancyMenuPoseStackGuard.shouldSkipPoseStackTracking());
                super.m_85836_();
            }
        };
        // The renderer records the depth on entering m_109089_ and passes probe on as the pose
        // stack, so calls made on the stack inside are recorded.
        GameRenderer renderer = new GameRenderer() {
            @Override
            public void m_109089_(float partialTick, long nanoTime, PoseStack poseStack) {
                seen.add(FancyMenuPoseStackGuard.currentDepth());
                super.m_109089_(partialTick, nanoTime, probe);
            }
        };
        FancyMenuPoseStackGuard.resetRenderLevel();
        // Two enters leave a leaked depth of 2; the expected 0 on entering m_109089_ shows that
        // m_109093_ cleared it. Inside, the depth is 1 with tracking skipped, and afterwards it is
        // back at 0, not skipped.
        FancyMenuPoseStackGuard.enterRenderLevel();
        FancyMenuPoseStackGuard.enterRenderLevel();
        renderer.m_109093_(0.0F, 0L, true);
        seen.add(FancyMenuPoseStackGuard.currentDepth());
        seen.add(FancyMenuPoseStackGuard.shouldSkipPoseStackTracking());
        assertEquals(List.of(0, 1, true, 0, false), seen);
    }

    @Test
    void poseStackGuardDepthBelongsToOneThread() throws Exception {
        FancyMenuPoseStackGuard.resetRenderLevel();
        // An exit at depth 0 does not go below 0: after it, two enters give the 2 checked below.
        FancyMenuPoseStackGuard.exitRenderLevel();
        FancyMenuPoseStackGuard.enterRenderLevel();
        FancyMenuPoseStackGuard.enterRenderLevel();
        // A new thread starts at depth 0; its exit keeps 0 there and leaves this thread's 2
        // untouched.
        assertEquals(List.of(0, false), onThread(() -> {
            FancyMenuPoseStackGuard.exitRenderLevel();
            return List.of(FancyMenuPoseStackGuard.currentDepth(), FancyMenuPoseStackGuard.shouldSkipPoseStackTracking());
        }));
        assertEquals(2, FancyMenuPoseStackGuard.currentDepth());
        // A new thread that enters once sees its own depth of 1.
        assertEquals(1, onThread(() -> {
            FancyMenuPoseStackGuard.enterRenderLevel();
            return FancyMenuPoseStackGuard.currentDepth();
        }));
        // Observed at depth 2: tracking is not skipped; after one more enter, at depth 3, it is.
        assertFalse(FancyMenuPoseStackGuard.shouldSkipPoseStackTracking());
        FancyMenuPoseStackGuard.enterRenderLevel();
        assertTrue(FancyMenuPoseStackGuard.shouldSkipPoseStackTracking());
        List<Integer> inside = new ArrayList<>();
        // Inside runInRenderLevel the depth reads 2, and after the exception escapes it reads 1,
        // so the guard still steps out when the task throws. The exception reaches the caller
        // unchanged.
        assertThrows(IllegalStateException.class, () -> FancyMenuPoseStackGuard.runInRenderLevel(() -> {
            inside.add(FancyMenuPoseStackGuard.currentDepth());
            throw new IllegalStateException();
        }));
        assertEquals(List.of(2), inside);
        assertEquals(1, FancyMenuPoseStackGuard.currentDepth());
    }

    @Test
    void resolveCapabilityQueriesOnlyAProviderWithACapability() {
        Capability<String> capability = new Capability<>("test:capability");
        List<Capability<?>> queries = new ArrayList<>();
        // This provider records each capability it is asked for and answers null.
        ICapabilityProvider provider = new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap) {
                queries.add(cap);
                return null;
            }
        };
        // An object that is not a provider, or a null capability, gives the fallback without any
        // query.
        assertEquals("fallback", GoetyFocusCooldownPatch.resolveCapability("not a provider", capability, () -> "fallback"));
        assertEquals("fallback", GoetyFocusCooldownPatch.resolveCapability(provider, null, () -> "fallback"));
        assertEquals(List.of(), queries);
        // A provider that answers null also gives the fallback, after exactly one query.
        assertEquals("fallback", GoetyFocusCooldownPatch.resolveCapability(provider, capability, () -> "fallback"));
        assertEquals(List.of(capability), queries);
        Player player = new Player();
        player.addCapability(capability, "present");
        // When the player holds the capability, its value is returned and the fallback, which
        // would fail the test, is never called.
        assertEquals("present", GoetyFocusCooldownPatch.resolveCapability(player, capability, () -> fail("fallback")));
    }
}
