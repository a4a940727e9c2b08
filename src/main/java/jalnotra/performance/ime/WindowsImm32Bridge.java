/*
 * Bridges a GLFW window to the Windows IMM32 input method API through JNA, driven by calls to
 * applyImeState, updateCursorPosition and snapshot. applyImeState opens or detaches the window's
 * input context. When the in-game IME setting is on, it installs a window-procedure hook once, and
 * it hands English-mode changes to a single background worker thread that applies them after a
 * short delay. The hook runs on the window's message thread and copies composition text, caret and
 * the candidate page into volatile static fields, which snapshot packages for rendering. A native
 * failure inside applyImeState sets a static flag, after which applyImeState, updateCursorPosition
 * and the worker's status changes do nothing.
 */
package jalnotra.performance.ime;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFWNativeWin32;

/**
 * Windows-specific IME handling, implemented on IMM32 via JNA:
 *  1) ImmNotifyIME(NI_COMPOSITIONSTR, CPS_CANCEL) and closing the IME when input is disabled
 *  2) SetWindowLongPtrW WndProc hook for WM_IME composition (GCS_COMPSTR) and candidate notifications
 *  3) ImmSetCompositionWindow / CandidateWindow to follow input caret
 *  4) LOGFONTW adjustment of IME font size
 *  5) Asynchronous ImmSetConversionStatus for English mode (also clears IME_CMODE_FULLSHAPE)
 */
public final class WindowsImm32Bridge {

    private static final Logger LOG = LogManager.getLogger("HR Fixes");

    private static final int IACE_DEFAULT = 0x0010;
    private static final int NI_COMPOSITIONSTR = 0x0015;
    private static final int CPS_CANCEL = 0x0004;
    private static final int IME_CMODE_NATIVE = 0x0001;
    private static final int IME_CMODE_FULLSHAPE = 0x0008;

    private static final int CFS_POINT = 0x0002;
    private static final int CFS_CANDIDATEPOS = 0x0040;

    private static final int GWLP_WNDPROC = -4;

    private static final int WM_IME_SETCONTEXT = 0x0281;
    private static final int WM_IME_NOTIFY = 0x0282;
    private static final int WM_IME_STARTCOMPOSITION = 0x010D;
    private static final int WM_IME_ENDCOMPOSITION = 0x010E;
    private static final int WM_IME_COMPOSITION = 0x010F;

    private static final long ISC_SHOWUICANDIDATEWINDOW = 0x00000001L;

    private static final int IMN_CLOSESTATUSWINDOW = 0x0001;
    private static final int IMN_OPENCANDIDATE = 0x0005;
    private static final int IMN_CHANGECANDIDATE = 0x0003;
    private static final int IMN_CLOSECANDIDATE = 0x0004;
    private static final int IMN_SETCONVERSIONMODE = 0x0006;

    private static final int GCS_COMPSTR = 0x0008;
    private static final int GCS_CURSORPOS = 0x0080;

    /**
     * Set on the first native error in applyImeState and never cleared, so IME support stays off
     * for the rest of the process.
     */
    private static volatile boolean disabled = false;
    private static volatile boolean loggedInit = false;
    /**
     * Last known English mode. It is written both from the requested state in applyImeState and
     * from the IME's actual conversion mode in the hook, and stateChangeTimeMs records when it
     * last flipped.
     */
    private static volatile boolean lastEnglishMode = false;
    private static volatile long stateChangeTimeMs = 0L;
    /**
     * Time the input context was last re-associated; the conversion worker waits until 60 ms have
     * passed since then before changing the mode.
     */
    private static volatile long lastImOnTimestampMs = 0L;

    /**
     * Composition state is written by the hook and cleared by clearCompositionState. Arrays are
     * replaced whole, never modified after assignment, so a snapshot holding an older array still
     * sees a consistent list.
     */
    private static volatile String preeditText = "";
    private static volatile int preeditCursor = 0;
    private static volatile String[] candidateList = new String[0];
    private static volatile int candidateSelection = 0;

