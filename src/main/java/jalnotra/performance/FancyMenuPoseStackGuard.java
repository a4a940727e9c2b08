/*
 * Tracks how deeply one thread is nested inside render-level calls. Only one thread owns the
 * counter at a time, and shouldSkipPoseStackTracking is true only while that owner is at depth one
 * or more. enterRenderLevel lets a new thread take over at depth 1. exitRenderLevel counts down
 * only for the owner, and runInRenderLevel pairs the two in try/finally.
 */
package jalnotra.performance;

public final class FancyMenuPoseStackGuard {
    private static volatile Thread renderThread;
    private static volatile int renderLevelDepth;

    private FancyMenuPoseStackGuard() {
    }

    public static void enterRenderLevel() {
        Thread currentThread = Thread.currentThread();
        // When another thread enters, it takes ownership and the previous owner's depth is
        // discarded rather than added to.
        if (renderThread != currentThread) {
            renderThread = currentThread;
            renderLevelDepth = 1;
            return;
        }

        renderLevelDepth++;
    }

    public static void exitRenderLevel() {
        if (Thread.currentThread() != renderThread) {
            return;
        }

        // Clamping at zero means an exit with no matching enter cannot drive the depth negative.
        renderLevelDepth = Math.max(0, renderLevelDepth - 1);
    }

    public static void resetRenderLevel() {
        renderThread = Thread.currentThread();
        renderLevelDepth = 0;
    }

    public static boolean shouldSkipPoseStackTracking() {
        Thread currentThread = Thread.currentThread();
        return renderLevelDepth > 0 && currentThread == renderThread;
    }

    public static int currentDepth() {
        return Thread.currentThread() == renderThread ? renderLevelDepth : 0;
    }

    public static void runInRenderLevel(Runnable renderTask) {
        enterRenderLevel();
        try {
            renderTask.run();
        } finally {
            exitRenderLevel();
        }
    }
}
