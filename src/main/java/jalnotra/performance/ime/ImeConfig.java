/*
 * Holds the IME settings as three JSON sections, read from and written to jalnotra-ime.json in the
 * Forge config directory, plus lookup data derived from them. get() lazily creates one shared
 * instance through load(), which parses the file, falls back to defaults when the file is missing
 * or cannot be parsed, repairs it with normalize() and writes it back. normalize() must run after
 * any change to the public fields, because the whitelist, blacklist and recovered-screen sets and
 * the compiled command-prefix pattern are refreshed only there. save() calls normalize() first, so
 * the file and the derived data stay in step. Instance methods that change shared state lock the
 * instance, while loading locks the class.
 */
package jalnotra.performance.ime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 统一的 JSON 输入法配置。
 *
 * <p>配置字段统一存放在顶层 {@code jalnotra-ime.json} 三个区段中：
 * <ul>
 *   <li>{@link BasicSettings}：基础开关、黑白名单、英文模式；</li>
 *   <li>{@link AdvanceSettings}：命令前缀正则、解锁键开关；</li>
 *   <li>{@link WindowsCompatibilitySettings}：Ingame IME 等 Windows 兼容选项。</li>
 * </ul>
 *
 * 该类既承担序列化职责，也负责正则编译与名单索引构建。
 */
public final class ImeConfig {
    /** 日志输出使用的统一 Logger。 */
    private static final Logger LOG = LogManager.getLogger("HR Fixes");

    /** 配置文件序列化使用的 Gson，开启 pretty printing 以便人类阅读。 */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /** JSON 落盘文件名。 */
    private static final String FILE_NAME = "jalnotra-ime.json";

    /** 英文模式的不同实现路径，决定如何判断与切换。 */
    public enum EnglishStateImpl {
        /** 以 Windows 转换状态为基准。 */
        CONVERSION_STATUS,
        /** 需要英文模式时直接禁用输入法。 */
        DISABLE_IM,
        /** RIME 的英文状态。 */
        RIME
    }

    /** 默认进入的输入法模式。 */
    public enum PrimaryEnglishState {
        /** 默认中文模式，命令模式下切换英文。 */
        CJK,
        /** 默认英文模式（全屏文本屏幕与白名单屏幕除外）。 */
        ENG
    }

    /** 基础设置，包含开关、黑白名单、英文模式等最常用的选项。 */
    public static final class BasicSettings {
        /** 全局总开关。 */
        public boolean enabled = true;
        /** 白名单：其中的屏幕允许启用 IME。 */
        public List<String> screenWhitelist = new ArrayList<>();
        /** 黑名单：其中的屏幕禁用 IME。 */
        public List<String> screenBlacklist = new ArrayList<>();
        /** 是否记录自动恢复的屏幕。 */
        public boolean enableScreenRecovering = false;
        /** 已通过自动恢复识别过的屏幕。 */
        public List<String> recoveredScreens = new ArrayList<>();
        /** 所使用的英文模式实现。 */
        public EnglishStateImpl englishStateImpl = EnglishStateImpl.CONVERSION_STATUS;
        /** 默认主语言模式（中文/英文）。 */
        public PrimaryEnglishState primaryEnglishState = PrimaryEnglishState.CJK;
    }

    /** 高级设置，包含命令前缀识别的正则等自定义参数。 */
    public static final class AdvanceSettings {
        /** 命令前缀正则，默认匹配开头的 "/"。 */
        public String commandPrefixRegex = "^/";
        /** 是否启用解锁键。 */
        public boolean enableUnlockKey = true;
    }

    /**
     * Windows 兼容设置，集中存放转换状态 API、光标位置跟踪、合成字体调整与 Ingame IME 等开关。
     */
    public static final class WindowsCompatibilitySettings {
        /** 是否使用转换状态 API。 */
        public boolean enableConversionStatusApi = true;
        /** 是否跟踪光标位置。 */
        public boolean enableCursorPositionTracking = true;
        /** 是否调整合成文本的字体。 */
        public boolean enableCompositionFontTweaks = true;
        /** 是否启用 Ingame IME（候选窗口、合成文本显示）。 */
        public boolean enableIngameIME = false;
    }

    /** 各区段的实例，对应 JSON 顶层字段。 */
    public BasicSettings basicSettings = new BasicSettings();
    /**
     * Gson fills these through the no-arg constructor, so keys absent from the JSON keep the
     * defaults assigned here. An explicit null in the JSON replaces them and is repaired later by
     * normalize().
     */
    public AdvanceSettings advanceSettings = new AdvanceSettings();
    public WindowsCompatibilitySettings windowsCompatibilitySettings = new WindowsCompatibilitySettings();

