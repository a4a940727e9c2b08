// Stand-in for ModLauncher's start: a java agent that bootstraps the real Mixin library and passes the game's classes
// (those of this stubs jar) through Mixin's transformer, as ModLauncher does for a Forge game.
package cpw.mods.modlauncher;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Agent {
    private Agent() {
    }

    /** Agent arguments, when given, name the mixin configs (comma-separated) instead of the jar manifests' MixinConfigs. */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        URL game = Agent.class.getProtectionDomain().getCodeSource().getLocation();
        if (Boolean.getBoolean("host.windows")) {
            windowsMode(Path.of(game.toURI()).getParent());
        }
        MixinBootstrap.init();
        for (String config : configs(args)) {
            Mixins.addConfiguration(config);
        }
        MixinEnvironment.getDefaultEnvironment()
                .setSide(FMLEnvironment.dist == Dist.CLIENT ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((MixinHostService) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Redefinitions and classes from any other jar pass through unchanged, whereas
                // under ModLauncher every class its transforming loader defines goes through the
                // transformer.
                if (redefined != null || domain == null || domain.getCodeSource() == null
                        || !game.equals(domain.getCodeSource().getLocation())) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable failure) {
                    // The JVM would swallow it and load the class unpatched.
                    failure.printStackTrace();
                    // A failed mixin thus leaves the class unpatched and the run goes on, whereas
                    // under ModLauncher the error stops the class from loading.
                    return null;
                }
            }
        });
    }

    private static List<String> configs(String args) throws Exception {
        List<String> configs = new ArrayList<>();
        if (args != null && !args.isBlank()) {
            configs.addAll(List.of(args.split(",")));
            return configs;
        }
        Enumeration<URL> manifests = ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            try (InputStream in = manifests.nextElement().openStream()) {
                String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                for (String config : names == null ? new String[0] : names.split(",")) {
                    configs.add(config.trim());
                }
            }
        }
        return configs;
    }

    /**
     * Windows mode for the Windows stand-ins in native/ beside this jar: JNA, LWJGL (GLFW's Win32 access) and the JDK's
     * process support are initialised on the real OS first, then os.name reads "Windows 10".
     */
    private static void windowsMode(Path stubs) throws Exception {
        System.getProperties().putIfAbsent("jna.library.path", stubs.resolve("native").toString());
        System.getProperties().putIfAbsent("org.lwjgl.glfw.libname", stubs.resolve("native/libglfw-win32.so").toString());
        System.getProperties().putIfAbsent("org.lwjgl.system.SharedLibraryExtractPath", stubs.resolve("lwjgl").toString());
        Class.forName("com.sun.jna.NativeLibrary");
        Class.forName("org.lwjgl.glfw.GLFWNativeWin32$Functions");
        new ProcessBuilder("true").start().waitFor();
        System.setProperty("os.name", "Windows 10");
    }
}
