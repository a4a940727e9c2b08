/*
 * Exercises HRFixesMixinPlugin's compatibility gate through its static test hooks, which inject
 * installed mod versions and class-resource lookups. It checks which mixins apply or are skipped
 * and with what reason, and that each skip is logged once per mixin and target rather than on
 * every call. It also checks that the shape checks reject edited target bytecode, and that
 * postApply edits target classes so that a second call leaves them byte-identical. Decisions are
 * read directly through evaluateDecision, and through shouldApplyMixin where logging matters.
 * Because the hooks are static and shared across tests, every test ends with
 * resetVersionCacheForTests.
 */
package jalnotra.performance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.storage.loot.LootParams;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

class HRFixesMixinPluginTest {
    /**
     * Package prefix joined with a simple mixin name to form the fully qualified mixin class name
     * the plugin is given.
     */
    static final String MIXIN = "jalnotra.performance.mixin.";
    /**
     * Maps each mixin's simple name to the binary name of the class it targets; the size assertion
     * below fails if an entry is added here without updating the count.
     */
    static final Map<String, String> TARGETS = Map.ofEntries(
            Map.entry("ApotheosisJeiMixin", "dev.shadowsoffire.apotheosis.adventure.compat.AdventureJEIPlugin"),
            Map.entry("SocketingJeiLayoutMixin", "mezz.jei.library.plugins.vanilla.anvil.SmithingRecipeCategory"),
            Map.entry("KubeJsAttackCacheMixin", "dev.xkmc.l2hostility.compat.kubejs.LHKJSPlugin"),
            Map.entry("ChatLineHeightGuardMixin", "net.minecraft.client.gui.components.ChatComponent"),
            Map.entry("GoetyFocusCooldownMixin", "com.Polarice3.Goety.common.capabilities.soulenergy.FocusCooldown"),
            Map.entry("GoetySEHelperMixin", "com.Polarice3.Goety.utils.SEHelper"),
            Map.entry("GoetyMiscCapHelperMixin", "com.Polarice3.Goety.utils.MiscCapHelper"),
            Map.entry("GoetyLichdomHelperMixin", "com.Polarice3.Goety.utils.LichdomHelper"),
            Map.entry("FancyMenuGameRendererMixin", "net.minecraft.client.renderer.GameRenderer"),
            Map.entry("FancyMenuPoseStackMixin", "com.mojang.blaze3d.vertex.PoseStack"),
            Map.entry("CelestweaksLootTableGuardMixin", "net.minecraft.world.level.storage.loot.LootTable"),
            Map.entry("IllageAndSpillageAttributesGuardMixin",
                    "net.minecraft.world.entity.ai.attributes.DefaultAttributes"),
            Map.entry("LodestoneTooltipMixin", "dev.shadowsoffire.attributeslib.client.AttributesLibClient"),
            Map.entry("ImeMinecraftMixin", "net.minecraft.client.Minecraft"),
            Map.entry("ImeEditBoxMixin", "net.minecraft.client.gui.components.EditBox"),
            Map.entry("ImeAbstractWidgetMixin", "net.minecraft.client.gui.components.AbstractWidget"),
            Map.entry("ImeChatScreenMixin", "net.minecraft.client.gui.screens.ChatScreen"));
    /**
     * Mod id to version pairs that pass every version check, so with these installed only the
     * fingerprint and shape checks decide a mixin's fate.
     */
    private static final Map<String, String> AUDITED = Map.of("lodestone", "1.20.1-1.6.4.1", "attributeslib", "1.3.7",
            "apotheosis", "7.4.8", "jei", "15.57.0.207", "l2hostility", "2.5.19", "l2damagetracker", "0.4.4",
            "goety", "2.5.60.6", "fancymenu", "3.9.14", "celestweaks", "1.0.0", "illageandspillage", "1.2.8");
    /** The class whose fingerprint each SKIP names: the real mod's class, which no stand-in matches. */
    private static final Map<String, String> FINGERPRINTED = Map.of(
            "KubeJsAttackCacheMixin", "LHKJSPlugin.class",
            "GoetyFocusCooldownMixin", "FocusCooldown.class",
            "GoetySEHelperMixin", "SEHelper.class",
            "GoetyMiscCapHelperMixin", "MiscCapHelper.class",
            "GoetyLichdomHelperMixin", "LichdomHelper.class",
            "FancyMenuGameRendererMixin", "FancyMenu MixinPoseStack.class",
            "FancyMenuPoseStackMixin", "FancyMenu MixinPoseStack.class",
            "CelestweaksLootTableGuardMixin", "Celestweaks LootTableFillMixin.class",
            "LodestoneTooltipMixin", "AttributesLibClient.class");

