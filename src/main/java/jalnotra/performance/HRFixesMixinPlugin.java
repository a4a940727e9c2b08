/*
 * Decides, for each target and mixin pair in this mod's config, whether the mixin may merge, and
 * then edits three merged classes directly. Mixin calls shouldApplyMixin, which caches and logs
 * one Decision per pair. The Decision comes from decide, which sends the mixin's simple name to a
 * per-mixin check. Those checks combine installed mod-id/version gates, SHA-256 fingerprints of
 * class bytes and ASM shape checks. The checks share a lazily built version map and a replaceable
 * resource loader. After a merge, postApply rewrites the Lodestone tooltip callback, FancyMenu's
 * model-view check and Celestweaks' loot parameter calls.
 */
package jalnotra.performance;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Each decision is deliberately narrow: exact target and mixin names,
 * exact installed versions, descriptor/access shape, and (where the injected
 * behavior depends on it) a SHA-256 of the relevant class bytes. Every
 * decision is logged once. A mixin never merges if any proof component is
 * missing or different.
 */
public final class HRFixesMixinPlugin implements IMixinConfigPlugin {
    /**
     * This one named logger receives every APPLY, SKIP and MERGED line, and every success or
     * refusal of the post-merge bytecode edits.
     */
    private static final Logger LOG =
            LogManager.getLogger("HR Fixes");

    /**
     * Audited versions are matched by exact string equality against the installed ModInfo version.
     * There are no ranges, prefixes or ordering, so any other build string counts as unaudited.
     */
    private static final List<String> LODESTONE = List.of("1.20.1-1.6.4.1");
    private static final List<String> ATTRIBUTESLIB = List.of("1.3.7");
    private static final List<String> APOTHEOSIS = List.of("7.4.8");
    private static final List<String> JEI = List.of(
            "15.56.0.205",
            "15.57.0.207");
    /**
     * The Structurify overlap decision uses this list only. It is never consulted by the per-mixin
     * gates.
     */
    private static final List<String> COO_OVERLAP =
            List.of("4.6", "5.5", "6.0.6", "6.0.8", "6.5");
    private static final List<String> STRUCTURIFY =
            List.of("2.0.42", "2.0.43");
    private static final List<String> L2HOSTILITY = List.of("2.5.19");
    private static final List<String> L2DAMAGETRACKER = List.of("0.4.4");
    private static final List<String> GOETY = List.of("2.5.60.5", "2.5.60.6");
    private static final List<String> FANCYMENU =
            List.of("3.9.14", "3.11.0");
    private static final List<String> CELESTWEAKS = List.of("1.0.0");

    /**
     * Each dotted name is compared with the targetClass string Mixin passes in. The slash-form
     * ".class" path beside it is fed to the resource lookup for fingerprinting.
     */
    private static final String L2_KUBEJS_PLUGIN =
            "dev.xkmc.l2hostility.compat.kubejs.LHKJSPlugin";
    private static final String L2_KUBEJS_PLUGIN_PATH =
            "dev/xkmc/l2hostility/compat/kubejs/LHKJSPlugin.class";
    /**
     * Compared with the lowercase hex SHA-256 of the whole class file. Any byte-level difference
     * in that file makes the gate refuse the mixin.
     */
    private static final String L2_KUBEJS_PLUGIN_SHA256 =
            "b32703b98f588d6fb49adc976b7d599f32f48c00a908e30531f5e4b65547161f";
    private static final String L2_ATTACK_EVENT_HANDLER =
            "dev.xkmc.l2damagetracker.contents.attack"
            + ".AttackEventHandler";
    private static final String L2_ATTACK_EVENT_HANDLER_PATH =
            "dev/xkmc/l2damagetracker/contents/attack"
            + "/AttackEventHandler.class";
    private static final String L2_ATTACK_EVENT_HANDLER_SHA256 =
            "f662ae8e993946d354f4a709d6526818fe6e82bb7d21fe776415c61c14f6a090";
    /**
     * The exact descriptor of Collection.removeIf. l2ClearCachesShape counts call sites by owner,
     * name and this descriptor together.
     */
    private static final String L2_REMOVE_IF =
            "(Ljava/util/function/Predicate;)Z";
    /**
     * Dotted target name for the chat line-height mixin. The same string is also passed to
     * readClass, which turns it into a resource path.
     */
    private static final String CHAT_COMPONENT =
            "net.minecraft.client.gui.components.ChatComponent";
    private static final String CHAT_RENDER =
            "(Lnet/minecraft/client/gui/GuiGraphics;III)V";

    /**
     * Target for the Lodestone tooltip mixin. postApply also checks it before marking the callback
     * synchronized.
     */
    private static final String TOOLTIP_TARGET =
            "dev.shadowsoffire.attributeslib.client.AttributesLibClient";
    /**
     * The name is matched exactly, so the numbered suffix must be the same as in the audited
     * AttributesLibClient bytes, or the post-merge synchronization is skipped.
     */
    private static final String TOOLTIP_METHOD = "lambda$applyTextFor$6";
    private static final String TOOLTIP_DESCRIPTOR =
            "(Ljava/util/Map;"
            + "Lnet/minecraft/world/entity/ai/attributes/Attribute;"
            + "Lnet/minecraft/world/entity/ai/attributes/"
            + "AttributeModifier;)V";
    /**
     * Fingerprint of the AttributesLib class the Lodestone mixin targets. Both it and Lodestone's
     * own mixin class must hash exactly for the mixin to apply.
     */
    private static final String TOOLTIP_CLASS_SHA256 =
            "a3aebc9f96f6d549a017dd038671bd0cc6abfb93e861c16bfe4e8ed6be8765eb";
    private static final String LODESTONE_MIXIN_CLASS_SHA256 =
            "e6fa7b392a31ab6e772f0b2bfde34bb7ca32d95c9884f8065ccf121940e544c2";
    /**
     * Slash-form resource paths here are loaded directly. They are not derived from a dotted name
     * by readClass.
     */
    private static final String ATTRIBUTESLIB_CLIENT =
            "dev/shadowsoffire/attributeslib/client/"
            + "AttributesLibClient.class";
    private static final String LODESTONE_MIXIN_CLASS =
            "team/lodestar/lodestone/mixin/common/attributeslib/"
            + "AttributeLibClientMixin.class";
    /**
     * Target of SocketingJeiLayoutMixin. Its setRecipe method must match SMITHING_SET_RECIPE and
     * keep the local layout that hasSmithingLocals checks.
     */
    private static final String SMITHING_CATEGORY =
            "mezz.jei.library.plugins.vanilla.anvil"
            + ".SmithingRecipeCategory";
    private static final String SMITHING_SET_RECIPE =
            "(Lmezz/jei/api/gui/builder/IRecipeLayoutBuilder;"
            + "Lnet/minecraft/world/item/crafting/SmithingRecipe;"
            + "Lmezz/jei/api/recipe/IFocusGroup;)V";
    /**
     * Descriptor expected for four of the five setRecipe locals in slots 5 to 8.
     */
    private static final String SLOT_BUILDER =
            "Lmezz/jei/api/gui/builder/IRecipeSlotBuilder;";
    private static final String ADVENTURE_JEI_PLUGIN =
            "dev.shadowsoffire.apotheosis.adventure.compat"
            + ".AdventureJEIPlugin";
    /**
     * If AdventureJEIPlugin already declares registerVanillaCategoryExtensions with this
     * descriptor, ApotheosisJeiMixin is skipped.
     */
    private static final String REGISTER_VANILLA_EXTENSIONS =
            "(Lmezz/jei/api/registration/"
            + "IVanillaCategoryExtensionRegistration;)V";

    private static final String GOETY_FOCUS_COOLDOWN =
            "com.Polarice3.Goety.common.capabilities"
            + ".soulenergy.FocusCooldown";
    private static final String GOETY_FOCUS_COOLDOWN_PATH =
            "com/Polarice3/Goety/common/capabilities"
            + "/soulenergy/FocusCooldown.class";
    private static final String GOETY_FOCUS_COOLDOWN_SHA256 =
            "586c48cedf265e652db8bed56cc27a2e7a7f61dcf3266985bdc76be19e107aaf";

    private static final String GOETY_SE_HELPER =
            "com.Polarice3.Goety.utils.SEHelper";
    private static final String GOETY_SE_HELPER_PATH =
            "com/Polarice3/Goety/utils/SEHelper.class";
    private static final String GOETY_SE_HELPER_SHA256 =
            "c575d7a0d43c97f985571b8af067108748a2f1062b040340954a5543ef1ef3b1";

