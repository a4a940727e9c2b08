package jalnotra.performance;

public final class ChatLineHeightGuard {
    private ChatLineHeightGuard() {
    }

    // Replaces non-finite spacing or spacing that would produce a line height below one pixel.
    public static Object sanitizeLineSpacing(Object value) {
        // Example: spacing -0.9 gives (0.1) * 9 = 0.9, which truncates to 0, so it is replaced
        // with 0.0.
        if (value instanceof Double spacing && (!Double.isFinite(spacing) || (int) ((spacing + 1.0) * 9.0) < 1)) {
            return 0.0;
        }
        return value;
    }
}
