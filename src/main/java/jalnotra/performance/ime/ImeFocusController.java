/*
 * Decides from the latest screen and focus conditions whether the IME should be active and whether
 * it should be in English mode, and pushes the result to a StateSink. update() stores every input
 * in fields and computes both flags with the static rules shouldEnableIme and
 * shouldUseEnglishMode. It calls the sink only when a flag differs from the last applied pair or a
 * forced apply is requested. The stored inputs let toggleUnlockOverride re-run update with the
 * same conditions after flipping the per-screen unlock. Every instance method except the
 * constructor is synchronized on the controller.
 */
package jalnotra.performance.ime;

import java.util.Objects;

/**
 * 负责根据屏幕焦点/输入框等条件控制是否激活输入法、是否切换到英文模式。
 *
 * <p>该类将窗口激活、是否有屏幕、全屏输入屏、输入框焦点、解锁覆盖、
 * 白/黑名单以及命令模式等条件聚合，通过 {@link #update} 一次性决定 IME
 * 的启用状态与英文模式。</p>
 */
public final class ImeFocusController {
    /** 底层状态监听，实际执行 IME 启用与模式切换。 */
    private final StateSink stateSink;

    private boolean windowActive = true;
    private boolean hasScreen = false;
    private boolean fullscreenTextScreen = false;
    private boolean focusedTextWidget = false;
    private boolean commandMode = false;
    private boolean screenWhitelisted = false;
    private boolean screenBlacklisted = false;
    private boolean unlockOverride = false;
    /**
     * Null means nothing has been applied yet, which makes the first update() always reach the
     * sink.
     */
    private Boolean lastAppliedImEnabled = null;
    private Boolean lastAppliedEnglishMode = null;

    /**
     * @param stateSink IME 实际状态的执行接口，不可为空。
     */
    public ImeFocusController(StateSink stateSink) {
        this.stateSink = Objects.requireNonNull(stateSink, "stateSink");
    }

    /**
     * 综合所有条件后判断是否启用 IME。
     */
    public static boolean shouldEnableIme(boolean featureEnabled, boolean windowActive, boolean hasScreen,
                                          boolean screenWhitelisted, boolean screenBlacklisted,
                                          boolean fullscreenTextScreen, boolean focusedTextWidget,
                                          boolean unlockOverride, ImeConfig.EnglishStateImpl englishStateImpl,
                                          boolean conversionStatusEnabled, boolean commandMode,
                                          ImeConfig.PrimaryEnglishState primaryState) {
        // Hard vetoes come first: a disabled feature, an inactive window, no screen or a
        // blacklisted screen turns the IME off even when the unlock override is set.
        if (!featureEnabled || !windowActive || !hasScreen || screenBlacklisted) {
            return false;
        }
        // The unlock override skips both the screen-type check and the English-mode restriction
        // below.
        if (unlockOverride) {
            return true;
        }
        boolean ordinaryScreen = screenWhitelisted || fullscreenTextScreen || focusedTextWidget;
        if (!ordinaryScreen) {
            return false;
        }
        boolean requestEnglish = shouldUseEnglishMode(fullscreenTextScreen, screenWhitelisted, commandMode, primaryState);
        // English mode counts as unsupported when it is implemented by disabling the input method,
        // or when the conversion-status implementation is chosen but its API is turned off.
        // Example: CONVERSION_STATUS with the API off in command mode makes requestEnglish true,
        // so the IME is switched off.
        boolean unsupportedEnglishMode = englishStateImpl == ImeConfig.EnglishStateImpl.DISABLE_IM
                || (englishStateImpl == ImeConfig.EnglishStateImpl.CONVERSION_STATUS && !conversionStatusEnabled);
        if (requestEnglish && unsupportedEnglishMode) {
            return false;
        }
        return true;
    }

    /**
     * 决定当前是否应该切换到英文模式。
     */
    public static boolean shouldUseEnglishMode(boolean fullscreenTextScreen, boolean screenWhitelisted,
                                               boolean commandMode, ImeConfig.PrimaryEnglishState primaryState) {
        // Command mode always asks for English. With primary ENG, English is used except on
        // full-screen text screens and whitelisted screens; with CJK, English is used only in
        // command mode.
        if (commandMode) {
            return true;
        }
        if (primaryState == ImeConfig.PrimaryEnglishState.ENG && !fullscreenTextScreen && !screenWhitelisted) {
            return true;
        }
        return false;
    }