    private static final String GOETY_MISC_HELPER =
            "com.Polarice3.Goety.utils.MiscCapHelper";
    private static final String GOETY_MISC_HELPER_PATH =
            "com/Polarice3/Goety/utils/MiscCapHelper.class";
    private static final String GOETY_MISC_HELPER_SHA256 =
            "593b43afb9d4bdd95bdeb3aed1878b6127596a1adaf7275952e872c621f5d3b0";

    private static final String GOETY_LICHDOM_HELPER =
            "com.Polarice3.Goety.utils.LichdomHelper";
    private static final String GOETY_LICHDOM_HELPER_PATH =
            "com/Polarice3/Goety/utils/LichdomHelper.class";
    /**
     * The two pieces are concatenated at class initialization into one hex digest string, which is
     * compared as a whole.
     */
    private static final String GOETY_LICHDOM_HELPER_SHA256 =
            "9d0da14362a49b0ff270e231796442e018f82ceb21cb75a6cf6b2d25f3"
            + "020d45";

    private static final String GAME_RENDERER =
            "net.minecraft.client.renderer.GameRenderer";
    private static final String POSE_STACK =
            "com.mojang.blaze3d.vertex.PoseStack";
    /**
     * The FancyMenu mixin class whose bytes must hash to the next constant. Both FancyMenu gates
     * check it.
     */
    private static final String FANCYMENU_POSE_STACK_MIXIN_PATH =
            "de/keksuccino/fancymenu/mixin/mixins/common/client"
            + "/MixinPoseStack.class";
    private static final String FANCYMENU_POSE_STACK_MIXIN_SHA256 =
            "d37c2213a9a87d48217fbb4e420659e289bc7820fe1de015b033ad6b"
            + "2aa03f78";
    /**
     * Name of the merged boolean check that applyFancyMenuPoseStackGuard prepends to. It is
     * matched exactly, or as the suffix after a '$'.
     */
    private static final String FANCYMENU_MODEL_VIEW_CHECK =
            "isRenderSystemModelViewStack_FancyMenu";
    /**
     * Internal slash form, because it goes straight into an INVOKESTATIC owner field. The call
     * uses the "()Z" descriptor, so the method must be a static no-argument boolean.
     */
    private static final String FANCYMENU_GUARD_OWNER =
            "jalnotra/performance/FancyMenuPoseStackGuard";
    private static final String FANCYMENU_GUARD_METHOD =
            "shouldSkipPoseStackTracking";

    private static final String LOOT_TABLE =
            "net.minecraft.world.level.storage.loot.LootTable";
    private static final String LOOT_PARAMS =
            "net.minecraft.world.level.storage.loot.LootParams";
    /**
     * Celestweaks' own mixin class. Its bytes must hash to the next constant before the loot guard
     * mixin applies.
     */
    private static final String CELESTWEAKS_LOOT_MIXIN_PATH =
            "com/theinvisguy/celestweaks/mixin/legacy/LootTableFillMixin.class";
    private static final String CELESTWEAKS_LOOT_MIXIN_SHA256 =
            "f2cda0c506d45aa44cc5c675465ba7cdfc0c2584098e71670c8606bb071ef4e5";
    /**
     * Slash form, because it is compared with MethodInsnNode.owner while instructions are
     * rewritten.
     */
    private static final String LOOT_PARAMS_OWNER =
            "net/minecraft/world/level/storage/loot/LootParams";
    /**
     * The call name that applyCelestweaksLootTableGuard replaces with LOOT_PARAMS_GET_OPTIONAL.
     * Both names share LOOT_PARAMS_GET_DESC.
     */
    private static final String LOOT_PARAMS_GET_REQUIRED =
            "m_287156_";
    private static final String LOOT_PARAMS_GET_OPTIONAL =
            "m_287267_"; // LootParams.getOptionalParameter
    /**
     * Because both lookups share this descriptor, renaming the call leaves the operand stack and
     * return type unchanged.
     */
    private static final String LOOT_PARAMS_GET_DESC =
            "(Lnet/minecraft/world/level/storage/loot/parameters/"
            + "LootContextParam;)Ljava/lang/Object;";
    /**
     * The presence of this CoO class resource, together with the CoO mod id, is what
     * isCoOFancyMenuPoseStackActive treats as CoO handling PoseStack.
     */
    private static final String COO_FANCYMENU_POSESTACK_CLASS =
            "com/misanthropy/collections_of_optimizations/mixin/"
            + "fancymenu/MixinGuiGraphicsPoseStack.class";

    private static final String DEFAULT_ATTRIBUTES =
            "net.minecraft.world.entity.ai.attributes.DefaultAttributes";
    private static final String MINECRAFT_CLIENT =
            "net.minecraft.client.Minecraft";
    private static final String EDIT_BOX =
            "net.minecraft.client.gui.components.EditBox";
    private static final String ABSTRACT_WIDGET =
            "net.minecraft.client.gui.components.AbstractWidget";

    /**
     * Returns the raw bytes at a classpath-style path, or null when nothing exists there. An
     * IOException is left to the callers to absorb.
     */
    @FunctionalInterface
    interface ResourceLookup {
        byte[] load(String path) throws IOException;
    }