    private static volatile WinDef.HWND activeHwnd = null;
    private static volatile Pointer originalWndProc = null;
    /**
     * Held in a static field so the JNA callback object stays reachable for as long as Windows
     * holds its native pointer.
     */
    private static volatile WindowProcCallback wndProcCallback = null;
    private static volatile boolean wndProcHooked = false;

    private static final SetConversionStateWorker CONVERSION_WORKER = new SetConversionStateWorker();

    private WindowsImm32Bridge() {
    }

    /**
     * Case-insensitive check that os.name starts with the seven characters of Windows; it returns
     * false as soon as the disabled flag is set.
     */
    public static boolean isSupported() {
        if (disabled) {
            return false;
        }
        String os = System.getProperty("os.name", "");
        return os.regionMatches(true, 0, "Windows", 0, 7);
    }

    /**
     * A zero handle, or one GLFW cannot map to a native window, makes this return without touching
     * any state. When open is true, the default context is re-associated; otherwise composition is
     * cancelled and the window is detached from its context.
     */
    public static void applyImeState(long windowHandle, boolean open, boolean englishMode, ImeConfig config) {
        if (!isSupported() || windowHandle == 0L) {
            return;
        }

        try {
            WinDef.HWND hwnd = resolveHwnd(windowHandle);
            if (hwnd == null) {
                return;
            }

            activeHwnd = hwnd;
            Imm32 imm32 = Imm32.INSTANCE;

            if (!loggedInit) {
                loggedInit = true;
                LOG.info("Initialized Windows IMM32 focus guard (IMBlocker full feature set)");
            }

            // The hook is installed at most once. Turning the setting off later does not unhook;
            // it only clears the drawn state, and the hook itself forwards everything while the
            // setting is off.
            if (config.windowsCompatibilitySettings.enableIngameIME && !wndProcHooked) {
                installWndProcHook(hwnd);
            } else if (!config.windowsCompatibilitySettings.enableIngameIME && wndProcHooked) {
                clearCompositionState();
            }

            if (open) {
                // Re-associate the default input context with the window
                imm32.ImmAssociateContextEx(hwnd, null, IACE_DEFAULT);
                lastImOnTimestampMs = System.currentTimeMillis();

                // English mode is applied asynchronously only when both the API switch and the
                // conversion-status strategy are selected.
                if (config.windowsCompatibilitySettings.enableConversionStatusApi
                        && config.basicSettings.englishStateImpl == ImeConfig.EnglishStateImpl.CONVERSION_STATUS) {
                    CONVERSION_WORKER.request(hwnd, englishMode);
                }
            } else {
                // Cancel any pending composition, close the IME and detach the input context
                clearCompositionState();

                // The context handle must be released on every path, hence the finally; a null
                // context skips straight to detaching.
                WinNT.HANDLE himc = imm32.ImmGetContext(hwnd);
                if (himc != null) {
                    try {
                        imm32.ImmNotifyIME(himc, NI_COMPOSITIONSTR, CPS_CANCEL, 0);
                        imm32.ImmSetOpenStatus(himc, false);
                    } finally {
                        imm32.ImmReleaseContext(hwnd, himc);
                    }
                }
                // A null context with flags 0 detaches the window from any input context, so
                // keystrokes no longer reach the IME until an open call re-associates the default
                // one.
                imm32.ImmAssociateContextEx(hwnd, null, 0);
            }

            // Only a real flip updates the timestamp, so repeated calls with the same mode keep
            // the original change time.
            if (lastEnglishMode != englishMode) {
                lastEnglishMode = englishMode;
                stateChangeTimeMs = System.currentTimeMillis();
            }
        } catch (Throwable throwable) {
            disabled = true;
            LOG.warn("Windows IMM32 focus guard disabled after native error: {}", throwable.toString());
        }
    }

