/*
 * Keeps the game window's IME state in step with the open screen and whether a text input in it
 * has focus. Every hook (config reload, screen change, window activation, widget focus, chat input
 * edits, client ticks) ends in sync, which gathers focus flags for the current screen and hands
 * them to one shared ImeFocusController; that controller was built with applyStateToWindow as its
 * callback, which pushes the state through WindowsImm32Bridge. While the controller reports the
 * IME enabled, sync also works out a caret position in GUI units. It stores that position for the
 * overlay drawn after each screen render and sends it, scaled to window pixels, to the bridge. The
 * tracked text widget sits in a weak reference shared by these paths, and reflection handles for
 * the chat input field and FTB Library widgets are looked up lazily, once each.
 */
package jalnotra.performance.ime;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;

import org.lwjgl.glfw.GLFW;

public final class ImeClientTracker {
    // Default key: Right Shift
    public static final KeyMapping UNLOCK_IME_KEY = new KeyMapping(
        "key.hrfixes.unlock_ime",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_RIGHT_SHIFT,
        "key.categories.hrfixes"
    );

    /**
     * The one controller every hook and listener here shares, so unlock-override and enabled state
     * persist between calls.
     */
    private static final ImeFocusController CONTROLLER = new ImeFocusController(ImeClientTracker::applyStateToWindow);

    /**
     * Held weakly so a widget from a closed screen can still be collected; the reference is always
     * replaced, never mutated, and get() returning null means no tracked widget.
     */
    private static WeakReference<Object> activeTextWidget = new WeakReference<>(null);
    /**
     * Last caret and line height in GUI units, written only by updateCaretPosition and read by the
     * render listener; until the first update they hold 20, 20 and 12.
     */
    private static int lastGuiCaretX = 20;
    private static int lastGuiCaretY = 20;
    private static int lastLineHeight = 12;
    /**
     * Resolved once by getChatEditBox; null after init means neither field name was found.
     */
    private static Field chatInputField;
    /**
     * Set before the lookup runs, so a failed lookup is never retried.
     */
    private static boolean chatInputFieldInit;
    /**
     * Guards initFtbReflection so the class and method lookups are tried only once; the handles
     * below stay null when a lookup fails.
     */
    private static boolean ftbReflectInit = false;
    private static Class<?> ftbScreenWrapperClass;
    private static Method ftbGetGuiMethod;
    private static Method ftbGetWidgetsMethod;
    private static Method ftbIsFocusedMethod;
    private static Class<?> ftbTextBoxClass;
    private static Class<?> ftbMultilineTextBoxClass;
    private static Method ftbGetXMethod;
    private static Method ftbGetYMethod;
    private static Method ftbGetHeightMethod;

    private ImeClientTracker() {
    }