    /**
     * Reads through the active Mixin service. A null stream is returned as null bytes, and
     * try-with-resources skips close on a null resource.
     */
    private static final ResourceLookup DEFAULT_LOOKUP = path -> {
        try (InputStream in = MixinService.getService()
                .getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    };

    /**
     * A failed version gate. relevant is false when the mod is absent and true when it is
     * installed at an unaudited version, which decides info versus warn logging.
     */
    private record Gate(String problem, boolean relevant) {}

    /**
     * One cached verdict per pair. relevant only affects disabled decisions, choosing a WARN over
     * an INFO SKIP line. apply always leaves it false.
     */
    record Decision(boolean enabled, String reason, boolean relevant) {}

    /**
     * Immutable snapshot of mod id to version. It stays null until the loading mod list yields at
     * least one mod, and the test hooks replace it.
     */
    private static volatile Map<String, String> installedVersions;
    /**
     * Every resource read goes through this, so tests can swap in byte maps. It falls back to
     * DEFAULT_LOOKUP whenever it is set to null or reset.
     */
    private static volatile ResourceLookup resourceLookup =
            DEFAULT_LOOKUP;
    /**
     * Holds "true" and/or "false", so each overlap outcome is logged at most once per JVM, even if
     * later calls flip the result.
     */
    private static final Set<String> LOGGED_OVERLAP_GATE =
            ConcurrentHashMap.newKeySet();
    /**
     * Per plugin instance, keyed by "target|mixin". A ConcurrentHashMap keeps concurrent
     * shouldApplyMixin calls from logging the same pair twice.
     */
    private final Map<String, Decision> decisions =
            new ConcurrentHashMap<>();

    // ── IMixinConfigPlugin ─────────────────────────────────────────────────

    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    /** Mod id to version map, cached once the loading mod list is filled. */
    private static Map<String, String> versions() {
        // Reads the volatile field once, so a concurrent reset cannot turn the cached value null
        // between the check and the return.
        Map<String, String> cache = installedVersions;
        if (cache != null) {
            return cache;
        }
        LoadingModList list = LoadingModList.get();
        // Before FML fills the loading mod list, every mod looks uninstalled. Not caching lets a
        // later call see the real list.
        if (list == null) {
            return Map.of(); // do not cache yet
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (ModInfo info : list.getMods()) {
            map.put(info.getModId(), info.getVersion().toString());
        }
        // An empty list is also left uncached and rebuilt on the next call. If a mod id repeats,
        // the later entry's version wins in the map.
        if (!map.isEmpty()) {
            installedVersions = Map.copyOf(map);
        }
        return map;
    }

    /* Null means the exact id/version pair is currently audited. */
    private static Gate gate(
            String modId, List<String> expectedVersions) {
        // Returns null when audited. Example: attributeslib installed as 1.3.8 against [1.3.7]
        // gives "attributeslib 1.3.8 is not audited (expected 1.3.7)" with relevant true.
        String installed = versions().get(modId);
        if (installed == null) {
            return new Gate(modId + " is not installed", false);
        }
        // List.contains uses String.equals, so the installed string must equal one entry character
        // for character.
        if (expectedVersions.contains(installed)) {
            return null;
        }
        String expected = String.join(" / ", expectedVersions);
        return new Gate(
                modId + " " + installed
                        + " is not audited (expected " + expected + ")",
                true);
    }

    /**
     * Checks candidates in argument order. Callers list the primary mod first, so when both fail,
     * its problem is the one reported.
     */
    private static Gate firstGate(Gate... candidates) {
        for (Gate candidate : candidates) {
            if (candidate != null) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Carries the gate's relevance through, so a missing dependency logs at INFO and a version
     * mismatch at WARN.
     */
    private static Decision skip(Gate gate) {
        return new Decision(false, gate.problem(), gate.relevant());
    }

    /**
     * Enabled decisions carry relevant false. logDecision checks enabled first, so relevance is
     * never read for them.
     */
    private static Decision apply(String reason) {
        return new Decision(true, reason, false);
    }

    /* Both sides must independently remain on audited dependency pairs. */
    public static boolean shouldDisableStructurifyOverlap() {
        // Both gates are evaluated every call. Only the first outcome of each kind is logged,
        // while the versions are re-read for the message.
        Gate coo = gate(
                "collections_of_optimizations", COO_OVERLAP);
        Gate structurify = gate("structurify", STRUCTURIFY);
        boolean disable = coo == null && structurify == null;
        // Set.add returns false for an outcome already logged, so a repeated call with the same
        // result stays silent.
        if (LOGGED_OVERLAP_GATE.add(String.valueOf(disable))) {
            if (disable) {
                LOG.info("CoO/Structurify overlap gate: disabling "
                        + "CoO's Structurify overlap mixin for {} x {}",
                        versions().get("collections_of_optimizations"),
                        versions().get("structurify"));
            } else {
                LOG.info("CoO/Structurify overlap gate: keeping "
                        + "CoO mixins ({}; {})",
                        coo == null ? "CoO audited" : coo.problem(),
                        structurify == null
                                ? "Structurify audited"
                                : structurify.problem());
            }
        }
        return disable;
    }

    @Override
    public boolean shouldApplyMixin(
            String targetClass, String mixinClass) {
        // The key joins both names with '|', so one mixin aimed at two targets gets two
        // independent decisions.
        String key = targetClass + "|" + mixinClass;
        Decision decision = decisions.get(key);
        if (decision == null) {
            Decision discovered = decide(targetClass, mixinClass);
            // If two threads compute concurrently, putIfAbsent keeps only the first result. The
            // loser adopts it and logs nothing, so each pair is logged once.
            Decision previous =
                    decisions.putIfAbsent(key, discovered);
            if (previous != null) {
                decision = previous;
            } else {
                decision = discovered;
                // Logging happens only for the thread whose value was stored.
                logDecision(targetClass, mixinClass, decision);
            }
        }
        return decision.enabled();
    }

    private static void logDecision(
            String targetClass, String mixinClass, Decision decision) {
        // Log lines use the mixin's simple name, the same key the gate switch dispatches on.
        String mixin = simpleName(mixinClass);
        if (decision.enabled()) {
            LOG.info("APPLY {} -> {} ({})",
                    mixin, targetClass, decision.reason());
        } else if (decision.relevant()) {
            LOG.warn("SKIP {} -> {}: {}",
                    mixin, targetClass, decision.reason());
        } else {
            LOG.info("SKIP {} -> {}: {}",
                    mixin, targetClass, decision.reason());
        }
    }

    /**
     * Runs the full gate without touching the decision cache or logging. Each call re-reads
     * resources and the current version map.
     */
    static Decision evaluateDecision(
            String targetClass, String mixinClass) {
        return decide(targetClass, mixinClass);
    }

    private static Decision decide(
            String targetClass, String mixinClass) {
        try {
            return gate(targetClass, mixinClass);
        } catch (RuntimeException failure) {
            // Any unchecked failure in a gate disables that one pair with a WARN-relevant reason.
            // The failure is not allowed to abort the whole mixin config.
            LOG.error("Compatibility gate failed for {} -> {}; "
                            + "skipping this patch",
                    mixinClass, targetClass, failure);
            return new Decision(
                    false, "gate error: " + failure, true);
        }
    }

    private static Decision gate(
            String targetClass, String mixinClass) {
        // Dispatch uses only the simple class name, so a mixin moved to another package keeps its
        // gate, while a renamed one falls to the default branch.
        return switch (simpleName(mixinClass)) {
            case "LodestoneTooltipMixin" ->
                    lodestone(targetClass);
            case "ApotheosisJeiMixin" ->
                    apotheosisJei(targetClass);
            case "SocketingJeiLayoutMixin" ->
                    socketingLayout(targetClass);
            case "KubeJsAttackCacheMixin" ->
                    l2KubeJsCache(targetClass);
            case "ChatLineHeightGuardMixin" ->
                    chatLineHeight(targetClass);
            case "GoetyFocusCooldownMixin" ->
                    goetyFocusCooldown(targetClass);
            case "GoetySEHelperMixin" ->
                    goetySeHelper(targetClass);
            case "GoetyMiscCapHelperMixin" ->
                    goetyMiscCapHelper(targetClass);
            case "GoetyLichdomHelperMixin" ->
                    goetyLichdomHelper(targetClass);
            case "FancyMenuGameRendererMixin" ->
                    fancyMenuGameRenderer(targetClass);
            case "FancyMenuPoseStackMixin" ->
                    fancyMenuPoseStack(targetClass);
            case "CelestweaksLootTableGuardMixin" ->
                    celestweaksLootTableGuard(targetClass);
            case "IllageAndSpillageAttributesGuardMixin" ->
                    illageAndSpillageAttributesGuard(targetClass);
            case "ImeMinecraftMixin" -> imeMinecraft(targetClass);
            case "ImeEditBoxMixin" -> imeEditBox(targetClass);
            case "ImeAbstractWidgetMixin" -> imeAbstractWidget(targetClass);
            case "ImeChatScreenMixin" -> imeChatScreen(targetClass);
            // Any mixin without a case is disabled and logged at WARN, so adding a mixin to the
            // config also requires a case here.
            default -> new Decision(
                    false, "no audited gate for this mixin", true);
        };
    }

    /* Lodestone plus its own AttributesLib client mixin must both audit. */
    private static Decision lodestone(String targetClass) {
        // The target is checked before versions here, so a wrong target reports "unexpected target
        // class" even when the mods are missing.
        if (!TOOLTIP_TARGET.equals(targetClass)) {
            return new Decision(false, "unexpected target class", true);
        }
        Gate versionGate = firstGate(
                gate("lodestone", LODESTONE),
                gate("attributeslib", ATTRIBUTESLIB));
        if (versionGate != null) {
            return skip(versionGate);
        }
        // Both fingerprints are needed, because postApply's synchronization edit depends on both
        // the target class and Lodestone's own mixin of it.
        if (!fingerprint(
                ATTRIBUTESLIB_CLIENT, TOOLTIP_CLASS_SHA256)) {
            return new Decision(false,
                    "AttributesLibClient.class fingerprint changed; "
                            + "re-audit before enabling",
                    true);
        }
        if (!fingerprint(
                LODESTONE_MIXIN_CLASS,
                LODESTONE_MIXIN_CLASS_SHA256)) {
            return new Decision(false,
                    "Lodestone AttributeLibClientMixin.class "
                            + "fingerprint changed; re-audit before enabling",
                    true);
        }
        return apply("audited Lodestone/AttributesLib pair and "
                + "fingerprints");
    }

    /* Apotheosis plus its JEI dependency must both audit. */
    private static Decision apotheosisJei(String targetClass) {
        // Versions are gated before the target here, so with apotheosis absent a wrong target
        // still reports the missing mod.
        Gate versionGate = firstGate(
                gate("apotheosis", APOTHEOSIS),
                gate("jei", JEI));
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!ADVENTURE_JEI_PLUGIN.equals(targetClass)) {
            return new Decision(false, "unexpected target class", true);
        }
        // Only method signatures are needed, so code, debug data and frames are skipped.
        // Unreadable or missing bytes give null.
        ClassNode adventure = readClass(targetClass,
                ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG
                        | ClassReader.SKIP_FRAMES);
        if (adventure == null) {
            return new Decision(false,
                    "AdventureJEIPlugin class bytes are missing or unreadable",
                    true);
        }
        // Matches on name and descriptor only, with any access flags. An existing declaration
        // means the plugin already does what the mixin would add.
        boolean alreadyOwned = adventure.methods.stream()
                .anyMatch(m -> "registerVanillaCategoryExtensions".equals(m.name)
                        && REGISTER_VANILLA_EXTENSIONS.equals(m.desc));
        if (alreadyOwned) {
            return new Decision(false,
                    "AdventureJEIPlugin already registers vanilla category extensions",
                    true);
        }
        return apply("audited Apotheosis JEI plugin without socketing extension");
    }

    /* Apotheosis, JEI, smithing setup and five stable locals must audit. */
    private static Decision socketingLayout(String targetClass) {
        // setRecipe is checked twice. hasMethod needs exactly one concrete instance method, and
        // hasSmithingLocals then checks the local variable table of that method.
        Gate versionGate = firstGate(
                gate("apotheosis", APOTHEOSIS),
                gate("jei", JEI));
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!SMITHING_CATEGORY.equals(targetClass)) {
            return new Decision(false, "unexpected target class", true);
        }
        // hasMethod reads the class again on each call. These checks run once per pair, since
        // shouldApplyMixin caches the result.
        if (!hasMethod(targetClass, "setRecipe", SMITHING_SET_RECIPE)) {
            return new Decision(false,
                    "SmithingRecipeCategory.setRecipe signature changed",
                    true);
        }
        if (!hasSmithingLocals(targetClass)) {
            return new Decision(false,
                    "SmithingRecipeCategory.setRecipe local layout changed",
                    true);
        }
        return apply("audited JEI smithing layout and local capture");
    }

    /* The single cache clear must run under the writer's registration lock. */
    private static Decision l2KubeJsCache(String targetClass) {
        // Both the writer class and the cleared class are fingerprinted and shape-checked, because
        // the mixin's correctness depends on how they interact.
        Gate versionGate = firstGate(
                gate("l2hostility", L2HOSTILITY),
                gate("l2damagetracker", L2DAMAGETRACKER));
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!L2_KUBEJS_PLUGIN.equals(targetClass)) {
            return new Decision(false, "unexpected target class", true);
        }
        if (!fingerprint(
                L2_KUBEJS_PLUGIN_PATH,
                L2_KUBEJS_PLUGIN_SHA256)) {
            return new Decision(false,
                    "LHKJSPlugin.class fingerprint changed; "
                            + "re-audit before enabling",
                    true);
        }
        if (!fingerprint(
                L2_ATTACK_EVENT_HANDLER_PATH,
                L2_ATTACK_EVENT_HANDLER_SHA256)) {
            return new Decision(false,
                    "AttackEventHandler.class fingerprint changed; "
                            + "re-audit before enabling",
                    true);
        }
        // Exactly one clearCaches()V with exactly one removeIf call. Zero or two sites both fail,
        // since the mixin's single hook would then be ambiguous.
        if (!l2ClearCachesShape()) {
            return new Decision(false,
                    "LHKJSPlugin.clearCaches no longer has one "
                            + "Collection.removeIf site",
                    true);
        }
        // Requires static synchronized register and a static getListeners. A static synchronized
        // method locks AttackEventHandler's Class object, which is the lock the comment above
        // refers to.
        if (!l2RegistrationIsSynchronized()) {
            return new Decision(false,
                    "AttackEventHandler.register is no longer the "
                            + "synchronized writer",
                    true);
        }
        return apply("audited L2 Hostility cache clear under the "
                + "AttackEventHandler registration lock");
    }

    /* The vanilla chat renderer and its per-line height site must audit. */
    private static Decision chatLineHeight(String targetClass) {
        // There is no version gate, because ChatComponent is vanilla. Only the target name and the
        // bytecode shape decide.
        if (!CHAT_COMPONENT.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        // Code is kept in this read (no SKIP_CODE) because the shape check scans the line-height
        // method's instructions. A null read fails the check.
        if (!evaluateChatLineHeightShape(
                readClass(CHAT_COMPONENT,
                        ClassReader.SKIP_DEBUG
                                | ClassReader.SKIP_FRAMES))) {
            return new Decision(false,
                    "ChatComponent render or line-height "
                            + "computation changed",
                    true);
        }
        return apply("audited vanilla chat line-height computation");
    }

    /**
     * Order: target, goety version, FocusCooldown fingerprint, then field and method descriptors.
     * The first failing step decides the logged reason.
     */
    private static Decision goetyFocusCooldown(String targetClass) {
        if (!GOETY_FOCUS_COOLDOWN.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        Gate versionGate = gate("goety", GOETY);
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!fingerprint(
                GOETY_FOCUS_COOLDOWN_PATH,
                GOETY_FOCUS_COOLDOWN_SHA256)) {
            return new Decision(false,
                    "FocusCooldown.class fingerprint changed; "
                            + "re-audit before enabling",
                    true);
        }
        // The shape is read separately from the fingerprinted bytes. With the same lookup both
        // reads see the same class file, so this step reports which member no longer matches.
        if (!evaluateGoetyFocusCooldownShape(
                readClass(GOETY_FOCUS_COOLDOWN,
                        ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG
                                | ClassReader.SKIP_FRAMES))) {
            return new Decision(false,
                    "FocusCooldown fields or cooldown query "
                            + "descriptors changed",
                    true);
        }
        return apply("audited Goety FocusCooldown empty-map "
                + "and empty-stack guard");
    }

    /**
     * Same four-step order as goetyFocusCooldown, applied to SEHelper and its four static methods.
     */
    private static Decision goetySeHelper(String targetClass) {
        if (!GOETY_SE_HELPER.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        Gate versionGate = gate("goety", GOETY);
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!fingerprint(
                GOETY_SE_HELPER_PATH,
                GOETY_SE_HELPER_SHA256)) {
            return new Decision(false,
                    "SEHelper.class fingerprint changed; "
                            + "re-audit before enabling",
                    true);
        }
        if (!evaluateGoetySeHelperShape(
                readClass(GOETY_SE_HELPER,
                        ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG
                                | ClassReader.SKIP_FRAMES))) {
            return new Decision(false,
                    "SEHelper capability or cooldown descriptors changed",
                    true);
        }
        return apply("audited Goety SEHelper lazy capability fallback "
                + "and single-lookup cooldown queries");
    }

    /**
     * Only getCapability(LivingEntity) is shape-checked, as one concrete static method. The
     * fingerprint covers the rest of the class.
     */
    private static Decision goetyMiscCapHelper(String targetClass) {
        if (!GOETY_MISC_HELPER.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        Gate versionGate = gate("goety", GOETY);
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!fingerprint(
                GOETY_MISC_HELPER_PATH,
                GOETY_MISC_HELPER_SHA256)) {
            return new Decision(false,
                    "MiscCapHelper.class fingerprint changed; "
                            + "re-audit before enabling",
                    true);
        }
        // hasStaticMethod refuses native or abstract matches as well as instance ones, so the
        // target must still be a static method with a body.
        if (!hasStaticMethod(
                GOETY_MISC_HELPER,
                "getCapability",
                "(Lnet/minecraft/world/entity/LivingEntity;)"
                        + "Lcom/Polarice3/Goety/common/capabilities"
                        + "/misc/IMisc;")) {
            return new Decision(false,
                    "MiscCapHelper.getCapability descriptor changed",
                    true);
        }
        return apply("audited Goety MiscCapHelper "
                + "lazy capability fallback");
    }

    /**
     * Same as goetyMiscCapHelper but keyed to LichdomHelper, with getCapability taking a Player.
     */
    private static Decision goetyLichdomHelper(String targetClass) {
        if (!GOETY_LICHDOM_HELPER.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        Gate versionGate = gate("goety", GOETY);
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!fingerprint(
                GOETY_LICHDOM_HELPER_PATH,
                GOETY_LICHDOM_HELPER_SHA256)) {
            return new Decision(false,
                    "LichdomHelper.class fingerprint changed; "
                            + "re-audit before enabling",
                    true);
        }
        if (!hasStaticMethod(
                GOETY_LICHDOM_HELPER,
                "getCapability",
                "(Lnet/minecraft/world/entity/player/Player;)"
                        + "Lcom/Polarice3/Goety/common/capabilities"
                        + "/lichdom/ILichdom;")) {
            return new Decision(false,
                    "LichdomHelper.getCapability descriptor changed",
                    true);
        }
        return apply("audited Goety LichdomHelper "
                + "lazy capability fallback");
    }

    /**
     * When CoO's equivalent mixin is present, this yields with relevant false, so it logs at INFO.
     * No version or fingerprint check runs in that case.
     */
    private static Decision fancyMenuGameRenderer(String targetClass) {
        if (!GAME_RENDERER.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        // This check comes before the FancyMenu version gate, so even an unaudited FancyMenu is
        // reported only as handled by CoO.
        if (isCoOFancyMenuPoseStackActive()) {
            return new Decision(false,
                    "CoO MixinGuiGraphicsPoseStack already handles "
                            + "FancyMenu PoseStack",
                    false);
        }
        Gate versionGate = gate("fancymenu", FANCYMENU);
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!fingerprint(
                FANCYMENU_POSE_STACK_MIXIN_PATH,
                FANCYMENU_POSE_STACK_MIXIN_SHA256)) {
            return new Decision(false,
                    "FancyMenu MixinPoseStack.class fingerprint "
                            + "changed; re-audit before enabling",
                    true);
        }
        /* Both renderLevel and render must keep their SRG signatures. */
        if (!hasMethod(
                GAME_RENDERER,
                "m_109089_",
                "(FJLcom/mojang/blaze3d/vertex/PoseStack;)V")
                || !hasMethod(
                GAME_RENDERER,
                "m_109093_",
                "(FJZ)V")) {
            return new Decision(false,
                    "GameRenderer renderLevel/render SRG "
                            + "signatures changed",
                    true);
        }
        return apply("audited FancyMenu 3.9.14 GameRenderer.renderLevel "
                + "scope tracker");
    }

    /**
     * Same gate order as fancyMenuGameRenderer. The final shape check covers the five PoseStack
     * methods instead of the two GameRenderer methods.
     */
    private static Decision fancyMenuPoseStack(String targetClass) {
        if (!POSE_STACK.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        if (isCoOFancyMenuPoseStackActive()) {
            return new Decision(false,
                    "CoO MixinGuiGraphicsPoseStack already handles "
                            + "FancyMenu PoseStack",
                    false);
        }
        Gate versionGate = gate("fancymenu", FANCYMENU);
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!fingerprint(
                FANCYMENU_POSE_STACK_MIXIN_PATH,
                FANCYMENU_POSE_STACK_MIXIN_SHA256)) {
            return new Decision(false,
                    "FancyMenu MixinPoseStack.class fingerprint "
                            + "changed; re-audit before enabling",
                    true);
        }
        /* Fail closed unless all five PoseStack SRG mutators are present. */
        if (!evaluatePoseStackShape(
                readClass(POSE_STACK,
                        ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG
                                | ClassReader.SKIP_FRAMES))) {
            return new Decision(false,
                    "PoseStack SRG transform methods changed",
                    true);
        }
        return apply("audited FancyMenu 3.9.14 PoseStack "
                + "3D world-rendering skip guard");
    }

    /* Skip FancyMenu's fork when CoO's equivalent mixin is active. */
    private static boolean isCoOFancyMenuPoseStackActive() {
        // Both the CoO mod id and its mixin class resource must be present. A failing read counts
        // as inactive, and any RuntimeException from the lookup propagates to decide.
        try {
            return versions().containsKey(
                    "collections_of_optimizations")
                    && resource(
                    COO_FANCYMENU_POSESTACK_CLASS) != null;
        } catch (IOException ignored) {
            return false;
        }
    }

    private static Decision illageAndSpillageAttributesGuard(
            String targetClass) {
        // Any installed version of illageandspillage qualifies. There is no version list or
        // fingerprint for this gate.
        if (!DEFAULT_ATTRIBUTES.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        // An absent mod is logged at INFO, not WARN, because the guard has nothing to do without
        // it.
        if (!versions().containsKey("illageandspillage")) {
            return new Decision(false,
                    "illageandspillage is not installed", false);
        }
        /* The static DefaultAttributes method being hooked must still exist. */
        if (!hasStaticMethod(
                DEFAULT_ATTRIBUTES,
                "m_22299_",
                "(Lnet/minecraft/resources/ResourceLocation;)V")) {
            return new Decision(false,
                    "DefaultAttributes.m_22299_ missing; "
                            + "re-audit before enabling",
                    true);
        }
        return apply("suppress illageandspillage:bone/axe "
                + "non-living projectile attribute warning");
    }

    /**
     * The imblocker check precedes the target check in all four IME gates. If that mod is present,
     * even a mismatched target is reported only as deferring to it.
     */
    private static Decision imeMinecraft(String targetClass) {
        /* Defer to an installed external imblocker mod. */
        if (versions().containsKey("imblocker")) {
            return new Decision(false,
                    "external imblocker mod is installed", false);
        }
        if (!MINECRAFT_CLIENT.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        if (!hasMethod(MINECRAFT_CLIENT,
                "m_91152_",
                "(Lnet/minecraft/client/gui/screens/Screen;)V")
                || !hasMethod(MINECRAFT_CLIENT,
                "m_7440_", "(Z)V")
                || !hasMethod(MINECRAFT_CLIENT,
                "m_91398_", "()V")) {
            return new Decision(false,
                    "Minecraft IME hook SRG methods changed",
                    true);
        }
        return apply("audited Windows IMM32 screen/tick/window-focus guard");
    }

    /**
     * All four EditBox methods must be concrete instance methods with these SRG names and
     * descriptors, or the mixin is refused.
     */
    private static Decision imeEditBox(String targetClass) {
        if (versions().containsKey("imblocker")) {
            return new Decision(false,
                    "external imblocker mod is installed", false);
        }
        if (!EDIT_BOX.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        if (!hasMethod(EDIT_BOX,
                "m_93692_", "(Z)V")
                || !hasMethod(EDIT_BOX,
                "m_94194_", "(Z)V")
                || !hasMethod(EDIT_BOX,
                "m_94186_", "(Z)V")
                || !hasMethod(EDIT_BOX,
                "m_94213_", "()Z")) {
            return new Decision(false,
                    "EditBox IME hook SRG methods changed",
                    true);
        }
        return apply("audited Windows IMM32 EditBox focus guard");
    }

    /**
     * Shares the EditBox's (Z)V method name, but is checked on AbstractWidget together with its
     * own ()Z method.
     */
    private static Decision imeAbstractWidget(String targetClass) {
        if (versions().containsKey("imblocker")) {
            return new Decision(false,
                    "external imblocker mod is installed", false);
        }
        if (!ABSTRACT_WIDGET.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        if (!hasMethod(ABSTRACT_WIDGET,
                "m_93692_", "(Z)V")
                || !hasMethod(ABSTRACT_WIDGET,
                "m_93696_", "()Z")) {
            return new Decision(false,
                    "AbstractWidget IME hook SRG methods changed",
                    true);
        }
        return apply("audited Windows IMM32 MultiLineEditBox focus guard");
    }

    private static Decision imeChatScreen(String targetClass) {
        if (versions().containsKey("imblocker")) {
            return new Decision(false,
                    "external imblocker mod is installed", false);
        }
        // Unlike the other targets, this class name is a local string rather than a constant. It
        // is both the expected target and the class read for the method checks.
        String chatScreen = "net.minecraft.client.gui.screens.ChatScreen";
        if (!chatScreen.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        if (!hasMethod(chatScreen,
                "m_7933_", "(III)Z")
                || !hasMethod(chatScreen,
                "m_6375_", "(DDI)Z")) {
            return new Decision(false,
                    "ChatScreen IME hook SRG methods changed",
                    true);
        }
        return apply("audited Windows IMM32 ChatScreen command-prefix guard");
    }

    /**
     * Code must be kept (no SKIP_CODE) so the instructions can be scanned. Debug info and frames
     * are not needed for counting calls.
     */
    private static boolean l2ClearCachesShape() {
        ClassNode plugin = readClass(
                L2_KUBEJS_PLUGIN,
                ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (plugin == null) {
            return false;
        }

        // Both counters span all matching methods. A second clearCaches()V would push methods to 2
        // and fail the check.
        int methods = 0;
        int removeIfSites = 0;
        for (MethodNode method : plugin.methods) {
            if (!"clearCaches".equals(method.name)
                    || !"()V".equals(method.desc)) {
                continue;
            }
            methods++;
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode call
                        && "java/util/Collection"
                        .equals(call.owner)
                        && "removeIf".equals(call.name)
                        && L2_REMOVE_IF.equals(call.desc)) {
                    removeIfSites++;
                }
            }
        }
        // Example: one clearCaches holding one removeIf gives 1 and 1, so true. Adding a second
        // removeIf anywhere in it gives 1 and 2, so false.
        return methods == 1 && removeIfSites == 1;
    }

    /**
     * Only access flags and descriptors are inspected, so the class is read without code.
     */
    private static boolean l2RegistrationIsSynchronized() {
        ClassNode attackHandler = readClass(
                L2_ATTACK_EVENT_HANDLER,
                ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG
                        | ClassReader.SKIP_FRAMES);
        if (attackHandler == null) {
            return false;
        }
        // The exact (int, AttackListener) signature must carry both ACC_STATIC and
        // ACC_SYNCHRONIZED. Losing either flag fails the gate.
        boolean register = attackHandler.methods.stream()
                .anyMatch(method -> "register".equals(method.name)
                && ("(ILdev/xkmc/l2damagetracker/contents/attack"
                + "/AttackListener;)V").equals(method.desc)
                && (method.access & Opcodes.ACC_STATIC) != 0
                && (method.access & Opcodes.ACC_SYNCHRONIZED) != 0);
        // getListeners must stay static and return a Collection. Its own synchronization is not
        // checked.
        boolean snapshot = attackHandler.methods.stream()
                .anyMatch(method -> "getListeners".equals(method.name)
                && "()Ljava/util/Collection;".equals(method.desc)
                && (method.access & Opcodes.ACC_STATIC) != 0);
        return register && snapshot;
    }

    /* True only when the render method is present and the line-height
     * method reads exactly one option value. */
    static boolean evaluateChatLineHeightShape(
            ClassNode component) {
        // A null node, as readClass returns on missing or unreadable bytes, fails the check.
        if (component == null) {
            return false;
        }
        boolean hasRenderMethod = component.methods.stream()
                .anyMatch(method -> "m_280165_".equals(method.name)
                && CHAT_RENDER.equals(method.desc));
        if (!hasRenderMethod) {
            return false;
        }

        int lineHeightMethods = 0;
        int optionValueCalls = 0;
        for (MethodNode method : component.methods) {
            if (!"m_240691_".equals(method.name)
                    || !"()I".equals(method.desc)) {
                continue;
            }
            lineHeightMethods++;
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode call
                        && "net/minecraft/client/OptionInstance"
                        .equals(call.owner)
                        && "m_231551_".equals(call.name)
                        && "()Ljava/lang/Object;"
                        .equals(call.desc)) {
                    optionValueCalls++;
                }
            }
        }
        return lineHeightMethods == 1 && optionValueCalls == 1;
    }

    /**
     * Package-visible and fed a ClassNode directly, so it can be checked without the resource
     * lookup. Null fields or methods lists fail immediately.
     */
    static boolean evaluateGoetyFocusCooldownShape(
            ClassNode focusCooldown) {
        if (focusCooldown == null
                || focusCooldown.fields == null
                || focusCooldown.methods == null) {
            return false;
        }
        // Both maps are matched by name and raw Map descriptor only. Generic signatures are not
        // compared.
        boolean cooldowns = focusCooldown.fields.stream()
                .anyMatch(field -> "cooldowns".equals(field.name)
                && "Ljava/util/Map;".equals(field.desc));
        boolean specificCooldowns = focusCooldown.fields.stream()
                .anyMatch(field ->
                "cooldownsSpecific".equals(field.name)
                        && "Ljava/util/Map;".equals(field.desc));
        return cooldowns
                && specificCooldowns
                && hasInstanceMethodOnNode(
                focusCooldown,
                "getSpecificCooldownPercent",
                "(Lnet/minecraft/world/item/ItemStack;)F")
                && hasInstanceMethodOnNode(
                focusCooldown,
                "isOnSpecificCooldown",
                "(Lnet/minecraft/world/item/ItemStack;)Z")
                && hasInstanceMethodOnNode(
                focusCooldown,
                "removeSpecificCooldown",
                "(Lnet/minecraft/world/entity/player/Player;"
                        + "Lnet/minecraft/world/level/Level;"
                        + "Lnet/minecraft/world/item/ItemStack;)V")
                && hasInstanceMethodOnNode(
                focusCooldown,
                "getCooldownPercent",
                "(Lnet/minecraft/world/item/Item;)F")
                && hasInstanceMethodOnNode(
                focusCooldown,
                "isOnCooldown",
                "(Lnet/minecraft/world/item/Item;)Z");
    }

    /**
     * All four must be concrete static methods with exactly these descriptors. A missing method or
     * a changed return type returns false.
     */
    static boolean evaluateGoetySeHelperShape(ClassNode seHelper) {
        if (seHelper == null || seHelper.methods == null) {
            return false;
        }
        return hasStaticMethodOnNode(
                seHelper,
                "getCapability",
                "(Lnet/minecraft/world/entity/player/Player;)"
                        + "Lcom/Polarice3/Goety/common"
                        + "/capabilities/soulenergy/ISoulEnergy;")
                && hasStaticMethodOnNode(
                    seHelper,
                    "getFocusCoolDown",
                    "(Lnet/minecraft/world/entity/player/Player;)"
                            + "Lcom/Polarice3/Goety/common"
                            + "/capabilities/soulenergy"
                        + "/FocusCooldown;")
                && hasStaticMethodOnNode(
                    seHelper,
                    "isOnCooldown",
                    "(Lnet/minecraft/world/entity/player/Player;"
                            + "Lnet/minecraft/world/item/ItemStack;)Z")
                && hasStaticMethodOnNode(
                seHelper,
                "getCooldownPercent",
                "(Lnet/minecraft/world/entity/player/Player;"
                        + "Lnet/minecraft/world/item/ItemStack;)F");
    }

    /**
     * Each of the five must be a concrete instance method. One renamed or re-described method
     * fails the whole gate.
     */
    static boolean evaluatePoseStackShape(ClassNode poseStack) {
        if (poseStack == null || poseStack.methods == null) {
            return false;
        }
        return hasInstanceMethodOnNode(
                poseStack, "m_85836_", "()V")
                && hasInstanceMethodOnNode(
                poseStack, "m_85849_", "()V")
                && hasInstanceMethodOnNode(
                poseStack, "m_85841_", "(FFF)V")
                && hasInstanceMethodOnNode(
                poseStack, "m_252781_",
                "(Lorg/joml/Quaternionf;)V")
                && hasInstanceMethodOnNode(
                poseStack, "m_252880_", "(FFF)V");
    }

    /**
     * The target must be vanilla LootTable. The Celestweaks version, its mixin's fingerprint and
     * LootParams' optional lookup are then checked in that order.
     */
    private static Decision celestweaksLootTableGuard(
            String targetClass) {
        if (!LOOT_TABLE.equals(targetClass)) {
            return new Decision(false,
                    "unexpected target class", true);
        }
        Gate versionGate = gate("celestweaks", CELESTWEAKS);
        if (versionGate != null) {
            return skip(versionGate);
        }
        if (!fingerprint(
                CELESTWEAKS_LOOT_MIXIN_PATH,
                CELESTWEAKS_LOOT_MIXIN_SHA256)) {
            return new Decision(false,
                    "Celestweaks LootTableFillMixin.class "
                            + "fingerprint changed; re-audit before enabling",
                    true);
        }
        // The method that postApply redirects calls to must exist as a concrete instance method,
        // or the rewrite would produce calls that cannot resolve.
        if (!hasMethod(LOOT_PARAMS,
                LOOT_PARAMS_GET_OPTIONAL,
                LOOT_PARAMS_GET_DESC)) {
            return new Decision(false,
                    "LootParams.m_287267_ (getOptionalParameter) missing; "
                            + "re-audit before enabling",
                    true);
        }
        return apply("audited Celestweaks LootTableFillMixin "
                + "fingerprint and LootParams.m_287267_");
    }

    /**
     * Every fingerprint, class read and CoO presence check goes through here, so swapping
     * resourceLookup redirects all of them at once.
     */
    private static byte[] resource(String path) throws IOException {
        return resourceLookup.load(path);
    }

    /**
     * Takes a dotted name and turns it into a slash path plus ".class". Example: "a.b.C" becomes
     * "a/b/C.class".
     */
    private static ClassNode readClass(
            String fqn, int readFlags) {
        try {
            byte[] bytes = resource(
                    fqn.replace('.', '/') + ".class");
            if (bytes == null) {
                return null;
            }
            ClassNode node = new ClassNode();
            // Callers choose the flags. Any caller that scans instructions or local variables must
            // omit SKIP_CODE (and SKIP_DEBUG for locals), or it will see empty bodies.
            new ClassReader(bytes).accept(node, readFlags);
            return node;
        } catch (IOException | RuntimeException ignored) {
            // Missing bytes, I/O failures and malformed class data all come back as null, which
            // every shape check treats as a failure.
            return null;
        }
    }

    /**
     * Reads the class anew on every call, skipping code. A missing class gives false through the
     * null check in hasInstanceMethodOnNode.
     */
    private static boolean hasMethod(
            String fqn, String name, String desc) {
        return hasInstanceMethodOnNode(
                readClass(fqn, ClassReader.SKIP_CODE
                        | ClassReader.SKIP_DEBUG
                        | ClassReader.SKIP_FRAMES),
                name, desc);
    }

    /**
     * The static counterpart of hasMethod. It shares the same skip flags and the same
     * null-means-false behavior.
     */
    private static boolean hasStaticMethod(
            String fqn, String name, String desc) {
        return hasStaticMethodOnNode(
                readClass(fqn, ClassReader.SKIP_CODE
                        | ClassReader.SKIP_DEBUG
                        | ClassReader.SKIP_FRAMES),
                name, desc);
    }

    /**
     * A class file cannot declare two methods with the same name and descriptor, so the count is 0
     * or 1. The check means present and concrete, and not static.
     */
    private static boolean hasInstanceMethodOnNode(
            ClassNode classNode, String name, String desc) {
        if (classNode == null) {
            return false;
        }
        int staticNativeOrAbstract = Opcodes.ACC_STATIC
                | Opcodes.ACC_NATIVE
                | Opcodes.ACC_ABSTRACT;
        // Example: an abstract or native method with the right name and descriptor is filtered
        // out, leaving a count of 0, so false.
        return classNode.methods.stream()
                .filter(method -> name.equals(method.name)
                && desc.equals(method.desc)
                && (method.access & staticNativeOrAbstract) == 0)
                .count() == 1;
    }

    /**
     * The mirror of hasInstanceMethodOnNode. ACC_STATIC must be set, and native or abstract still
     * disqualify.
     */
    private static boolean hasStaticMethodOnNode(
            ClassNode classNode, String name, String desc) {
        if (classNode == null) {
            return false;
        }
        int nativeOrAbstract = Opcodes.ACC_NATIVE
                | Opcodes.ACC_ABSTRACT;
        return classNode.methods.stream()
                .filter(method -> name.equals(method.name)
                && desc.equals(method.desc)
                && (method.access & Opcodes.ACC_STATIC) != 0
                && (method.access & nativeOrAbstract) == 0)
                .count() == 1;
    }

    /* True only when setRecipe keeps the extension and four slot-builder
     * locals in slots 4-8, each live at its last return. */
    private static boolean hasSmithingLocals(String fqn) {
        // Only frames are skipped. Code is needed to find the return, and debug data carries the
        // LocalVariableTable this check depends on.
        ClassNode classNode = readClass(
                fqn, ClassReader.SKIP_FRAMES);
        if (classNode == null) {
            return false;
        }
        // Position i in this array is expected at JVM local slot 4+i. Slots 0 to 3 hold this and
        // the three reference parameters of the instance method.
        String[] slotDescs = new String[] {
            "Lmezz/jei/api/recipe/category/extensions"
                        + "/vanilla/smithing/ISmithingCategoryExtension;",
            SLOT_BUILDER,
            SLOT_BUILDER,
            SLOT_BUILDER,
            SLOT_BUILDER
        };

        for (MethodNode method : classNode.methods) {
            if (!"setRecipe".equals(method.name)
                    || !SMITHING_SET_RECIPE
                        .equals(method.desc)) {
                continue;
            }
            // setRecipe must be a concrete instance method with a local variable table. Without
            // debug data there are no locals to prove the layout.
            int concreteOwner = Opcodes.ACC_STATIC
                    | Opcodes.ACC_NATIVE
                    | Opcodes.ACC_ABSTRACT;
            if ((method.access & concreteOwner) != 0
                    || method.localVariables == null
                    || method.localVariables.isEmpty()) {
                return false;
            }

            // Keeps the index of the last void RETURN in the instruction list. A method with no
            // such return fails.
            int returnIndex = -1;
            for (int index = 0;
                    index < method.instructions.size();
                    index++) {
                if (method.instructions
                        .get(index)
                        .getOpcode() == Opcodes.RETURN) {
                    returnIndex = index;
                }
            }
            if (returnIndex < 0) {
                return false;
            }

            // Example: at slot 0, exactly one entry must have index 4, the extension descriptor,
            // and a start at or before the last return. Its end must lie after that return.
            for (int slot = 0; slot < slotDescs.length; slot++) {
                int matches = 0;
                for (LocalVariableNode local
                        : method.localVariables) {
                    // indexOf on LabelNodes gives list positions, so the live range can be
                    // compared with returnIndex. A label not in the list makes start negative and
                    // rejects the entry.
                    int start = method.instructions
                            .indexOf(local.start);
                    int end = method.instructions
                            .indexOf(local.end);
                    if (local.index == 4 + slot
                            && slotDescs[slot].equals(local.desc)
                            && start >= 0
                            && start <= returnIndex
                            && returnIndex < end) {
                        matches++;
                    }
                }
                if (matches != 1) {
                    return false;
                }
            }
            // Only the first setRecipe with the exact descriptor is examined. Falling through the
            // loop means no such method exists.
            return true;
        }
        return false;
    }

    /**
     * Hashes the entire resource. A missing resource, a read error or an unavailable algorithm all
     * give false.
     */
    private static boolean fingerprint(
            String path, String expectedSha256) {
        try {
            byte[] bytes = resource(path);
            if (bytes == null) {
                return false;
            }
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(bytes);
            // HexFormat.of() produces lowercase hex, so the expected constants must be lowercase
            // 64-character strings to ever match.
            return expectedSha256
                    .equals(HexFormat.of().formatHex(digest));
        } catch (IOException | RuntimeException
                | NoSuchAlgorithmException ignored) {
            return false;
        }
    }

    /**
     * Example: "x.y.LodestoneTooltipMixin" becomes "LodestoneTooltipMixin". A '$' in a nested
     * class name is kept.
     */
    private static String simpleName(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? className : className.substring(dot + 1);
    }

    /**
     * Replaces the cached version map with an immutable copy. Passing null clears it, so the next
     * versions() call rebuilds from LoadingModList.
     */
    static void setInstalledVersionsForTests(
            Map<String, String> versions) {
        installedVersions =
                versions == null ? null : Map.copyOf(versions);
    }

    /**
     * A null argument restores DEFAULT_LOOKUP rather than leaving resource reads with no loader.
     */
    static void setResourceLookupForTests(ResourceLookup lookup) {
        resourceLookup = lookup == null ? DEFAULT_LOOKUP : lookup;
    }

    /**
     * Clears the shared static state: versions, the lookup and the overlap log set. Each plugin
     * instance's decisions map is kept.
     */
    static void resetVersionCacheForTests() {
        installedVersions = null;
        resourceLookup = DEFAULT_LOOKUP;
        LOGGED_OVERLAP_GATE.clear();
    }

    // ── IMixinConfigPlugin ─────────────────────────────────────────────────

    @Override
    public void acceptTargets(Set<String> myTargets,
                              Set<String> otherTargets) {}

    /**
     * Returning null adds nothing beyond the mixins listed in the config.
     */
    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClass, ClassNode targetClassNode,
                         String mixinClass, IMixinInfo mixinInfo) {}

    /**
     * Runs only after a mixin has actually merged. Each edit is keyed by both mixin simple name
     * and target, so other pairs only get the MERGED log.
     */
    @Override
    public void postApply(String targetClass, ClassNode targetClassNode,
                          String mixinClass, IMixinInfo mixinInfo) {
        String mixin = simpleName(mixinClass);
        LOG.info("MERGED {} -> {}", mixin, targetClass);
        // The three branches are exclusive. Each edit catches its own RuntimeException and logs
        // its own outcome, so a failed edit never stops the merge.
        if ("LodestoneTooltipMixin".equals(mixin)
                && TOOLTIP_TARGET.equals(targetClass)) {
            applyLodestoneSynchronization(targetClassNode);
        } else if ("FancyMenuPoseStackMixin".equals(mixin)
                && POSE_STACK.equals(targetClass)) {
            applyFancyMenuPoseStackGuard(targetClassNode);
        } else if ("CelestweaksLootTableGuardMixin".equals(mixin)
                && LOOT_TABLE.equals(targetClass)) {
            applyCelestweaksLootTableGuard(targetClassNode);
        }
    }

    /* Marks the audited static tooltip callback as synchronized. */
    static boolean applyLodestoneSynchronization(
            ClassNode attributesLibClient) {
        try {
            // Exactly one lambda with the audited name and descriptor must exist. Zero or several
            // are logged and left untouched.
            List<MethodNode> callbacks = attributesLibClient.methods.stream()
                    .filter(candidate ->
                            TOOLTIP_METHOD.equals(candidate.name)
                                    && TOOLTIP_DESCRIPTOR.equals(
                                    candidate.desc))
                    .toList();
            if (callbacks.size() != 1) {
                LOG.warn("SKIP Lodestone tooltip synchronization: expected "
                        + "exactly one audited callback, found {}",
                        callbacks.size());
                return false;
            }

            MethodNode callback = callbacks.get(0);
            // The callback must be static, so ACC_SYNCHRONIZED locks the AttributesLibClient Class
            // object shared by all calls. It must also have a body.
            if ((callback.access & Opcodes.ACC_STATIC) == 0
                    || (callback.access
                    & (Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT)) != 0) {
                LOG.warn("SKIP Lodestone tooltip synchronization: "
                        + "transformed method shape changed");
                return false;
            }
            // Already synchronized counts as success, so running this twice on the same node is
            // harmless.
            if ((callback.access & Opcodes.ACC_SYNCHRONIZED) != 0) {
                LOG.info("Lodestone tooltip callback is already "
                        + "synchronized; nothing to do");
                return true;
            }
            // Setting the flag is the only change made, so any earlier failure leaves the node
            // exactly as it was.
            callback.access |= Opcodes.ACC_SYNCHRONIZED;
            LOG.info("Serialized audited Lodestone/AttributesLib "
                    + "base-modifier callback");
            return true;
        } catch (RuntimeException failure) {
            LOG.error("Lodestone tooltip synchronization failed; "
                            + "leaving the callback unchanged",
                    failure);
            return false;
        }
    }

    /* Prepends an early true return to FancyMenu's model-view check
     * whenever FancyMenuPoseStackGuard says to skip tracking. */
    static boolean applyFancyMenuPoseStackGuard(
            ClassNode poseStack) {
        try {
            // Accepts the check under its plain name or with a '$'-prefixed form, in which the
            // name ends in "$isRenderSystemModelViewStack_FancyMenu". More than one match is
            // refused.
            List<MethodNode> checks = poseStack.methods.stream()
                    .filter(method -> "()Z".equals(method.desc)
                    && (FANCYMENU_MODEL_VIEW_CHECK.equals(method.name)
                    || method.name.endsWith(
                            "$" + FANCYMENU_MODEL_VIEW_CHECK)))
                    .toList();
            // Zero or several candidates are refused, so the guard is inserted into exactly one
            // method.
            if (checks.size() != 1) {
                LOG.warn("SKIP FancyMenu PoseStack guard: expected 1 "
                                + "{} method, found {}",
                        FANCYMENU_MODEL_VIEW_CHECK, checks.size());
                return false;
            }

            MethodNode check = checks.get(0);
            // The method must be a concrete instance method with instructions. Otherwise the
            // prepended code would have no body to fall through to.
            if ((check.access & (Opcodes.ACC_STATIC
                    | Opcodes.ACC_NATIVE
                    | Opcodes.ACC_ABSTRACT)) != 0
                    || check.instructions == null
                    || check.instructions.size() == 0) {
                LOG.warn("SKIP FancyMenu PoseStack guard: "
                        + "unexpected method flags or empty body");
                return false;
            }

            // An existing call to the guard method means this node was already patched. Returning
            // true here keeps the edit idempotent.
            for (AbstractInsnNode instruction : check.instructions) {
                if (instruction instanceof MethodInsnNode call
                        && FANCYMENU_GUARD_OWNER
                        .equals(call.owner)
                        && FANCYMENU_GUARD_METHOD
                        .equals(call.name)
                        && "()Z".equals(call.desc)) {
                    LOG.info("FancyMenu PoseStack guard is "
                            + "already applied; nothing to do");
                    return true;
                }
            }

            // This label marks where control rejoins the original body when the guard says not to
            // skip.
            LabelNode modelViewPath = new LabelNode();
            InsnList insns = new InsnList();
            insns.add(new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    FANCYMENU_GUARD_OWNER,
                    FANCYMENU_GUARD_METHOD,
                    "()Z",
                    false));
            // The guard's boolean is consumed here. Zero (false) jumps to the original body, and
            // nonzero falls through to return true.
            insns.add(new JumpInsnNode(Opcodes.IFEQ,
                    modelViewPath));
            insns.add(new InsnNode(Opcodes.ICONST_1));
            insns.add(new InsnNode(Opcodes.IRETURN));
            insns.add(modelViewPath);
            // F_SAME declares the same locals as the method entry with an empty stack, which holds
            // at the label because nothing before it changes locals or leaves values.
            insns.add(new FrameNode(
                    Opcodes.F_SAME, 0, null, 0, null));

            // insert with no anchor places the whole list at the head of the method, so the guard
            // runs before any original instruction.
            check.instructions.insert(insns);
            // The guard path pushes one value at a time, and slot 0 holds this. Taking the max
            // keeps any larger sizes the original body already needs.
            check.maxStack = Math.max(check.maxStack, 2);
            check.maxLocals = Math.max(check.maxLocals, 1);
            LOG.info("Guarded FancyMenu PoseStack matrix tracker "
                    + "during GameRenderer.renderLevel");
            return true;
        } catch (RuntimeException failure) {
            LOG.error("FancyMenu PoseStack guard failed; "
                            + "leaving PoseStack unchanged",
                    failure);
            return false;
        }
    }

    /*
     * Rewrites the required LootParams parameter lookups in every
     * celestweaks$afterFill method to getOptionalParameter.
     */
    static boolean applyCelestweaksLootTableGuard(
            ClassNode lootTable) {
        try {
            // A null node or methods list is refused without logging.
            if (lootTable == null || lootTable.methods == null) {
                return false;
            }
            int afterFillMethods = 0;
            int replaced = 0;
            for (MethodNode method : lootTable.methods) {
                // Matches by substring, so any method whose name contains "celestweaks$afterFill"
                // is rewritten, with or without a prefix added at merge.
                if (method.name == null
                        || !method.name
                        .contains("celestweaks$afterFill")
                        || method.instructions == null) {
                    continue;
                }
                afterFillMethods++;
                for (AbstractInsnNode insn
                        : method.instructions) {
                    // Only INVOKEVIRTUAL calls on LootParams with the exact name and descriptor
                    // are touched. Other lookups in those methods are left alone.
                    if (insn instanceof MethodInsnNode call
                            && call.getOpcode()
                            == Opcodes.INVOKEVIRTUAL
                            && LOOT_PARAMS_OWNER
                            .equals(call.owner)
                            && LOOT_PARAMS_GET_REQUIRED
                            .equals(call.name)
                            && LOOT_PARAMS_GET_DESC
                            .equals(call.desc)) {
                        // Only the method name changes, and the descriptor is identical, so no
                        // stack or frame adjustments are needed.
                        call.name = LOOT_PARAMS_GET_OPTIONAL;
                        replaced++;
                    }
                }
            }
            // With no matching method the edit is reported as skipped. One or more methods with
            // zero rewrites still counts as success.
            if (afterFillMethods == 0) {
                LOG.warn("SKIP Celestweaks LootTable guard: no "
                                + "celestweaks$afterFill method found "
                                + "on {}",
                        lootTable.name);
                return false;
            }
            // Example: two matching methods containing three required lookups in total log "2
            // method(s), 3 LootParams.getOptionalParameter rewrite(s)".
            LOG.info("Guarded Celestweaks LootTableFillMixin "
                            + "({} method(s), {} LootParams."
                            + "getOptionalParameter rewrite(s))",
                    afterFillMethods, replaced);
            return true;
        } catch (RuntimeException failure) {
            LOG.error("Celestweaks LootTable guard failed; "
                            + "leaving LootTable unchanged",
                    failure);
            return false;
        }
    }
}