    /**
     * 根据最新条件刷新 IME 状态，只有在输入状态真正改变时才会调用 {@link StateSink#apply}。
     *
     * @param forceApply 是否强制执行一次，即便状态没有差异。
     */
    public synchronized void update(ImeConfig config, boolean windowActive, boolean hasScreen,
                                    boolean screenWhitelisted, boolean screenBlacklisted,
                                    boolean fullscreenTextScreen, boolean focusedTextWidget,
                                    boolean commandMode, boolean forceApply) {
        this.windowActive = windowActive;
        this.hasScreen = hasScreen;
        this.screenWhitelisted = screenWhitelisted;
        this.screenBlacklisted = screenBlacklisted;
        this.fullscreenTextScreen = fullscreenTextScreen;
        this.focusedTextWidget = focusedTextWidget;
        this.commandMode = commandMode;
        // Leaving all screens clears the unlock, so it never carries over to the next screen.
        if (!hasScreen) {
            unlockOverride = false;
        }
        boolean desiredImEnabled = shouldEnableIme(
            config.basicSettings.enabled,
            windowActive,
            hasScreen,
            screenWhitelisted,
            screenBlacklisted,
            fullscreenTextScreen,
            focusedTextWidget,
            unlockOverride,
            config.basicSettings.englishStateImpl,
            config.windowsCompatibilitySettings.enableConversionStatusApi,
            commandMode,
            config.basicSettings.primaryEnglishState);
        // While the unlock override is active English mode is never requested.
        boolean desiredEnglishMode = !unlockOverride
            && shouldUseEnglishMode(fullscreenTextScreen, screenWhitelisted, commandMode, config.basicSettings.primaryEnglishState);
        // The sink call is skipped only when both last values are non-null and equal to the new
        // ones. forceApply bypasses this check and is passed on to the sink.
        if (!forceApply
            && lastAppliedImEnabled != null
            && lastAppliedImEnabled == desiredImEnabled
            && lastAppliedEnglishMode != null
            && lastAppliedEnglishMode == desiredEnglishMode) {
            return;
        }
        lastAppliedImEnabled = desiredImEnabled;
        lastAppliedEnglishMode = desiredEnglishMode;
        stateSink.apply(desiredImEnabled, desiredEnglishMode, forceApply);
    }

    /**
     * 切换解锁状态（在当前屏幕上临时允许启用输入法），返回最新状态。
     */
    public synchronized boolean toggleUnlockOverride(ImeConfig config) {
        // Without a screen there is nothing to unlock, so the override is cleared and reported as
        // off.
        if (!hasScreen) {
            unlockOverride = false;
            return false;
        }
        unlockOverride = !unlockOverride;
        // Reuses the inputs stored by the last update() with forceApply true, so the sink is
        // called even when the resulting flags are unchanged.
        update(config, windowActive, hasScreen, screenWhitelisted, screenBlacklisted,
            fullscreenTextScreen, focusedTextWidget, commandMode, true);
        return unlockOverride;
    }

    /**
     * 解除解锁覆盖。
     */
    public synchronized void clearUnlockOverride() {
        // Does not call update(), so the sink keeps its previous state until the next update().
        unlockOverride = false;
    }

    /**
     * @return 当前是否处于解锁覆盖状态。
     */
    public synchronized boolean isUnlockOverrideActive() {
        return unlockOverride;
    }

    /**
     * @return 最近一次应用的 IME 启用状态。
     */
    public synchronized boolean isImeEnabled() {
        // Returns false before any update() has applied a state.
        return lastAppliedImEnabled != null && lastAppliedImEnabled;
    }

    /**
     * @return 最近一次应用的英文模式状态。
     */
    public synchronized boolean isEnglishMode() {
        return lastAppliedEnglishMode != null && lastAppliedEnglishMode;
    }

    @FunctionalInterface
    public interface StateSink {
        /**
         * 实际执行 IME 启用与英文模式切换。
         *
         * @param enableIme 是否启用 IME。
         * @param englishMode 是否进入英文模式。
         * @param force 是否要求强制应用，即使值未发生变化。
         */
        void apply(boolean enableIme, boolean englishMode, boolean force);
    }
}