    /**
     * Must receive the mod event bus: the key mapping is registered there, while the key and
     * render listeners go on the global Forge bus.
     */
    public static void initClient(IEventBus modEventBus) {
        ImeConfig.get();

        modEventBus.addListener((RegisterKeyMappingsEvent event) -> event.register(UNLOCK_IME_KEY));
        MinecraftForge.EVENT_BUS.addListener((InputEvent.Key event) -> {
            ImeConfig config = ImeConfig.get();
            // The key only toggles the override when enableUnlockKey is set, once per keystroke: on the press,
            // not on repeats or the release.
            if (config.advanceSettings.enableUnlockKey && event.getAction() == GLFW.GLFW_PRESS
                && UNLOCK_IME_KEY.m_90832_(event.getKeyCode(), event.getScanCode())) {
                CONTROLLER.toggleUnlockOverride(config);
            }
        });
        // Draws after every screen render from the cached caret values, because the caret is only
        // recomputed in sync, not per frame.
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Render.Post event) -> {
            ImeConfig config = ImeConfig.get();
            if (config.basicSettings.enabled && CONTROLLER.isImeEnabled()) {
                ImeOverlayRenderer.render(event.getGuiGraphics(), lastGuiCaretX, lastGuiCaretY, lastLineHeight, config, true);
            }
        });

        // ImeClothConfigScreen is built from Cloth Config classes, so the factory is only
        // registered when that mod is loaded; any failure is swallowed and only the config screen
        // is lost.
        if (ModList.get().isLoaded("cloth_config")) {
            try {
                ModLoadingContext.get().registerExtensionPoint(
                    ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory((client, parent) -> ImeClothConfigScreen.create(parent))
                );
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Unlike the tick and focus hooks, this passes force=true on to the controller update.
     */
    public static void onConfigReloaded() {
        sync(true);
    }

    /**
     * Any screen change drops the unlock override and forgets the text widget of the previous
     * screen; the new screen's own widget is found again by the sync.
     */
    public static void onScreenChanged(Screen screen) {
        CONTROLLER.clearUnlockOverride();
        activeTextWidget = new WeakReference<>(null);
        if (screen != null) {
            ImeConfig.get().recordRecoveredScreen(screen.getClass().getName());
        }
        sync(false);
    }

    /**
     * Forces the update only when the window becomes active; losing activation runs an ordinary
     * sync.
     */
    public static void onWindowActiveChanged(boolean active) {
        if (!WindowsImm32Bridge.isSupported()) {
            return;
        }
        sync(active);
    }

    /**
     * Losing focus clears the tracked widget only if it is the same object, so a blur from some
     * other widget does not drop the current one.
     */
    public static void onWidgetFocusChanged(Object widget, boolean focused) {
        if (!WindowsImm32Bridge.isSupported()) {
            return;
        }
        if (focused) {
            activeTextWidget = new WeakReference<>(widget);
        } else if (activeTextWidget.get() == widget) {
            activeTextWidget = new WeakReference<>(null);
        }
        sync(false);
    }

    public static void onChatInputUpdated() {
        if (!WindowsImm32Bridge.isSupported()) {
            return;
        }
        sync(false);
    }

    public static void onClientTick() {
        if (!WindowsImm32Bridge.isSupported()) {
            return;
        }
        sync(false);
    }

    /**
     * Returns early on an unsupported platform or with no game instance. With no screen open,
     * every screen-dependent flag is false. The caret is updated only after the controller has
     * taken the new flags, so it follows the state just computed.
     */
    private static void sync(boolean force) {
        if (!WindowsImm32Bridge.isSupported()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return;
        }

        ImeConfig config = ImeConfig.get();
        boolean appFocused = minecraft.m_91302_();
        Screen currentScreen = minecraft.f_91080_;
        boolean screenOpened = currentScreen != null;
        String screenClass = screenOpened ? currentScreen.getClass().getName() : null;
        boolean whitelisted = screenOpened && config.isScreenWhitelisted(screenClass);
        boolean blacklisted = screenOpened && config.isScreenBlacklisted(screenClass);
        boolean fullscreenTextScreen = isFullscreenTextScreen(currentScreen);
        // Skipped on full-screen text screens, so hasFocusedTextInput, which may also replace
        // activeTextWidget, does not run there.
        boolean textInputFocused = screenOpened && !fullscreenTextScreen && hasFocusedTextInput(currentScreen);
        boolean commandInputFocused = screenOpened && isCommandInputActive(currentScreen, config);

        CONTROLLER.update(
            config,
            appFocused,
            screenOpened,
            whitelisted,
            blacklisted,
            fullscreenTextScreen,
            textInputFocused,
            commandInputFocused,
            force
        );

        if (CONTROLLER.isImeEnabled()) {
            updateCaretPosition(minecraft, currentScreen, config);
        }
    }

    /**
     * A null screen fails every instanceof test, so no screen gives false.
     */
    private static boolean isFullscreenTextScreen(Screen screen) {
        return screen instanceof ChatScreen ||
            screen instanceof AbstractSignEditScreen ||
            screen instanceof BookEditScreen ||
            screen instanceof AbstractCommandBlockEditScreen;
    }

    /**
     * Only chat can count as command input; if the chat field cannot be read, the result is false.
     */
    private static boolean isCommandInputActive(Screen screen, ImeConfig config) {
        if (screen instanceof ChatScreen chatScreen) {
            EditBox input = getChatEditBox(chatScreen);
            if (input != null) {
                return config.matchesCommandPrefix(input.m_94155_());
            }
        }
        return false;
    }

    /**
     * The first call resolves the field by trying two names in turn; later calls reuse the result.
     * Returns null when the field is missing, cannot be read, or holds something other than an
     * EditBox.
     */
    private static EditBox getChatEditBox(ChatScreen screen) {
        if (!chatInputFieldInit) {
            chatInputFieldInit = true;
            // Try the obfuscated field name first, then the deobfuscated one
            try {
                chatInputField = ChatScreen.class.getDeclaredField("f_95573_");
                chatInputField.setAccessible(true);
            } catch (Throwable ignored) {
                try {
                    chatInputField = ChatScreen.class.getDeclaredField("input");
                    chatInputField.setAccessible(true);
                } catch (Throwable ignored2) {
                    chatInputField = null;
                }
            }
        }
        if (chatInputField != null) {
            try {
                Object input = chatInputField.get(screen);
                if (input instanceof EditBox editBox) {
                    return editBox;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Checks in order, stopping at the first hit: the tracked widget, the screen's focused
     * listener, the screen's children, then FTB widgets. Each match found past the first step
     * becomes the new tracked widget.
     */
    private static boolean hasFocusedTextInput(Screen screen) {
        if (isEditableTextWidget(activeTextWidget.get())) {
            return true;
        }

        GuiEventListener focused = screen.m_7222_();
        if (isEditableTextWidget(focused)) {
            activeTextWidget = new WeakReference<>(focused);
            return true;
        }

        for (GuiEventListener child : screen.m_6702_()) {
            if (isEditableTextWidget(child)) {
                activeTextWidget = new WeakReference<>(child);
                return true;
            }
        }

        return hasFocusedFtbTextBox(screen);
    }

    /**
     * Only vanilla EditBox and MultiLineEditBox are checked here; any other type, FTB widgets
     * included, gives false.
     */
    private static boolean isEditableTextWidget(Object widget) {
        if (widget instanceof EditBox editBox) {
            return editBox.m_94204_();
        }
        if (widget instanceof MultiLineEditBox multiLineEditBox) {
            return multiLineEditBox.m_93696_();
        }
        return false;
    }

    /**
     * Starts from a fallback near the bottom-left: x 20, and y clamped to at least 20. In a chat
     * screen, the chat input replaces the tracked widget. The scale is clamped to at least 1 so
     * the pixel values never shrink below GUI units.
     */
    private static void updateCaretPosition(Minecraft minecraft, Screen currentScreen, ImeConfig config) {
        Window window = minecraft.m_91268_();
        if (window == null) {
            return;
        }

        double scale = Math.max(1.0D, window.m_85449_());
        int guiX = 20;
        int guiY = Math.max(20, window.m_85447_() - 24);
        int lineHeight = 12;

        Object activeWidget = activeTextWidget.get();
        if (currentScreen instanceof ChatScreen chatScreen) {
            EditBox chatEditBox = getChatEditBox(chatScreen);
            if (chatEditBox != null) {
                activeWidget = chatEditBox;
            }
        }

        if (activeWidget instanceof EditBox editBox) {
            guiX = editBox.m_252754_() + 4;
            guiY = editBox.m_252907_();
            lineHeight = Math.max(10, editBox.m_93694_());
            if (minecraft.f_91062_ != null) {
                String value = editBox.m_94155_();
                // The cursor index is clamped into [0, length] so substring cannot throw if it is
                // out of range.
                String beforeCursor = value.substring(0, Math.max(0, Math.min(editBox.m_94207_(), value.length())));
                int caretOffset = minecraft.f_91062_.m_92895_(beforeCursor);
                // Caps the caret 4 units inside the right edge: box x 10, width 200, text offset
                // 50 gives min(206, 64) = 64; an offset of 300 gives 206.
                guiX = Math.min(editBox.m_252754_() + editBox.m_5711_() - 4, editBox.m_252754_() + 4 + caretOffset);
            }
        } else if (activeWidget instanceof MultiLineEditBox multiLineEditBox) {
            guiX = multiLineEditBox.m_252754_() + 4;
            guiY = multiLineEditBox.m_252907_() + 4;
            lineHeight = 12;
        } else if (activeWidget != null && ftbTextBoxClass != null && ftbTextBoxClass.isInstance(activeWidget)) {
            try {
                if (ftbGetXMethod != null && ftbGetYMethod != null && ftbGetHeightMethod != null) {
                    guiX = ((Number) ftbGetXMethod.invoke(activeWidget)).intValue() + 4;
                    guiY = ((Number) ftbGetYMethod.invoke(activeWidget)).intValue();
                    lineHeight = Math.max(10, ((Number) ftbGetHeightMethod.invoke(activeWidget)).intValue());
                }
            } catch (Throwable ignored) {
            }
        }

        // Stored in GUI units because the overlay draws in GUI coordinates.
        lastGuiCaretX = guiX;
        lastGuiCaretY = guiY;
        lastLineHeight = lineHeight;

        // Converts to window pixels: at scale 2.0, guiX 64 becomes 128 and a line height of 12
        // becomes 24.
        int caretX = (int) Math.round(guiX * scale);
        int caretY = (int) Math.round(guiY * scale);
        int scaledHeight = (int) Math.round(lineHeight * scale);
        WindowsImm32Bridge.updateCursorPosition(window.m_85439_(), caretX, caretY, scaledHeight, config);
    }

    /**
     * Only screens that are FTB ScreenWrapper instances are searched, starting from the GUI that
     * getGui returns.
     */
    private static boolean hasFocusedFtbTextBox(Screen screen) {
        initFtbReflection();
        if (ftbScreenWrapperClass == null || !ftbScreenWrapperClass.isInstance(screen)) {
            return false;
        }

        try {
            Object gui = ftbGetGuiMethod.invoke(screen);
            return hasFocusedFtbWidget(gui);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Depth-first search over getWidgets. Calling it on a widget that is not a panel throws inside
     * that call and yields false, so the loop moves on to the next sibling.
     */
    private static boolean hasFocusedFtbWidget(Object container) {
        if (container == null || ftbGetWidgetsMethod == null) {
            return false;
        }

        try {
            Object widgets = ftbGetWidgetsMethod.invoke(container);
            if (!(widgets instanceof Collection<?> widgetCollection)) {
                return false;
            }

            for (Object widget : widgetCollection) {
                if (widget == null) {
                    continue;
                }
                if ((ftbTextBoxClass != null && ftbTextBoxClass.isInstance(widget))
                    || (ftbMultilineTextBoxClass != null && ftbMultilineTextBoxClass.isInstance(widget))) {
                    Object focused = ftbIsFocusedMethod.invoke(widget);
                    // Only an exact Boolean TRUE counts as focused; null or any other value does
                    // not.
                    if (Boolean.TRUE.equals(focused)) {
                        activeTextWidget = new WeakReference<>(widget);
                        return true;
                    }
                }
                // Panels can nest other panels, so search recursively
                if (hasFocusedFtbWidget(widget)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * If any class or method is missing, ftbScreenWrapperClass is reset to null, which turns off
     * hasFocusedFtbTextBox. Handles found before the failure stay set.
     */
    private static void initFtbReflection() {
        if (ftbReflectInit) {
            return;
        }
        ftbReflectInit = true;

        try {
            ftbScreenWrapperClass = Class.forName("dev.ftb.mods.ftblibrary.ui.ScreenWrapper");
            ftbGetGuiMethod = ftbScreenWrapperClass.getMethod("getGui");

            Class<?> panelClass = Class.forName("dev.ftb.mods.ftblibrary.ui.Panel");
            ftbGetWidgetsMethod = panelClass.getMethod("getWidgets");

            Class<?> focusableClass = Class.forName("dev.ftb.mods.ftblibrary.ui.IFocusableWidget");
            ftbIsFocusedMethod = focusableClass.getMethod("isFocused");
            ftbTextBoxClass = Class.forName("dev.ftb.mods.ftblibrary.ui.TextBox");
            ftbMultilineTextBoxClass = Class.forName("dev.ftb.mods.ftblibrary.ui.MultilineTextBox");
            Class<?> widgetClass = Class.forName("dev.ftb.mods.ftblibrary.ui.Widget");
            ftbGetXMethod = widgetClass.getMethod("getX");
            ftbGetYMethod = widgetClass.getMethod("getY");
            ftbGetHeightMethod = widgetClass.getMethod("getHeight");
        } catch (Throwable ignored) {
            ftbScreenWrapperClass = null;
        }
    }

    /**
     * The controller's callback. It does nothing without a game instance or window, and it reads
     * the config afresh on each call.
     */
    private static void applyStateToWindow(boolean imeEnabled, boolean englishMode, boolean unlockOverride) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_91268_() == null) {
            return;
        }

        WindowsImm32Bridge.applyImeState(
            minecraft.m_91268_().m_85439_(),
            imeEnabled,
            englishMode,
            ImeConfig.get()
        );
    }
}
