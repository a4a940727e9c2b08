/*
 * Drives the IME integration end to end against the imm32 and user32 libraries loaded through JNA.
 * Their stubImm and stubUser functions set and read a window's IME association, open state,
 * conversion, composition, candidates and last forwarded message. The tests show screens in a
 * TestGame client and change focus, window activity, GUI scale and config. They then poll the
 * native state or render the screen to check focus rules, caret placement, in-game candidate
 * drawing and the unlock key. A table test covers the ImeFocusController rules directly. reset,
 * which ImeConfigTest shares, restores a known state before and after each test.
 */
package jalnotra.performance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.WString;

import jalnotra.performance.ime.ImeClientTracker;
import jalnotra.performance.ime.ImeConfig;
import jalnotra.performance.ime.ImeFocusController;
import jalnotra.performance.ime.WindowsImm32Bridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImeWindowsTest {
    /**
     * Config file under the directory given by the host.configDir system property; reset deletes
     * it and lets load write fresh defaults.
     */
    static final Path FILE = Path.of(System.getProperty("host.configDir"), "jalnotra-ime.json");
    static final Component TITLE = Component.m_237115_("test");
    /**
     * Native.load binds each interface method to the exported function of the same name in the
     * named library.
     */
    static final Imm IMM = Native.load("imm32", Imm.class);
    static final User USER = Native.load("user32", User.class);

    interface Imm extends Library {
        void stubImmSetComposition(long hwnd, WString text, int cursor);

        void stubImmSetCandidates(long hwnd, WString[] items, int count, int selection, int pageStart, int pageSize);

        int stubImmGetOpen(long hwnd);

        int stubImmGetAssociated(long hwnd);

        int stubImmGetConversion(long hwnd);

        void stubImmGetCompositionPoint(long hwnd, int[] xy);

        void stubImmGetCandidatePoint(long hwnd, int[] xy);

        int stubImmGetFontHeight(long hwnd);

        void stubImmReset();

        long ImmGetContext(long hwnd);

        int ImmGetCompositionStringW(long himc, int index, char[] buf, int len);

        int ImmSetConversionStatus(long himc, int conversion, int sentence);
    }

    interface User extends Library {
        long stubUserSendMessage(long hwnd, int msg, long wParam, long lParam);

        int stubUserLastMessage(long hwnd, long[] wl);
    }

    /**
     * Holds one EditBox and one MultiLineEditBox, created in m_7856_ and registered through
     * m_7787_, giving the tests both a single-line and a multi-line input.
     */
    static final class BoxScreen extends Screen {
        EditBox box;
        MultiLineEditBox area;

        BoxScreen() {
            super(TITLE);
        }

        @Override
        protected void m_7856_() {
            box = m_7787_(new EditBox(f_96547_, 10, 20, 100, 8, TITLE));
            area = m_7787_(new MultiLineEditBox(f_96547_, 10, 40, 100, 40, TITLE, TITLE));
        }
    }

    /**
     * Holds two boxes, so the caret test can check which one the caret position is taken from.
     */
    static final class CommandScreen extends AbstractCommandBlockEditScreen {
        EditBox box;
        EditBox output;

        @Override
        protected void m_7856_() {
            box = m_7787_(new EditBox(f_96547_, 10, 20, 100, 8, TITLE));
            output = m_7787_(new EditBox(f_96547_, 10, 60, 100, 8, TITLE));
        }
    }

    static Minecraft game() throws Exception {
        TestGame.startMod();
        return TestGame.minecraft();
    }

    @BeforeEach
    @AfterEach
    void restore() throws Exception {
        reset();
    }

    /** Default config (file rewritten), scale 1, active window, no screen, a fresh IME state, closed. */
    static void reset() throws Exception {
        Files.deleteIfExists(FILE);
        ImeConfig.load();
        Minecraft minecraft = game();
        minecraft.m_91268_().m_85378_(1);
        minecraft.m_7440_(true);
        minecraft.m_91152_(null);
        IMM.stubImmReset();
        // Tells the tracker the config was reloaded, so it works from the fresh defaults rather
        // than a config left by an earlier test.
        ImeClientTracker.onConfigReloaded();
    }

    /** Waits for the window's IME state to read {associated, open, conversion}, as far as given. */
    static void ime(int... expected) throws InterruptedException {
        int[] actual = {};
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            actual = Arrays.copyOf(new int[] {IMM.stubImmGetAssociated(TestGame.WINDOW),
                IMM.stubImmGetOpen(TestGame.WINDOW), IMM.stubImmGetConversion(TestGame.WINDOW)}, expected.length);
            if (Arrays.equals(expected, actual)) {
                break;
            }
        }
        assertArrayEquals(expected, actual);
    }

    /** Plays the user switching the IME to native full-shape mode. */
    private static void fullShape() {
        // Sets conversion 9 and sentence 0 on the window's context, as a user would, so tests can
        // see whether the mod keeps or overrides that value.
        IMM.ImmSetConversionStatus(IMM.ImmGetContext(TestGame.WINDOW), 9, 0);
    }

    private static BoxScreen focusedBox(Minecraft minecraft) {
        BoxScreen screen = new BoxScreen();
        minecraft.m_91152_(screen);
        screen.m_7522_(screen.box);
        return screen;
    }

    private static GuiGraphics render(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0));
        return graphics;
    }

    @Test
    void focusGuardOpensOnlyForTextInputAndSetsEnglishMode() throws Exception {
        Minecraft minecraft = game();
        ImeConfig config = ImeConfig.get();
        BoxScreen screen = new BoxScreen();
        minecraft.m_91152_(screen);
        ime(0, 0);
        screen.area.m_93692_(true);
        ime(1, 1, 1);
        screen.area.m_93692_(false);
        ime(0, 0);
        screen.m_7522_(screen.box);
        ime(1, 1, 1);
        screen.box.m_94186_(false);
        ime(0, 0);
        screen.box.m_94186_(true);
        ime(1, 1, 1);
        IMM.stubImmSetComposition(TestGame.WINDOW, new WString("ni"), 2);
        minecraft.m_7440_(false);
        ime(0, 0);
        minecraft.m_7440_(true);
        ime(1, 1, 1);
        // The composition set before deactivation has been cleared after reactivation, so its
        // length reads 0.
        assertEquals(0, IMM.ImmGetCompositionStringW(IMM.ImmGetContext(TestGame.WINDOW), 8, null, 0));
        fullShape();
        // The padded class name is trimmed by normalize. Once BoxScreen is blacklisted the IME
        // goes off, and the user's conversion 9 is kept (0,0,9); with no blacklist and primary ENG
        // it returns as 1,1,0.
        config.basicSettings.screenBlacklist = List.of(" " + BoxScreen.class.getName() + " ");
        config.normalize();
        minecraft.m_91398_();
        ime(0, 0, 9);
        config.basicSettings.screenBlacklist = List.of();
        config.basicSettings.primaryEnglishState = ImeConfig.PrimaryEnglishState.ENG;
        config.normalize();
        minecraft.m_91398_();
        ime(1, 1, 0);
        ChatScreen chat = new ChatScreen("");
        minecraft.m_91152_(chat);
        ime(1, 1, 1);
        fullShape();
        // After '/' is typed into chat the conversion drops to 0, overriding the user's 9; the key
        // event 259 afterwards brings it back to 1.
        chat.m_5534_('/', 0);
        chat.m_6375_(0, 0, 0);
        ime(1, 1, 0);
        chat.m_7933_(259, 0, 0);
        ime(1, 1, 1);
        minecraft.m_91152_(new Screen(TITLE) { });
        ime(0, 0);
    }

    @Test
    void compositionWindowFollowsCaretInWindowPixels() throws Exception {
        Minecraft minecraft = game();
        minecraft.m_91268_().m_85378_(2);
        BoxScreen screen = new BoxScreen();
        minecraft.m_91152_(screen);
        screen.box.m_94144_("abcdef");
        screen.box.m_94196_(3);
        screen.m_7522_(screen.box);
        assertCaret(64, 40, 64, 60, -20);
        screen.box.m_94144_("x".repeat(30));
        minecraft.m_91268_().m_85378_(1);
        minecraft.m_91398_();
        assertCaret(106, 20, 106, 32, -12);
        minecraft.m_91268_().m_85378_(5);
        minecraft.m_91398_();
        assertCaret(530, 100, 530, 150, -48);
        minecraft.m_91268_().m_85378_(1);
        CommandScreen command = new CommandScreen();
        minecraft.m_91152_(command);
        command.m_7522_(command.box);
        command.output.m_94186_(false);
        command.output.m_94194_(true);
        // The caret follows command.box at (14,20) even though output afterwards received
        // m_94194_(true).
        assertCaret(14, 20, 14, 32, -12);
    }

    /**
     * Compares, in order, composition x and y, candidate x and y, then font height.
     */
    private static void assertCaret(int... expected) {
        int[] composition = new int[2];
        int[] candidate = new int[2];
        IMM.stubImmGetCompositionPoint(TestGame.WINDOW, composition);
        IMM.stubImmGetCandidatePoint(TestGame.WINDOW, candidate);
        assertArrayEquals(expected, new int[] {composition[0], composition[1], candidate[0], candidate[1],
            IMM.stubImmGetFontHeight(TestGame.WINDOW)});
    }

    /**
     * With enableIngameIME on, the composition and one candidate page are captured and drawn by
     * the mod; with it off and primary ENG, only a mode badge is drawn.
     */
    @Test
    void ingameImeDrawsCandidatePageOrModeBadge() throws Exception {
        Minecraft minecraft = game();
        ImeConfig config = ImeConfig.get();
        config.windowsCompatibilitySettings.enableIngameIME = true;
        BoxScreen screen = focusedBox(minecraft);
        IMM.stubImmSetComposition(TestGame.WINDOW, new WString("ni"), 1);
        USER.stubUserSendMessage(TestGame.WINDOW, 0x10F, 0, 8);
        WString[] items = IntStream.range(0, 25).mapToObj(i -> new WString("c" + i)).toArray(WString[]::new);
        // 25 items with selection 20 and page start 18 give a page of 7 items (18 to 24), fewer
        // than the page size of 9, and a page-relative selectedIndex of 20 - 18 = 2.
        IMM.stubImmSetCandidates(TestGame.WINDOW, items, 25, 20, 18, 9);
        USER.stubUserSendMessage(TestGame.WINDOW, 0x282, 5, 0);
        long[] forwarded = new long[2];
        USER.stubUserSendMessage(TestGame.WINDOW, 0x281, 1, 0xC000000FL);
        assertEquals(0x281, USER.stubUserLastMessage(TestGame.WINDOW, forwarded));
        // The forwarded message keeps wParam 1, and its lParam has the lowest bit cleared:
        // 0xC000000F becomes 0xC000000E.
        assertArrayEquals(new long[] {1, 0xC000000EL}, forwarded);
        WindowsImm32Bridge.IngameImeSnapshot snapshot = WindowsImm32Bridge.snapshot();
        assertEquals("ni 1 2", snapshot.preedit + " " + snapshot.cursorPos + " " + snapshot.selectedIndex);
        assertEquals(IntStream.range(18, 25).mapToObj(i -> "c" + i).toList(), List.of(snapshot.candidates));
        GuiGraphics graphics = render(screen);
        List<GuiGraphics.Text> texts = new ArrayList<>(List.of(new GuiGraphics.Text("ni", 19, 35, 0xFFE6C875)));
        for (int i = 0; i < 7; i++) {
            // Rows start at y 47 and step 12 px, numbered from 1; row index 2 (the selected c20)
            // gets the highlight colour.
            texts.add(new GuiGraphics.Text((i + 1) + ". c" + (18 + i), 19, 47 + 12 * i, i == 2 ? 0xFF7CF5FF : 0xFFE8E8F0));
        }
        assertEquals(List.of(new GuiGraphics.Fill(14, 32, 94, 134, 0xD814141C)), graphics.fills);
        assertEquals(texts, graphics.texts);

        config.windowsCompatibilitySettings.enableIngameIME = false;
        config.basicSettings.primaryEnglishState = ImeConfig.PrimaryEnglishState.ENG;
        minecraft.m_91398_();
        graphics = render(screen);
        // With ENG primary and in-game drawing off, a single "EN" badge is drawn at (20,8) on a
        // fill from (16,6) to (36,18).
        assertEquals(List.of(new GuiGraphics.Fill(16, 6, 36, 18, 0xC814141C)), graphics.fills);
        assertEquals(List.of(new GuiGraphics.Text("EN", 20, 8, 0xFF9CD3FF)), graphics.texts);
    }

    @Test
    void unlockKeyTogglesImeOnScreenWithoutTextInput() throws Exception {
        Minecraft minecraft = game();
        ImeConfig config = ImeConfig.get();
        minecraft.m_91152_(new Screen(TITLE) { });
        ime(0, 0);
        pressUnlock(1, 2, 0);
        ime(1, 1);
        pressUnlock(1, 0);
        ime(0, 0);
        config.advanceSettings.enableUnlockKey = false;
        pressUnlock(1, 0);
        ime(0, 0);
        config.advanceSettings.enableUnlockKey = true;
        pressUnlock(1, 0);
        ime(1, 1);
        minecraft.m_91152_(new Screen(TITLE) { });
        ime(0, 0);
    }

    private static void pressUnlock(int... actions) {
        for (int action : actions) {
            // Posts one key event for key 344 per listed action, with scan code and modifiers 0.
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(344, 0, action, 0));
        }
    }

    @Test
    void focusControllerRules() {
        // bits: feature, window active, screen, whitelisted, blacklisted, fullscreen text, focused box, unlock,
        // conversion API, command; then the English implementation, the primary state and the expected result
        for (String row : new String[] {"1110000110 C C 1", "1110000010 C C 0", "0110000110 C C 0",
            "1010000110 C C 0", "1100000110 C C 0", "1110100110 C C 0", "1110001011 C C 1", "1110001001 C C 0",
            "1110001011 D C 0", "1110001001 R C 1", "1110001111 D C 1", "1110001010 D E 0", "1111000010 D E 1",
            "1110010010 D E 1"}) {
            String[] cells = row.split(" ");
            boolean[] bit = new boolean[10];
            for (int i = 0; i < 10; i++) {
                bit[i] = cells[0].charAt(i) == '1';
            }
            // Takes the first EnglishStateImpl whose name starts with the letter, so the letter
            // must uniquely prefix a value.
            ImeConfig.EnglishStateImpl impl = Arrays.stream(ImeConfig.EnglishStateImpl.values())
                .filter(value -> value.name().startsWith(cells[1])).findFirst().orElseThrow();
            assertEquals(cells[3].equals("1"), ImeFocusController.shouldEnableIme(bit[0], bit[1], bit[2], bit[3], bit[4],
                bit[5], bit[6], bit[7], impl, bit[8], bit[9],
                cells[2].equals("E") ? ImeConfig.PrimaryEnglishState.ENG : ImeConfig.PrimaryEnglishState.CJK), row);
        }

        List<String> applied = new ArrayList<>();
        // Records each apply as "on english force". A repeated identical update adds no entry, and
        // the four entries come from the first, third, fifth and sixth updates.
        ImeFocusController controller = new ImeFocusController((on, english, force) -> applied.add(on + " " + english + " " + force));
        ImeConfig config = ImeConfig.createDefaultInMemory();
        assertFalse(controller.toggleUnlockOverride(config));
        controller.update(config, true, true, false, false, false, false, false, false);
        controller.update(config, true, true, false, false, false, false, false, false);
        controller.update(config, true, true, false, false, false, false, false, true);
        assertTrue(controller.toggleUnlockOverride(config));
        controller.update(config, true, true, false, false, false, false, true, false);
        controller.update(config, true, false, false, false, false, false, false, false);
        // Losing window activity in the last update turned the IME off and also cleared the unlock
        // override.
        assertFalse(controller.isUnlockOverrideActive());
        assertEquals(List.of("false false false", "false false true", "true false true", "false false false"), applied);
    }
}