    /**
     * Resets the plugin's static version cache after each test, so versions injected by one test
     * never carry into the next.
     */
    @AfterEach
    void restoreHooks() {
        HRFixesMixinPlugin.resetVersionCacheForTests();
    }

    /**
     * With every mod at its audited version, a mixin listed in FINGERPRINTED must be refused with
     * the re-audit message, because the classes on the test classpath do not match that
     * fingerprint; every other mixin must apply.
     */
    @Test
    void decidesEachMixinOnAuditedVersionsAgainstStandInBytes() {
        HRFixesMixinPlugin.setInstalledVersionsForTests(AUDITED);
        // Fails if TARGETS and this count drift apart.
        assertEquals(17, TARGETS.size());
        TARGETS.keySet().forEach(mixin -> {
            // For GoetySEHelperMixin, print is "SEHelper.class", so the expected reason is
            // "SEHelper.class fingerprint changed; re-audit before enabling"; for
            // ChatLineHeightGuardMixin it is null, so "APPLY" is expected.
            String print = FINGERPRINTED.get(mixin);
            assertEquals(print == null ? "APPLY" : print + " fingerprint changed; re-audit before enabling",
                    decision(mixin), mixin);
        });
    }

    /**
     * Covers four skip causes: goety absent, apotheosis at an unaudited version, a resource lookup
     * that throws, and a mixin with no gate at all. Two rounds prove the second round adds no log
     * lines.
     */
    @Test
    void skipsMissingUnauditedFailingAndUnknownMixinsLoggingEachPairOnce() {
        // fancymenu is absent from this map, yet the expected reason for FancyMenuPoseStackMixin
        // is the lookup failure, so that gate reaches the resource lookup instead of reporting
        // fancymenu as missing.
        HRFixesMixinPlugin.setInstalledVersionsForTests(
                Map.of("apotheosis", "7.4.7", "jei", "15.57.0.207", "collections_of_optimizations", "6.0.6"));
        // Every class-bytes lookup throws; the plugin must turn this into a SKIP with a "gate
        // error" reason rather than let the exception escape shouldApplyMixin.
        HRFixesMixinPlugin.setResourceLookupForTests(path -> {
            throw new RuntimeException("lookup failed");
        });
        HRFixesMixinPlugin plugin = new HRFixesMixinPlugin();
        // Collects events from the "HR Fixes" logger only for the duration of this block.
        try (LogCapture log = new LogCapture("HR Fixes")) {
            for (int round = 0; round < 2; round++) {
                for (String mixin : List.of("GoetyFocusCooldownMixin", "ApotheosisJeiMixin", "FancyMenuPoseStackMixin")) {
                    // Every call returns false in both rounds, but only the first round's
                    // decisions may produce log lines.
                    assertFalse(plugin.shouldApplyMixin(TARGETS.get(mixin), MIXIN + mixin));
                }
                assertFalse(plugin.shouldApplyMixin("a.Target", MIXIN + "UnknownMixin"));
            }
            // A mod that is not installed is logged at INFO, while version mismatches, gate errors
            // and unknown mixins go to WARN; each list holds exactly one line per mixin despite
            // the two rounds.
            assertEquals(List.of("SKIP GoetyFocusCooldownMixin -> " + TARGETS.get("GoetyFocusCooldownMixin")
                    + ": goety is not installed"), log.lines(Level.INFO, "SKIP"));
            assertEquals(List.of(
                    "SKIP ApotheosisJeiMixin -> " + TARGETS.get("ApotheosisJeiMixin")
                            + ": apotheosis 7.4.7 is not audited (expected 7.4.8)",
                    "SKIP FancyMenuPoseStackMixin -> com.mojang.blaze3d.vertex.PoseStack: "
                            + "gate error: java.lang.RuntimeException: lookup failed",
                    "SKIP UnknownMixin -> a.Target: no audited gate for this mixin"), log.lines(Level.WARN, "SKIP"));
            // The throwing lookup also yields exactly one ERROR entry across both rounds.
            assertEquals(1, log.lines(Level.ERROR, "Compatibility gate failed").size());
        }
    }

