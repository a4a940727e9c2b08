/*
 * Tests how ImeConfig is persisted and normalized. A missing or empty file is replaced by
 * defaults, while a file that cannot be parsed is left untouched and defaults are used in memory.
 * Recovered screens are written only when a new name is recorded, and the Cloth Config screen
 * changes the live config only on saveAll. The file path and reset routine come from
 * ImeWindowsTest, and the reset runs before and after each test.
 */
package jalnotra.performance;

import static jalnotra.performance.ImeWindowsTest.FILE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import jalnotra.performance.ime.ImeConfig;

import java.nio.file.Files;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImeConfigTest {
    @BeforeEach
    @AfterEach
    void restore() throws Exception {
        ImeWindowsTest.reset();
    }

    /**
     * Serializing both sides with Gson compares configs by field values rather than by identity.
     */
    private static String json(Object config) {
        return new Gson().toJson(config);
    }

    private static String fileJson() throws Exception {
        // Re-parses and re-serializes the file, so whitespace and formatting differences do not
        // affect comparisons.
        return json(JsonParser.parseString(Files.readString(FILE)));
    }

    @Test
    void configFileIsWrittenReadBackAndRecordsRecoveredScreens() throws Exception {
        String defaults = json(ImeConfig.createDefaultInMemory());
        // With no file present, load must recreate it containing exactly the defaults.
        Files.delete(FILE);
        ImeConfig.load();
        assertEquals(defaults, fileJson());
        Files.writeString(FILE, "{\"basicSettings\":{\"enabled\":false,\"screenWhitelist\":[\"a.B\"]}}");
        ImeConfig config = ImeConfig.load();
        assertFalse(config.basicSettings.enabled);
        assertTrue(config.isScreenWhitelisted("a.B"));
        // An empty file is treated like a missing one: defaults are returned and also written
        // back.
        Files.writeString(FILE, "");
        assertEquals(defaults, json(ImeConfig.load()));
        assertEquals(defaults, fileJson());
        // A truncated file yields defaults in memory but is left byte-for-byte unchanged, as the
        // next assertion checks.
        Files.writeString(FILE, "{\"basicSettings\":{\"enabled\":false,");
        assertEquals(defaults, json(ImeConfig.load()));
        assertEquals("{\"basicSettings\":{\"enabled\":false,", Files.readString(FILE));

        Minecraft minecraft = ImeWindowsTest.game();
        config = ImeConfig.get();
        // A screen shown before recovering is enabled leaves no record; the chat screen shown
        // afterwards is recorded and written to the file.
        minecraft.m_91152_(new Screen(ImeWindowsTest.TITLE) { });
        config.basicSettings.enableScreenRecovering = true;
        minecraft.m_91152_(new ChatScreen(""));
        assertEquals(List.of(ChatScreen.class.getName()),
            new Gson().fromJson(Files.readString(FILE), ImeConfig.class).basicSettings.recoveredScreens);
        // Showing the chat screen again is a duplicate record, so nothing is written, the deleted
        // file stays absent, and the list still holds one entry.
        Files.delete(FILE);
        minecraft.m_91152_(new ChatScreen(""));
        assertFalse(Files.exists(FILE));
        assertEquals(List.of(ChatScreen.class.getName()), config.basicSettings.recoveredScreens);
    }

    @Test
    void loadNormalizesAndMatchingRules() throws Exception {
        Files.writeString(FILE, "{\"basicSettings\":{\"screenWhitelist\":[\" a.B \",\"a.B\",\"\",\" \",null],"
            + "\"screenBlacklist\":null,\"recoveredScreens\":[\" r \",\"r\"],\"enableScreenRecovering\":true},"
            + "\"advanceSettings\":{\"commandPrefixRegex\":\"([\"},\"windowsCompatibilitySettings\":null}");
        ImeConfig config = ImeConfig.load();
        assertEquals("^/", config.advanceSettings.commandPrefixRegex);
        assertTrue(config.windowsCompatibilitySettings.enableConversionStatusApi);
        assertEquals(json(config), fileJson());
        // Matching is exact and case-sensitive against the trimmed names.
        assertTrue(config.isScreenWhitelisted("a.B"));
        assertFalse(config.isScreenWhitelisted(" a.B "));
        assertFalse(config.isScreenWhitelisted("a.b"));
        assertFalse(config.isScreenBlacklisted("a.B"));
        Files.delete(FILE);
        // "r" is already recorded, since " r " and "r" normalize to it, so nothing is written; the
        // new name "s" does write, which recreates the file.
        config.recordRecoveredScreen("r");
        assertFalse(Files.exists(FILE));
        config.recordRecoveredScreen("s");
        assertEquals(List.of("r", "s"), ImeConfig.load().basicSettings.recoveredScreens);

        // normalize trims blacklist entries. The "/" pattern matches "say /x", so the pattern is
        // searched anywhere in the text rather than anchored at its start.
        config.basicSettings.screenBlacklist = List.of(" b ");
        config.advanceSettings.commandPrefixRegex = "/";
        config.normalize();
        assertTrue(config.isScreenBlacklisted("b"));
        assertTrue(config.matchesCommandPrefix("say /x"));
        assertFalse(config.matchesCommandPrefix(""));
        // An empty pattern survives normalize unchanged and matches nothing, unlike the invalid
        // one, which was replaced by "^/".
        config.advanceSettings.commandPrefixRegex = "";
        config.normalize();
        assertFalse(config.matchesCommandPrefix("/x"));
        assertEquals("", config.advanceSettings.commandPrefixRegex);
    }

    @Test
    void clothScreenAppliesChangesOnlyOnSave() throws Exception {
        Minecraft minecraft = ImeWindowsTest.game();
        minecraft.m_91152_(new ChatScreen(""));
        // Waits until the focused chat input has associated the IME before the config screen is
        // opened.
        ImeWindowsTest.ime(1);
        // Takes the factory registered with ModLoadingContext's config-screen extension point; the
        // parent screen passed is null.
        ConfigScreenHandler.ConfigScreenFactory factory = (ConfigScreenHandler.ConfigScreenFactory) ModLoadingContext.get()
            .getExtensionPoints().get(ConfigScreenHandler.ConfigScreenFactory.class).get();
        ClothConfigScreen screen = (ClothConfigScreen) factory.screenFunction().apply(minecraft, null);
        String saved = fileJson();
        entry(screen, ".basicSettings.enabled").setValue(false);
        entry(screen, ".screenWhitelist").setValue(List.of("w"));
        ImeConfig config = ImeConfig.get();
        assertTrue(config.basicSettings.enabled);
        assertFalse(config.isScreenWhitelisted("w"));
        assertEquals(saved, fileJson());
        // The IME is still associated, because the pending enabled=false has not taken effect yet.
        ImeWindowsTest.ime(1);
        screen.saveAll();
        assertFalse(config.basicSettings.enabled);
        assertTrue(config.isScreenWhitelisted("w"));
        assertEquals(json(config), fileJson());
        // Once saveAll applies enabled=false, the IME is disassociated and closed.
        ImeWindowsTest.ime(0, 0);
    }

    @SuppressWarnings("unchecked")
    private static AbstractConfigListEntry<Object> entry(ClothConfigScreen screen, String name) {
        return (AbstractConfigListEntry<Object>) screen.categories.stream().flatMap(category -> category.entries.stream())
            .filter(entry -> entry.getFieldName().getString().endsWith(name)).findFirst().orElseThrow();
    }
}