    /** 已编译的命令前缀正则（由 {@link #normalize()} 维护）。 */
    private transient Pattern compiledCommandPrefix = Pattern.compile("^/");
    /** 白名单清理后的不可变集合，提高查找效率。 */
    private transient Set<String> whitelistSet = Set.of();
    /** 黑名单清理后的不可变集合。 */
    private transient Set<String> blacklistSet = Set.of();
    /**
     * 已自动恢复并写入配置的屏幕类名集合，使用 LinkedHashSet
     * 便于在保持唯一性的同时维持写入顺序。
     */
    private transient Set<String> recoveredSet = new LinkedHashSet<>();

    /**
     * Shared instance, volatile so that the unlocked first read in get() sees a fully built config
     * published by load().
     */
    private static volatile ImeConfig instance;

    /**
     * 获取配置单例。
     *
     * @return 已加载或默认构造的 {@link ImeConfig}。
     */
    public static ImeConfig get() {
        // Double-checked locking: the fast path reads the volatile once without locking, and the
        // re-read inside the class lock stops two threads from both calling load(). load() is
        // static synchronized on the same class monitor, so calling it here just re-enters the
        // lock already held.
        ImeConfig local = instance;
        if (local == null) {
            synchronized (ImeConfig.class) {
                local = instance;
                if (local == null) {
                    local = load();
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * 从磁盘加载配置，若文件缺失或解析失败则回退到默认值。
     *
     * @return 载入后的配置实例。
     */
    public static synchronized ImeConfig load() {
        Path path = getConfigPath();
        ImeConfig loaded = null;
        // Set only when reading or parsing throws; a missing file leaves it false, so the defaults
        // are written out as a new file.
        boolean unreadable = false;
        // getConfigPath() yields null when FML paths are unavailable; then nothing is read here,
        // and save() later writes nothing either.
        if (path != null && Files.isRegularFile(path)) {
            try {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                // When Gson yields null instead of throwing, the file still counts as readable, so
                // defaults are written over it.
                loaded = GSON.fromJson(json, ImeConfig.class);
            } catch (Throwable throwable) {
                // Any failure, including malformed JSON, leaves loaded null and marks the file
                // unreadable so it is not overwritten.
                LOG.warn("Failed to read {}: {}; falling back to defaults", FILE_NAME, throwable.toString());
                unreadable = true;
            }
        }
        if (loaded == null) {
            loaded = new ImeConfig();
        }
        // Normalize before saving so missing fields and a rejected regex are written back to the
        // file in repaired form. A file that could not be read is left as it is for the user to
        // repair.
        loaded.normalize();
        if (!unreadable) {
            loaded.save();
        }
        // Replaces the singleton, so a later explicit load() reloads the file for every subsequent
        // get() caller.
        instance = loaded;
        return loaded;
    }

    /**
     * 将当前实例持久化到 JSON。
     */
    public synchronized void save() {
        // Normalizing first means the written file never holds null sections or an uncompilable
        // regex.
        normalize();
        Path path = getConfigPath();
        if (path == null) {
            return;
        }
        try {
            // Creates the config directory when it is missing and does nothing when it already
            // exists.
            Files.createDirectories(path.getParent());
            // Gson skips the transient fields (the compiled pattern and the three sets), so only
            // the three sections are written; the trailing newline ends the file.
            Files.writeString(path, GSON.toJson(this) + "\n", StandardCharsets.UTF_8);
        } catch (Throwable throwable) {
            // Failures are logged and swallowed, so save() never throws and the in-memory config
            // stays in use even when the file could not be written.
            LOG.warn("Failed to save {}: {}", FILE_NAME, throwable.toString());
        }
    }

    /**
     * 规范化配置：补齐 null 字段、清理名单并重新编译正则。
     */
    public synchronized void normalize() {
        // Null sections and fields come from JSON that sets them to null explicitly. Each one is
        // reset to the same default its field initializer uses.
        if (basicSettings == null) {
            basicSettings = new BasicSettings();
        }
        if (advanceSettings == null) {
            advanceSettings = new AdvanceSettings();
        }
        if (windowsCompatibilitySettings == null) {
            windowsCompatibilitySettings = new WindowsCompatibilitySettings();
        }
        if (basicSettings.screenWhitelist == null) {
            basicSettings.screenWhitelist = new ArrayList<>();
        }
        if (basicSettings.screenBlacklist == null) {
            basicSettings.screenBlacklist = new ArrayList<>();
        }
        if (basicSettings.recoveredScreens == null) {
            basicSettings.recoveredScreens = new ArrayList<>();
        }
        if (basicSettings.englishStateImpl == null) {
            basicSettings.englishStateImpl = EnglishStateImpl.CONVERSION_STATUS;
        }
        if (basicSettings.primaryEnglishState == null) {
            basicSettings.primaryEnglishState = PrimaryEnglishState.CJK;
        }
        if (advanceSettings.commandPrefixRegex == null) {
            advanceSettings.commandPrefixRegex = "^/";
        }

        // The derived sets are built from cleaned copies, and the public lists are left as they
        // are. The saved file therefore keeps entries exactly as the user wrote them, while
        // lookups see trimmed, non-empty, unique names. Set.copyOf rejects null elements, which
        // cleanList has already removed.
        whitelistSet = Set.copyOf(cleanList(basicSettings.screenWhitelist));
        blacklistSet = Set.copyOf(cleanList(basicSettings.screenBlacklist));
        // Kept as a mutable LinkedHashSet because recordRecoveredScreen adds to it and rebuilds
        // the list in insertion order.
        recoveredSet = new LinkedHashSet<>(cleanList(basicSettings.recoveredScreens));
        try {
            // An empty regex turns command detection off: the pattern becomes null, and
            // matchesCommandPrefix then returns false for every text.
            compiledCommandPrefix = advanceSettings.commandPrefixRegex.isEmpty()
                    ? null
                    : Pattern.compile(advanceSettings.commandPrefixRegex);
        } catch (PatternSyntaxException e) {
            // An invalid pattern, for example "[", is overwritten in the config with "^/", so the
            // next save writes the repaired value.
            LOG.warn("Invalid commandPrefixRegex '{}'; falling back to '^/'", advanceSettings.commandPrefixRegex);
            advanceSettings.commandPrefixRegex = "^/";
            compiledCommandPrefix = Pattern.compile("^/");
        }
    }

    /**
     * 清理列表：移除空串/null，去重并保持顺序。
     *
     * @param input 原始列表
     * @return 清理后的新列表
     */
    private static List<String> cleanList(List<String> input) {
        // Example: [" a ", null, "a", "", "b"] yields ["a", "b"]. Nulls and blank entries are
        // dropped, values are trimmed before the duplicate check, and the first occurrence keeps
        // its position. The contains() check makes this quadratic in the list length.
        List<String> result = new ArrayList<>();
        for (String value : input) {
            if (value == null) {
                continue;
            }
            String trimmed = value.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (!result.contains(trimmed)) {
                result.add(trimmed);
            }
        }
        return result;
    }

    /**
     * 判断屏幕是否位于白名单。
     */
    public boolean isScreenWhitelisted(String className) {
        // Exact match against the trimmed entries; the given class name is not trimmed, so a name
        // with surrounding spaces never matches.
        return className != null && whitelistSet.contains(className);
    }

    /**
     * 判断屏幕是否位于黑名单。
     */
    public boolean isScreenBlacklisted(String className) {
        return className != null && blacklistSet.contains(className);
    }

    /**
     * 判断消息内容是否命中命令前缀正则。
     */
    public boolean matchesCommandPrefix(String text) {
        // The pattern is read into a local once, so a concurrent normalize() replacing the field
        // cannot change it between the null check and the match.
        Pattern pattern = compiledCommandPrefix;
        if (pattern == null || text == null || text.isEmpty()) {
            return false;
        }
        // find() searches anywhere in the text, so prefix behavior depends on the regex anchoring
        // itself with ^. The default "^/" matches "/give" but not "a/b".
        return pattern.matcher(text).find();
    }

    /**
     * 将自动恢复过的屏幕记录到配置中。
     *
     * @param className 新识别到的屏幕类名
     */
    public synchronized void recordRecoveredScreen(String className) {
        // Recording happens only when enableScreenRecovering is on; null or empty names are
        // ignored.
        if (!basicSettings.enableScreenRecovering || className == null || className.isEmpty()) {
            return;
        }
        // add() returns false for a name already present, so a repeat rewrites neither the list
        // nor the file.
        if (recoveredSet.add(className)) {
            // The list is rebuilt from the set to keep insertion order. save() then runs
            // normalize(), which rebuilds recoveredSet from that same list.
            basicSettings.recoveredScreens = new ArrayList<>(recoveredSet);
            save();
        }
    }

    /**
     * 返回内存中的默认配置（不会写入磁盘）。
     *
     * @return 填好默认值的配置实例
     */
    public static ImeConfig createDefaultInMemory() {
        // normalize() builds the derived sets and pattern for a default instance; nothing is saved
        // and the shared singleton is left unchanged.
        ImeConfig config = new ImeConfig();
        config.normalize();
        return config;
    }

    /**
     * 计算 JSON 文件路径。
     *
     * @return 配置文件位置；若 FMLPaths 未就绪则返回 null。
     */
    private static Path getConfigPath() {
        // Any failure, including FMLPaths not being ready, becomes null, which load() and save()
        // treat as having no file and so skip disk access.
        try {
            return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
        } catch (Throwable throwable) {
            return null;
        }
    }
}