    /**
     * The overlap is disabled only when both collections_of_optimizations and structurify are at
     * audited versions, and each distinct outcome is logged once at INFO.
     */
    @Test
    void structurifyOverlapNeedsBothModsAuditedAndLogsEachOutcomeOnce() {
        try (LogCapture log = new LogCapture("HR Fixes")) {
            HRFixesMixinPlugin.setInstalledVersionsForTests(
                    Map.of("collections_of_optimizations", "6.0.6", "structurify", "2.0.43"));
            assertTrue(HRFixesMixinPlugin.shouldDisableStructurifyOverlap());
            // The same answer comes back a second time without a second "disabling" line, as the
            // expected log shows.
            assertTrue(HRFixesMixinPlugin.shouldDisableStructurifyOverlap());
            HRFixesMixinPlugin.setInstalledVersionsForTests(
                    Map.of("collections_of_optimizations", "6.0.6", "structurify", "2.0.41"));
            // structurify 2.0.41 is outside the audited pair 2.0.42 / 2.0.43, so CoO's mixins are
            // kept and the reason names the rejected version.
            assertFalse(HRFixesMixinPlugin.shouldDisableStructurifyOverlap());
            HRFixesMixinPlugin.setInstalledVersionsForTests(Map.of("structurify", "2.0.42"));
            // With CoO absent the answer is false again, and this case adds no INFO overlap-gate
            // line, since only two are expected below.
            assertFalse(HRFixesMixinPlugin.shouldDisableStructurifyOverlap());
            assertEquals(List.of(
                    "CoO/Structurify overlap gate: disabling CoO's Structurify overlap mixin for 6.0.6 x 2.0.43",
                    "CoO/Structurify overlap gate: keeping CoO mixins "
                            + "(CoO audited; structurify 2.0.41 is not audited (expected 2.0.42 / 2.0.43))"),
                    log.lines(Level.INFO, "overlap gate"));
        }
    }

    /**
     * Edits real target classes in memory, then serves the edited bytes through the resource
     * lookup so that each shape check sees the change.
     */
    @Test
    void shapeChecksRejectChangedClasses() throws Exception {
        HRFixesMixinPlugin.setInstalledVersionsForTests(AUDITED);
        ClassNode chat = node("net/minecraft/client/gui/components/ChatComponent");
        // Duplicates the first m_231551_ call inside m_240691_; one extra call alone must make the
        // gate refuse ChatLineHeightGuardMixin.
        MethodNode lineHeight = method(chat, "m_240691_");
        for (AbstractInsnNode insn : lineHeight.instructions) {
            if (insn instanceof MethodInsnNode call && call.name.equals("m_231551_")) {
                // insert places the copy directly after the original, where the loop would visit
                // it next and clone it again forever; the break stops that.
                lineHeight.instructions.insert(call, call.clone(null));
                break;
            }
        }
        String chatChanged = "ChatComponent render or line-height computation changed";
        assertEquals(chatChanged, decisionWith(chat, "ChatLineHeightGuardMixin"));
        // Re-reads pristine bytes so the second case tests only the removed m_280165_, not the
        // earlier duplicated call.
        chat = node(chat.name);
        chat.methods.remove(method(chat, "m_280165_"));
        assertEquals(chatChanged, decisionWith(chat, "ChatLineHeightGuardMixin"));

        ClassNode smithing = node("mezz/jei/library/plugins/vanilla/anvil/SmithingRecipeCategory");
        MethodNode setRecipe = method(smithing, "setRecipe");
        // Walks back from the last instruction to the final RETURN, past any trailing labels or
        // frames.
        AbstractInsnNode lastReturn = setRecipe.instructions.getLast();
        while (lastReturn.getOpcode() != Opcodes.RETURN) {
            lastReturn = lastReturn.getPrevious();
        }
        LabelNode beforeReturn = new LabelNode();
        // A new label before that RETURN lets local 8's scope end one instruction early. This
        // changes only the local-variable table, not the code, yet it must still be rejected as a
        // layout change.
        setRecipe.instructions.insertBefore(lastReturn, beforeReturn);
        setRecipe.localVariables.stream().filter(local -> local.index == 8).forEach(local -> local.end = beforeReturn);
        assertEquals("SmithingRecipeCategory.setRecipe local layout changed",
                decisionWith(smithing, "SocketingJeiLayoutMixin"));

        ClassNode poseStack = node("com/mojang/blaze3d/vertex/PoseStack");
        // Called directly on the node with no lookup involved: true for the classpath PoseStack,
        // false once m_252880_ is removed.
        assertTrue(HRFixesMixinPlugin.evaluatePoseStackShape(poseStack));
        poseStack.methods.remove(method(poseStack, "m_252880_"));
        assertFalse(HRFixesMixinPlugin.evaluatePoseStackShape(poseStack));
    }

