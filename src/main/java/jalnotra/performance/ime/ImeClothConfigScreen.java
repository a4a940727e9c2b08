/*
 * Builds the Cloth Config editing screen for ImeConfig, with basic, advanced and Windows
 * compatibility categories. Each entry is seeded from the live config object and writes back
 * through its save consumer. The saving runnable then persists the config and makes
 * ImeClientTracker resync with force. Lists are copied on the way in, so edits made in the screen
 * leave the config's lists untouched until save, and they are copied again on the way out.
 */
package jalnotra.performance.ime;

import java.util.ArrayList;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ImeClothConfigScreen {
    private ImeClothConfigScreen() {
    }

    /**
     * The parent is the screen returned to when this one closes; the lambdas below capture the
     * config instance fetched at creation.
     */
    public static Screen create(Screen parent) {
        ImeConfig config = ImeConfig.get();
        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.m_237115_("text.autoconfig.hrfixes_ime.title"))
            .setSavingRunnable(() -> {
                config.save();
                ImeClientTracker.onConfigReloaded();
            });

        ConfigEntryBuilder entryBuilder = builder.entryBuilder();
        ConfigCategory basicSettings = builder.getOrCreateCategory(
            Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings"));
        // setDefaultValue only sets what the entry's reset button restores; the stored value comes
        // from the config.
        basicSettings.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.enabled"),
                config.basicSettings.enabled)
            .setDefaultValue(true)
            .setSaveConsumer(value -> config.basicSettings.enabled = value)
            .build());
        // Enum selectors list every constant of the given enum class.
        basicSettings.addEntry(entryBuilder.startEnumSelector(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.englishStateImpl"),
                ImeConfig.EnglishStateImpl.class,
                config.basicSettings.englishStateImpl)
            .setDefaultValue(ImeConfig.EnglishStateImpl.CONVERSION_STATUS)
            .setTooltip(Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.englishStateImpl.@Tooltip"))
            .setSaveConsumer(value -> config.basicSettings.englishStateImpl = value)
            .build());
        basicSettings.addEntry(entryBuilder.startEnumSelector(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.primaryEnglishState"),
                ImeConfig.PrimaryEnglishState.class,
                config.basicSettings.primaryEnglishState)
            .setDefaultValue(ImeConfig.PrimaryEnglishState.CJK)
            .setTooltip(Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.primaryEnglishState.@Tooltip"))
            .setSaveConsumer(value -> config.basicSettings.primaryEnglishState = value)
            .build());
        // The whitelist and blacklist hold screen class names, which the tracker compares against
        // getClass().getName(), so entries need the fully qualified name.
        basicSettings.addEntry(entryBuilder.startStrList(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.screenWhitelist"),
                new ArrayList<>(config.basicSettings.screenWhitelist))
            .setDefaultValue(new ArrayList<>())
            .setTooltip(Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.screenWhitelist.@Tooltip"))
            .setSaveConsumer(values -> config.basicSettings.screenWhitelist = new ArrayList<>(values))
            .build());
        basicSettings.addEntry(entryBuilder.startStrList(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.screenBlacklist"),
                new ArrayList<>(config.basicSettings.screenBlacklist))
            .setDefaultValue(new ArrayList<>())
            .setTooltip(Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.screenBlacklist.@Tooltip"))
            .setSaveConsumer(values -> config.basicSettings.screenBlacklist = new ArrayList<>(values))
            .build());
        basicSettings.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.enableScreenRecovering"),
                config.basicSettings.enableScreenRecovering)
            .setDefaultValue(false)
            .setSaveConsumer(value -> config.basicSettings.enableScreenRecovering = value)
            .build());
        // The tracker passes each new screen's class name to recordRecoveredScreen; on save, this
        // list replaces whatever the config held.
        basicSettings.addEntry(entryBuilder.startStrList(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.recoveredScreens"),
                new ArrayList<>(config.basicSettings.recoveredScreens))
            .setDefaultValue(new ArrayList<>())
            .setTooltip(Component.m_237115_("text.autoconfig.hrfixes_ime.option.basicSettings.recoveredScreens.@Tooltip"))
            .setSaveConsumer(values -> config.basicSettings.recoveredScreens = new ArrayList<>(values))
            .build());

        ConfigCategory advanceSettings = builder.getOrCreateCategory(
            Component.m_237115_("text.autoconfig.hrfixes_ime.option.advanceSettings"));
        // The text is stored as entered, with no check here; the default ^/ is a regular
        // expression that matches a leading slash, as in /give.
        advanceSettings.addEntry(entryBuilder.startStrField(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.advanceSettings.commandPrefixRegex"),
                config.advanceSettings.commandPrefixRegex)
            .setDefaultValue("^/")
            .setTooltip(Component.m_237115_("text.autoconfig.hrfixes_ime.option.advanceSettings.commandPrefixRegex.@Tooltip"))
            .setSaveConsumer(value -> config.advanceSettings.commandPrefixRegex = value)
            .build());
        // Read by the tracker's key listener; when off, pressing the unlock key does nothing.
        advanceSettings.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.advanceSettings.enableUnlockKey"),
                config.advanceSettings.enableUnlockKey)
            .setDefaultValue(true)
            .setSaveConsumer(value -> config.advanceSettings.enableUnlockKey = value)
            .build());

        ConfigCategory windowsCompatibilitySettings = builder.getOrCreateCategory(
            Component.m_237115_("text.autoconfig.hrfixes_ime.option.windowsCompatibilitySettings"));
        // This category's toggles are stored only here; the config instance is handed to
        // WindowsImm32Bridge calls.
        windowsCompatibilitySettings.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.windowsCompatibilitySettings.enableConversionStatusApi"),
                config.windowsCompatibilitySettings.enableConversionStatusApi)
            .setDefaultValue(true)
            .setTooltip(Component.m_237115_("text.autoconfig.hrfixes_ime.option.windowsCompatibilitySettings.enableConversionStatusApi.@Tooltip"))
            .setSaveConsumer(value -> config.windowsCompatibilitySettings.enableConversionStatusApi = value)
            .build());
        windowsCompatibilitySettings.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.windowsCompatibilitySettings.enableCursorPositionTracking"),
                config.windowsCompatibilitySettings.enableCursorPositionTracking)
            .setDefaultValue(true)
            .setSaveConsumer(value -> config.windowsCompatibilitySettings.enableCursorPositionTracking = value)
            .build());
        windowsCompatibilitySettings.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.windowsCompatibilitySettings.enableCompositionFontTweaks"),
                config.windowsCompatibilitySettings.enableCompositionFontTweaks)
            .setDefaultValue(true)
            .setSaveConsumer(value -> config.windowsCompatibilitySettings.enableCompositionFontTweaks = value)
            .build());
        windowsCompatibilitySettings.addEntry(entryBuilder.startBooleanToggle(
                Component.m_237115_("text.autoconfig.hrfixes_ime.option.windowsCompatibilitySettings.enableIngameIME"),
                config.windowsCompatibilitySettings.enableIngameIME)
            .setDefaultValue(false)
            .setTooltip(Component.m_237115_("text.autoconfig.hrfixes_ime.option.windowsCompatibilitySettings.enableIngameIME.@Tooltip"))
            .setSaveConsumer(value -> config.windowsCompatibilitySettings.enableIngameIME = value)
            .build());

        // Builds a new screen on each call, so every opening starts from the current config
        // values.
        return builder.build();
    }
}