    /**
     * Moves the composition and candidate windows to the caret and resizes the composition font,
     * skipping each step whose setting is off. Errors here are swallowed without disabling the
     * bridge.
     */
    public static void updateCursorPosition(long windowHandle, int x, int y, int fontHeight, ImeConfig config) {
        if (!isSupported() || windowHandle == 0L) {
            return;
        }
        if (!config.windowsCompatibilitySettings.enableCursorPositionTracking && !config.windowsCompatibilitySettings.enableCompositionFontTweaks) {
            return;
        }

        try {
            WinDef.HWND hwnd = resolveHwnd(windowHandle);
            if (hwnd == null) {
                return;
            }

            Imm32 imm32 = Imm32.INSTANCE;
            WinNT.HANDLE himc = imm32.ImmGetContext(hwnd);
            if (himc == null) {
                return;
            }

            try {
                if (config.windowsCompatibilitySettings.enableCursorPositionTracking) {
                    COMPOSITIONFORM compForm = new COMPOSITIONFORM();
                    compForm.dwStyle = CFS_POINT;
                    compForm.ptCurrentPos.x = Math.max(0, x);
                    compForm.ptCurrentPos.y = Math.max(0, y);
                    imm32.ImmSetCompositionWindow(himc, compForm);

                    // CANDIDATEFORM: Display candidate list below caret
                    CANDIDATEFORM candForm = new CANDIDATEFORM();
                    candForm.dwIndex = 0;
                    candForm.dwStyle = CFS_CANDIDATEPOS;
                    candForm.ptCurrentPos.x = Math.max(0, x);
                    // The candidate list sits one line below the caret, at least 12 pixels down.
                    // For example, y 100 with fontHeight 9 gives 112, and with fontHeight 20 gives
                    // 120.
                    candForm.ptCurrentPos.y = Math.max(0, y + Math.max(12, fontHeight));
                    imm32.ImmSetCandidateWindow(himc, candForm);
                }

                if (config.windowsCompatibilitySettings.enableCompositionFontTweaks && fontHeight > 0) {
                    LOGFONTW logfont = new LOGFONTW();
                    if (imm32.ImmGetCompositionFontW(himc, logfont)) {
                        // Height is clamped to 12..48 and negated, which in LOGFONT selects
                        // character height rather than cell height: fontHeight 60 gives -48 and 9
                        // gives -12. Writing only on a change avoids resetting the font on every
                        // call.
                        int targetHeight = -Math.max(12, Math.min(48, fontHeight));
                        if (logfont.lfHeight != targetHeight) {
                            logfont.lfHeight = targetHeight;
                            imm32.ImmSetCompositionFontW(himc, logfont);
                        }
                    }
                }
            } finally {
                imm32.ImmReleaseContext(hwnd, himc);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The candidate array is passed by reference, not copied, which works because every writer
     * replaces it whole.
     */
    public static IngameImeSnapshot snapshot() {
        return new IngameImeSnapshot(preeditText, preeditCursor, candidateList, candidateSelection, lastEnglishMode, stateChangeTimeMs);
    }

    /**
     * Converts a GLFW window pointer to its Win32 HWND, returning null when GLFW reports 0, which
     * callers treat as nothing to do.
     */
    private static WinDef.HWND resolveHwnd(long windowHandle) {
        long nativeHandle = GLFWNativeWin32.glfwGetWin32Window(windowHandle);
        if (nativeHandle == 0L) {
            return null;
        }
        return new WinDef.HWND(Pointer.createConstant(nativeHandle));
    }

    /**
     * Synchronized with a recheck so two racing callers cannot hook twice; a second hook would
     * leave originalWndProc pointing back at the hook itself.
     */
    private static synchronized void installWndProcHook(WinDef.HWND hwnd) {
        if (wndProcHooked) {
            return;
        }
        wndProcCallback = (hw, msg, wParam, lParam) -> {
            // The setting is read on each message, so disabling the in-game IME passes every
            // message through unchanged without removing the hook.
            if (!ImeConfig.get().windowsCompatibilitySettings.enableIngameIME) {
                return User32Ext.INSTANCE.CallWindowProcW(originalWndProc, hw, msg, wParam, lParam);
            }
            if (msg == WM_IME_SETCONTEXT) {
                // Clearing the ISC_SHOWUICANDIDATEWINDOW flag before forwarding stops the IME from
                // showing its own candidate window, since the list is drawn in-game from the
                // snapshot instead.
                long newLParam = lParam.longValue() & ~ISC_SHOWUICANDIDATEWINDOW;
                return User32Ext.INSTANCE.CallWindowProcW(originalWndProc, hw, msg, wParam, new WinDef.LPARAM(newLParam));
            }
            // Start and end of composition are answered with 0 and not forwarded, so the original
            // procedure never sees them. The start resets the preedit, and the end clears both
            // preedit and candidates.
            if (msg == WM_IME_STARTCOMPOSITION) {
                preeditText = "";
                preeditCursor = 0;
                return new WinDef.LRESULT(0);
            }
            if (msg == WM_IME_COMPOSITION) {
                // Only messages that carry the composition string are read, and each one is still
                // forwarded so the original procedure processes it, including any result string.
                if ((lParam.intValue() & GCS_COMPSTR) != 0) {
                    readComposition(hw);
                }
                return User32Ext.INSTANCE.CallWindowProcW(originalWndProc, hw, msg, wParam, lParam);
            }
            if (msg == WM_IME_ENDCOMPOSITION) {
                clearCompositionState();
                return new WinDef.LRESULT(0);
            }

            if (msg == WM_IME_NOTIFY) {
                int command = wParam.intValue();
                // Opening or changing the candidate list refreshes the in-game copy and consumes
                // the message, while closing the list or the status window empties it. A
                // conversion-mode change updates the English flag and then falls through to be
                // forwarded.
                if (command == IMN_OPENCANDIDATE || command == IMN_CHANGECANDIDATE) {
                    readCandidates(hw);
                    return new WinDef.LRESULT(0);
                } else if (command == IMN_CLOSECANDIDATE || command == IMN_CLOSESTATUSWINDOW) {
                    candidateList = new String[0];
                    candidateSelection = 0;
                    return new WinDef.LRESULT(0);
                } else if (command == IMN_SETCONVERSIONMODE) {
                    syncConversionIndicator(hw);
                }
            }
            return User32Ext.INSTANCE.CallWindowProcW(originalWndProc, hw, msg, wParam, lParam);
        };
        // SetWindowLongPtrW returns the previous procedure, which receives every forwarded
        // message. A null return counts as failure and leaves wndProcHooked false, so a later
        // applyImeState tries again.
        originalWndProc = User32Ext.INSTANCE.SetWindowLongPtrW(hwnd, GWLP_WNDPROC, wndProcCallback);
        wndProcHooked = (originalWndProc != null);
    }

    private static void readComposition(WinDef.HWND hwnd) {
        Imm32 imm32 = Imm32.INSTANCE;
        WinNT.HANDLE himc = imm32.ImmGetContext(hwnd);
        if (himc == null) {
            return;
        }
        try {
            // The first call, with a null buffer, returns the size in bytes; UTF-16 uses two bytes
            // per char, so 6 bytes gives a 3-char buffer.
            int len = imm32.ImmGetCompositionStringW(himc, GCS_COMPSTR, null, 0);
            if (len > 0) {
                char[] buf = new char[len / 2];
                imm32.ImmGetCompositionStringW(himc, GCS_COMPSTR, buf, len);
                preeditText = new String(buf);
            } else {
                preeditText = "";
            }
            // The cursor position comes back as the call's result, in characters, and is clamped
            // into 0..length. A cursor of 5 in a 3-char preedit becomes 3, and a negative value
            // becomes 0.
            int cursor = imm32.ImmGetCompositionStringW(himc, GCS_CURSORPOS, null, 0);
            preeditCursor = Math.max(0, Math.min(cursor, preeditText.length()));
        } finally {
            imm32.ImmReleaseContext(hwnd, himc);
        }
    }

    private static void readCandidates(WinDef.HWND hwnd) {
        Imm32 imm32 = Imm32.INSTANCE;
        WinNT.HANDLE himc = imm32.ImmGetContext(hwnd);
        if (himc == null) {
            return;
        }
        try {
            // The result is a CANDIDATELIST: a 24-byte header of six 32-bit fields (size, style,
            // count, selection, page start, page size) followed by one byte offset per candidate.
            // A size of 24 or less holds no offsets, so the list is emptied.
            int dwSize = imm32.ImmGetCandidateListW(himc, 0, null, 0);
            if (dwSize <= 24) {
                candidateList = new String[0];
                return;
            }
            Memory mem = new Memory(dwSize);
            imm32.ImmGetCandidateListW(himc, 0, mem, dwSize);
            int dwCount = mem.getInt(8L);
            int dwSelection = mem.getInt(12L);
            int dwPageStart = mem.getInt(16L);
            int dwPageSize = Math.max(1, mem.getInt(20L));
            // Only the current page is kept. Count 20 with page start 9 and page size 9 gives 9
            // visible items, and count 12 on the same page gives 3.
            int visible = Math.min(dwPageSize, Math.max(0, dwCount - dwPageStart));

            String[] items = new String[visible];
            for (int i = 0; i < visible; i++) {
                // Each offset is measured from the start of the structure and must land past the
                // header and inside the buffer; otherwise the slot becomes an empty string.
                int offset = mem.getInt(24 + (dwPageStart + i) * 4);
                items[i] = offset >= 24 && offset < dwSize ? mem.getWideString(offset) : "";
            }
            candidateList = items;
            // Selection is made relative to the page, so selection 12 on a page starting at 9
            // becomes index 3, and a selection before the page is clamped to 0.
            candidateSelection = Math.max(0, dwSelection - dwPageStart);
        } finally {
            imm32.ImmReleaseContext(hwnd, himc);
        }
    }

    /**
     * Runs from the hook when the IME reports a conversion-mode change, so the English flag also
     * follows switches made outside applyImeState. The mode counts as English whenever
     * IME_CMODE_NATIVE is clear.
     */
    private static void syncConversionIndicator(WinDef.HWND hwnd) {
        Imm32 imm32 = Imm32.INSTANCE;
        WinNT.HANDLE himc = imm32.ImmGetContext(hwnd);
        if (himc == null) {
            return;
        }
        try {
            IntByReference convRef = new IntByReference();
            if (imm32.ImmGetConversionStatus(himc, convRef, new IntByReference())) {
                boolean english = (convRef.getValue() & IME_CMODE_NATIVE) == 0;
                if (lastEnglishMode != english) {
                    lastEnglishMode = english;
                    stateChangeTimeMs = System.currentTimeMillis();
                }
            }
        } finally {
            imm32.ImmReleaseContext(hwnd, himc);
        }
    }

    /**
     * Resets everything the in-game renderer draws. It is called from applyImeState on close or
     * when the setting is off, and from the hook at the end of a composition.
     */
    private static void clearCompositionState() {
        preeditText = "";
        preeditCursor = 0;
        candidateList = new String[0];
        candidateSelection = 0;
    }

    /**
     * Read-only view handed to callers of snapshot; stateChangeTimeMs lets them measure how long
     * ago the English flag last changed.
     */
    public static final class IngameImeSnapshot {
        public final String preedit;
        public final int cursorPos;
        public final String[] candidates;
        public final int selectedIndex;
        public final boolean englishMode;
        public final long stateChangeTimeMs;

        public IngameImeSnapshot(String preedit, int cursorPos, String[] candidates, int selectedIndex,
                boolean englishMode, long stateChangeTimeMs) {
            this.preedit = preedit;
            this.cursorPos = cursorPos;
            this.candidates = candidates;
            this.selectedIndex = selectedIndex;
            this.englishMode = englishMode;
            this.stateChangeTimeMs = stateChangeTimeMs;
        }
    }

    /**
     * A daemon thread, started by the first request, that applies conversion-mode changes off the
     * caller's thread. Pending values form a single slot, so requests arriving faster than it runs
     * collapse into the latest one.
     */
    private static final class SetConversionStateWorker implements Runnable {
        private final AtomicBoolean started = new AtomicBoolean(false);
        private volatile WinDef.HWND pendingHwnd;
        private volatile boolean pendingEnglish;
        private volatile boolean hasPending;

        void request(WinDef.HWND hwnd, boolean englishMode) {
            // compareAndSet starts the thread exactly once, even when requests race.
            if (started.compareAndSet(false, true)) {
                Thread t = new Thread(this, "HRFixes-IME-Conversion");
                t.setDaemon(true);
                t.start();
            }
            synchronized (this) {
                pendingHwnd = hwnd;
                pendingEnglish = englishMode;
                hasPending = true;
                notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                WinDef.HWND hwnd;
                boolean english;
                synchronized (this) {
                    // The loop rechecks the flag to survive spurious wakeups, and interrupts are
                    // ignored, so the thread keeps running for the life of the process.
                    while (!hasPending) {
                        try {
                            wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                    hwnd = pendingHwnd;
                    english = pendingEnglish;
                    hasPending = false;
                }
                // Waits until 60 ms after the context was last re-associated. With 20 ms elapsed
                // it sleeps 40 ms, and at 60 ms or more it proceeds immediately.
                long elapsed = System.currentTimeMillis() - lastImOnTimestampMs;
                if (elapsed < 60L) {
                    try {
                        Thread.sleep(60L - elapsed);
                    } catch (InterruptedException ignored) {
                    }
                }
                applyConversionStatus(hwnd, english);
            }
        }

        /**
         * Opens the IME if it is closed, then rewrites only the needed conversion bits; any native
         * error is swallowed here.
         */
        private static void applyConversionStatus(WinDef.HWND hwnd, boolean englishMode) {
            if (hwnd == null || disabled) {
                return;
            }
            try {
                Imm32 imm32 = Imm32.INSTANCE;
                WinNT.HANDLE himc = imm32.ImmGetContext(hwnd);
                if (himc == null) {
                    return;
                }
                try {
                    if (!imm32.ImmGetOpenStatus(himc)) {
                        imm32.ImmSetOpenStatus(himc, true);
                    }
                    IntByReference convRef = new IntByReference();
                    IntByReference sentRef = new IntByReference();
                    if (!imm32.ImmGetConversionStatus(himc, convRef, sentRef)) {
                        return;
                    }
                    int current = convRef.getValue();
                    // English clears both NATIVE and FULLSHAPE, so 0x0009 becomes 0x0000. Native
                    // mode only sets NATIVE, so 0x0008 becomes 0x0009 and full-shape stays as it
                    // was. The sentence mode is passed back unchanged, and nothing is written when
                    // the value already matches.
                    int desired = englishMode ? (current & ~IME_CMODE_NATIVE & ~IME_CMODE_FULLSHAPE) : (current | IME_CMODE_NATIVE);
                    if (desired != current) {
                        imm32.ImmSetConversionStatus(himc, desired, sentRef.getValue());
                    }
                } finally {
                    imm32.ImmReleaseContext(hwnd, himc);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * JNA lays out fields in getFieldOrder sequence, so the list must match the native
     * COMPOSITIONFORM layout of style, point, then rectangle.
     */
    public static class COMPOSITIONFORM extends Structure {
        public int dwStyle;
        public WinDef.POINT ptCurrentPos = new WinDef.POINT();
        public WinDef.RECT rcArea = new WinDef.RECT();

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwStyle", "ptCurrentPos", "rcArea");
        }
    }

    /**
     * The same rule applies to CANDIDATEFORM, whose index field comes first; index 0 targets the
     * first candidate window.
     */
    public static class CANDIDATEFORM extends Structure {
        public int dwIndex;
        public int dwStyle;
        public WinDef.POINT ptCurrentPos = new WinDef.POINT();
        public WinDef.RECT rcArea = new WinDef.RECT();

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("dwIndex", "dwStyle", "ptCurrentPos", "rcArea");
        }
    }

    /**
     * Mirrors the wide-character LOGFONT, whose face name is a fixed 32-char array. Field types
     * and order must match exactly for ImmGetCompositionFontW to fill it correctly.
     */
    public static class LOGFONTW extends Structure {
        public int lfHeight;
        public int lfWidth;
        public int lfEscapement;
        public int lfOrientation;
        public int lfWeight;
        public byte lfItalic;
        public byte lfUnderline;
        public byte lfStrikeOut;
        public byte lfCharSet;
        public byte lfOutPrecision;
        public byte lfClipPrecision;
        public byte lfQuality;
        public byte lfPitchAndFamily;
        public char[] lfFaceName = new char[32];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("lfHeight", "lfWidth", "lfEscapement", "lfOrientation", "lfWeight",
                "lfItalic", "lfUnderline", "lfStrikeOut", "lfCharSet", "lfOutPrecision",
                "lfClipPrecision", "lfQuality", "lfPitchAndFamily", "lfFaceName");
        }
    }

    /**
     * Loaded on first use of INSTANCE; a load failure surfaces as an error in whichever caller
     * touches it first, and applyImeState turns that into the disabled flag.
     */
    public interface Imm32 extends StdCallLibrary {
        Imm32 INSTANCE = Native.load("imm32", Imm32.class, W32APIOptions.DEFAULT_OPTIONS);

        WinNT.HANDLE ImmGetContext(WinDef.HWND hWnd);

        boolean ImmReleaseContext(WinDef.HWND hWnd, WinNT.HANDLE himc);

        boolean ImmAssociateContextEx(WinDef.HWND hWnd, WinNT.HANDLE himc, int dwFlags);

        boolean ImmNotifyIME(WinNT.HANDLE himc, int dwAction, int dwIndex, int dwValue);

        boolean ImmGetOpenStatus(WinNT.HANDLE himc);

        boolean ImmSetOpenStatus(WinNT.HANDLE himc, boolean open);

        boolean ImmGetConversionStatus(WinNT.HANDLE himc, IntByReference conversion, IntByReference sentence);

        boolean ImmSetConversionStatus(WinNT.HANDLE himc, int conversion, int sentence);

        boolean ImmSetCompositionWindow(WinNT.HANDLE himc, COMPOSITIONFORM cf);

        boolean ImmSetCandidateWindow(WinNT.HANDLE himc, CANDIDATEFORM cf);

        boolean ImmGetCompositionFontW(WinNT.HANDLE himc, LOGFONTW logfont);

        boolean ImmSetCompositionFontW(WinNT.HANDLE himc, LOGFONTW logfont);

        int ImmGetCompositionStringW(WinNT.HANDLE himc, int dwIndex, char[] lpBuf, int dwBufLen);

        int ImmGetCandidateListW(WinNT.HANDLE himc, int dwIndex, Pointer lpCandList, int dwBufLen);
    }

    public interface User32Ext extends StdCallLibrary {
        User32Ext INSTANCE = Native.load("user32", User32Ext.class, W32APIOptions.DEFAULT_OPTIONS);

        /**
         * Two overloads let either the Java callback or a raw procedure pointer be installed.
         */
        Pointer SetWindowLongPtrW(WinDef.HWND hWnd, int nIndex, WindowProcCallback wndProc);

        Pointer SetWindowLongPtrW(WinDef.HWND hWnd, int nIndex, Pointer wndProc);

        WinDef.LRESULT CallWindowProcW(Pointer wndProc, WinDef.HWND hWnd, int msg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);
    }

    /**
     * Stdcall signature of a window procedure; its return value is what Windows receives as the
     * message result.
     */
    public interface WindowProcCallback extends StdCallLibrary.StdCallCallback {
        WinDef.LRESULT callback(WinDef.HWND hWnd, int uMsg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);
    }
}
