/*
 * Checks how the mod starts. One test launches the modlauncher Launcher in two child JVMs, first
 * as a client given host mod versions and then as a dedicated server, and reads their console
 * output. In that output it checks for the load line, one APPLY or SKIP decision per mixin, the
 * registered key mappings, and which classes the server loaded. The other test starts the mod
 * inside this JVM through TestGame and checks the config screen extension point and the key
 * registration. start() builds each child command from this JVM's java binary, the modlauncher jar
 * and the test class path.
 */
package jalnotra.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import cpw.mods.modlauncher.Agent;

import jalnotra.performance.ime.ImeClientTracker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraftforge.client.ConfigScreenHandler.ConfigScreenFactory;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartTest {
    private static final String LOADED = "[HR Fixes]: JalnoTra Fixes (HR Fixes) loaded;";
    /**
     * Mixins that must be logged as APPLY for the client run with the host mods given below; every
     * other key of HRFixesMixinPluginTest.TARGETS must be logged as SKIP.
     */
    private static final Set<String> APPLIED = Set.of("ApotheosisJeiMixin", "SocketingJeiLayoutMixin",
            "ChatLineHeightGuardMixin", "IllageAndSpillageAttributesGuardMixin", "ImeMinecraftMixin",
            "ImeEditBoxMixin", "ImeAbstractWidgetMixin", "ImeChatScreenMixin");

    @TempDir
    Path dir;

    @Test
    void startsAsTheReadmeSaysOnClientAndDedicatedServer() throws Exception {
        // Each -D option becomes a system property of the child JVM; host.mods lists mod
        // id=version pairs for this run.
        String client = start("-Dhost.mods=apotheosis=7.4.8,jei=15.57.0.207,illageandspillage=1.2.8");
        assertTrue(client.contains(LOADED), client);
        Map<String, String> decisions = new TreeMap<>();
        // Captures the decision word and the mixin name from lines such as "[HR Fixes]: APPLY
        // ImeMinecraftMixin -> ".
        Matcher decision = Pattern.compile("\\[HR Fixes]: (APPLY|SKIP) (\\w+) -> ").matcher(client);
        while (decision.find()) {
            // put returns the earlier value, so a mixin that is decided twice fails, with its name
            // as the message.
            assertNull(decisions.put(decision.group(2), decision.group(1)), decision.group(2));
        }
        Map<String, String> expected = new TreeMap<>();
        // Both sides are TreeMaps, so a failing assertEquals prints the mixins in sorted order;
        // equality itself ignores order.
        HRFixesMixinPluginTest.TARGETS.keySet()
                .forEach(mixin -> expected.put(mixin, APPLIED.contains(mixin) ? "APPLY" : "SKIP"));
        assertEquals(expected, decisions);
        assertTrue(client.contains("Mod jalnotra_performance_compat: 1 key mapping(s) registered "
                + "[key.hrfixes.unlock_ime], extension points []"), client);

        // -verbose:class makes the child print every class it loads with its source, so the output
        // shows PerformanceCompat was loaded and no class from the ime package was.
        String server = start("-Dhost.dist=dedicated_server", "-verbose:class");
        assertTrue(server.contains(LOADED), server);
        assertTrue(server.contains("jalnotra.performance.PerformanceCompat source:"), server);
        // The trailing dot limits the check to classes of the ime package and its subpackages.
        assertFalse(server.contains("jalnotra.performance.ime."), server);
    }

    @Test
    void inGameStartRegistersUnlockKeyAndClothConfigScreen() throws Exception {
        // startMod launches only once per JVM, so this test shares the started mod with any other
        // test that calls it.
        TestGame.startMod();
        Map<Class<?>, Supplier<?>> points = ModLoadingContext.get().getExtensionPoints();
        // The only extension point registered must be the config screen factory.
        assertEquals(Set.of(ConfigScreenFactory.class), points.keySet());
        ChatScreen parent = new ChatScreen("");
        // The factory's screen function gets the client and a parent screen; the result must be a
        // ClothConfigScreen that keeps that exact parent.
        ClothConfigScreen screen = (ClothConfigScreen) ((ConfigScreenFactory) points.get(ConfigScreenFactory.class).get())
                .screenFunction().apply(TestGame.minecraft(), parent);
        assertSame(parent, screen.parent);
        // Category names are translation keys; stripping the shared prefix leaves the category ids
        // in the order the screen lists them.
        assertEquals(List.of("basicSettings", "advanceSettings", "windowsCompatibilitySettings"),
                screen.categories.stream()
                        .map(category -> category.name.getString().replace("text.autoconfig.hrfixes_ime.option.", ""))
                        .toList());
        // Posting a fresh event on the mod bus runs the mod's key-mapping listener; the unlock key
        // must be the only mapping added.
        RegisterKeyMappingsEvent event = new RegisterKeyMappingsEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        assertEquals(List.of(ImeClientTracker.UNLOCK_IME_KEY), event.getKeyMappings());
    }

    /** Runs the README's start in a JVM of its own and returns what it printed. */
    private String start(String... options) throws Exception {
        // The child gets the java binary of the current java.home, the jar holding Agent as a Java
        // agent, and the temp dir as host.configDir; the extra options follow these JVM flags and
        // go before -cp.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + Path.of(Agent.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                "-Dhost.configDir=" + dir));
        command.addAll(List.of(options));
        // The class path is read from surefire.test.class.path, which Maven Surefire sets while
        // the tests run; Launcher is the main class.
        command.addAll(List.of("-cp", System.getProperty("surefire.test.class.path"), "cpw.mods.modlauncher.Launcher"));
        Path output = dir.resolve("output.txt");
        // stderr is merged into stdout and both go to one file, so the child never blocks on a
        // full pipe. Each start overwrites that file, after the previous run's output has already
        // been read.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        // waitFor returns false on timeout; the child is killed before failing so it does not
        // outlive the test.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("the mod start did not end within 60 s");
        }
        // When the exit code is not 0, the whole output becomes the failure message.
        assertEquals(0, process.exitValue(), Files.readString(output));
        return Files.readString(output);
    }
}
