/*
 * Draws the input-method overlay near an anchor point given by the caller, using a snapshot from
 * WindowsImm32Bridge taken on each call. When Ingame IME is enabled and the snapshot has preedit
 * text or candidates, it draws a panel with the preedit and numbered candidates, the selected one
 * in a different color. Otherwise a small mode badge appears for BADGE_DURATION_MS after the last
 * state change. Positions are clamped toward the GUI edges with a 4-unit margin.
 */
package jalnotra.performance.ime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * 负责在游戏 HUD 上显示 IME 状态以及候选窗口的渲染器。
 *
 * <p>启用 Ingame IME 且有预编辑文本或候选词时绘制候选列表与预编辑文本，
 * 否则在输入法状态变化后短暂展示模式徽章。
 * 渲染数据来自 {@link WindowsImm32Bridge#snapshot()}。</p>
 */
public final class ImeOverlayRenderer {
    /** 模式徽章的显示时长（毫秒）。 */
    private static final long BADGE_DURATION_MS = 1400L;

    /**
     * Holds static methods only; the private constructor prevents instances.
     */
    private ImeOverlayRenderer() {
    }

    /**
     * 渲染覆盖层。
     *
     * @param graphics 当前 HUD 的绘制上下文。
     * @param screenX 渲染锚点 X。
     * @param screenY 渲染锚点 Y。
     * @param fontHeight 行高，用于推算偏移。
     * @param config IME 配置。
     * @param imeEnabled 是否允许绘制。
     */
    public static void render(GuiGraphics graphics, int screenX, int screenY, int fontHeight,
            ImeConfig config, boolean imeEnabled) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn when the caller reports the IME as disabled or when the client or its
        // font is unavailable.
        if (minecraft == null || minecraft.f_91062_ == null || !imeEnabled) {
            return;
        }

        Font font = minecraft.f_91062_;
        WindowsImm32Bridge.IngameImeSnapshot snapshot = WindowsImm32Bridge.snapshot();
        int guiWidth = graphics.m_280168_() != null ? minecraft.m_91268_().m_85445_() : 854;
        int guiHeight = minecraft.m_91268_().m_85447_();
        // Example: guiWidth 320 and screenX 300 give x = 180, leaving 140 units to the right. y
        // sits one line below the anchor, so screenY 100 with fontHeight 9 gives 112, capped at
        // guiHeight - 28.
        int x = Math.max(4, Math.min(screenX, Math.max(4, guiWidth - 140)));
        int y = Math.max(4, Math.min(screenY + Math.max(10, fontHeight) + 2, Math.max(4, guiHeight - 28)));

        if (config.windowsCompatibilitySettings.enableIngameIME
            && (!snapshot.preedit.isEmpty() || snapshot.candidates.length > 0)) {
            int panelWidth = Math.max(80, font.m_92895_(snapshot.preedit) + 12);
            for (int i = 0; i < snapshot.candidates.length; i++) {
                String candidate = (i + 1) + ". " + snapshot.candidates[i];
                panelWidth = Math.max(panelWidth, font.m_92895_(candidate) + 12);
            }
            int lineHeight = 12;
            // Example: a preedit plus 5 candidates gives 12 + 60 + 6 = 78; the 6 covers 3 units of
            // padding above and below.
            int panelHeight = (snapshot.preedit.isEmpty() ? 0 : lineHeight) + snapshot.candidates.length * lineHeight + 6;
            int panelX = x;
            int panelY = y;
            if (panelX + panelWidth > guiWidth - 4) {
                panelX = Math.max(4, guiWidth - panelWidth - 4);
            }
            // A panel that would run past the bottom is moved above the anchor instead of being
            // clamped.
            if (panelY + panelHeight > guiHeight - 4) {
                panelY = Math.max(4, screenY - panelHeight - 4);
            }

            graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xD814141C);
            int textY = panelY + 3;
            if (!snapshot.preedit.isEmpty()) {
                graphics.m_280056_(font, snapshot.preedit, panelX + 5, textY, 0xFFE6C875, true);
                textY += lineHeight;
            }
            for (int i = 0; i < snapshot.candidates.length; i++) {
                // selectedIndex is compared row by row, so a value outside the candidate range
                // highlights nothing.
                int color = i == snapshot.selectedIndex ? 0xFF7CF5FF : 0xFFE8E8F0;
                String line = (i + 1) + ". " + snapshot.candidates[i];
                graphics.m_280056_(font, line, panelX + 5, textY, color, false);
                textY += lineHeight;
            }
            // Returning here keeps the badge hidden while the panel is shown.
            return;
        }

        long elapsed = System.currentTimeMillis() - snapshot.stateChangeTimeMs;
        // A negative elapsed time, as when the system clock moves back, hides the badge instead of
        // showing it.
        if (elapsed >= 0L && elapsed < BADGE_DURATION_MS) {
            String text = snapshot.englishMode ? "EN" : "中";
            int color = snapshot.englishMode ? 0xFF9CD3FF : 0xFFFFD875;
            int badgeWidth = font.m_92895_(text) + 8;
            int badgeX = Math.max(4, Math.min(screenX + 2, guiWidth - badgeWidth - 4));
            int badgeY = Math.max(4, screenY - 14);
            graphics.m_280509_(badgeX, badgeY, badgeX + badgeWidth, badgeY + 12, 0xC814141C);
            graphics.m_280056_(font, text, badgeX + 4, badgeY + 2, color, false);
        }
    }
}
