/*
 * Holds the single Minecraft client of the test JVM, created lazily with a fixed window handle and
 * size. It also starts the mod through the modlauncher Launcher at most once. Both methods
 * synchronize on the class, so concurrent tests share one instance. started is set before launch,
 * so a launch that throws is not retried.
 */
package jalnotra.performance;

import com.mojang.blaze3d.platform.Window;

import cpw.mods.modlauncher.Launcher;

import net.minecraft.client.Minecraft;

/** The game of the test JVM: one client with its window, and the mod started once as the host starts it. */
final class TestGame {
    static final long WINDOW = 0x5000L;
    private static Minecraft minecraft;
    private static boolean started;

    private TestGame() {
    }

    static synchronized Minecraft minecraft() {
        if (minecraft == null) {
            minecraft = new Minecraft(new Window(WINDOW, 1708, 960));
        }
        return minecraft;
    }

    static synchronized void startMod() throws Exception {
        if (!started) {
            started = true;
            Launcher.launch();
        }
    }
}