    /**
     * Each postApplied call runs postApply twice and loads the edited class; the loaded class is
     * then exercised by reflection.
     */
    @Test
    void postApplyEditsPoseStackLootTableAndTooltipCallbackOnce() throws Exception {
        HRFixesMixinPlugin plugin = new HRFixesMixinPlugin();
        Class<?> poseStack = postApplied(plugin, "FancyMenuPoseStackMixin");
        Object stack = poseStack.getConstructor().newInstance();
        Method check = poseStack.getMethod("isRenderSystemModelViewStack_FancyMenu");
        Object[] inside = new Object[1];
        // Clears the guard's level first, so the inside and outside readings below do not depend
        // on earlier tests.
        FancyMenuPoseStackGuard.resetRenderLevel();
        FancyMenuPoseStackGuard.runInRenderLevel(() -> inside[0] = invoke(check, stack));
        // The injected check reads true only while runInRenderLevel is running its action, and
        // false once it has returned.
        assertEquals(List.of(true, false), List.of(inside[0], invoke(check, stack)));

        Class<?> lootTable = postApplied(plugin, "CelestweaksLootTableGuardMixin");
        assertEquals(false, invoke(lootTable.getMethod("celestweaks$afterFill", LootParams.class),
                lootTable.getConstructor().newInstance(), new LootParams(Map.of())));

        Class<?> client = postApplied(plugin, "LodestoneTooltipMixin");
        // postApply marks the lambda synchronized; applyTextFor is then invoked with a null
        // receiver, as a static method, and must return a map equal to its input.
        assertTrue(Modifier.isSynchronized(
                client.getMethod("lambda$applyTextFor$6", Map.class, Attribute.class, AttributeModifier.class)
                        .getModifiers()));
        Attribute armor = new Attribute("armor");
        AttributeModifier modifier = new AttributeModifier("plate", 2.0);
        assertEquals(Map.of(armor, List.of(modifier)), invoke(client.getMethod("applyTextFor", Map.class), null,
                Map.of(armor, List.of(modifier))));
    }

    /**
     * Flattens a Decision to "APPLY" or its reason, so assertions compare plain strings.
     */
    private static String decision(String mixin) {
        HRFixesMixinPlugin.Decision decision = HRFixesMixinPlugin.evaluateDecision(TARGETS.get(mixin), MIXIN + mixin);
        return decision.enabled() ? "APPLY" : decision.reason();
    }

    /**
     * The edited class's resource path, its internal name plus ".class", gets the edited bytes;
     * every other path gets null.
     */
    private static String decisionWith(ClassNode edited, String mixin) {
        byte[] bytes = bytes(edited);
        HRFixesMixinPlugin.setResourceLookupForTests(path -> path.equals(edited.name + ".class") ? bytes : null);
        return decision(mixin);
    }

    /** The stand-in target after postApply, checked unchanged by a second postApply, in a loader of its own. */
    private static Class<?> postApplied(HRFixesMixinPlugin plugin, String mixin) throws Exception {
        String target = TARGETS.get(mixin);
        ClassNode node = node(target.replace('.', '/'));
        // The final argument is the mixin info, which these edits evidently do not need.
        plugin.postApply(target, node, MIXIN + mixin, null);
        byte[] once = bytes(node);
        plugin.postApply(target, node, MIXIN + mixin, null);
        // Bytes equal to the first pass prove postApply recognizes an already-edited class and
        // leaves it as is.
        assertArrayEquals(once, bytes(node), mixin);
        // A child loader defines only the target from the edited bytes and delegates every other
        // name to the system loader, so the edited copy can load beside the unedited class on the
        // classpath.
        return new ClassLoader(ClassLoader.getSystemClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(target)) {
                    return super.loadClass(name, resolve);
                }
                // Reuses a class this loader already defined, because defining the same name twice
                // in one loader throws LinkageError.
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : defineClass(name, once, 0, once.length);
            }
        }.loadClass(target);
    }

    /**
     * Rethrows reflective failures, including exceptions thrown by the invoked method, as
     * AssertionError, so callers and lambdas need no checked-exception handling.
     */
    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException failure) {
            throw new AssertionError(failure);
        }
    }

    /**
     * Parses with no ClassReader flags, which keeps debug data such as the local-variable table
     * that the layout edit above depends on.
     */
    private static ClassNode node(String internalName) throws Exception {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(internalName + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    /**
     * Returns the first method with that name, ignoring overloads; orElseThrow fails the test if
     * there is none.
     */
    private static MethodNode method(ClassNode node, String name) {
        return node.methods.stream().filter(method -> method.name.equals(name)).findFirst().orElseThrow();
    }

    private static byte[] bytes(ClassNode node) {
        // COMPUTE_MAXS recomputes max stack and locals after instructions are inserted; existing
        // stack-map frames are written as they stand.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
