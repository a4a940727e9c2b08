// Stand-in for the launcher's and FML's part of starting a Forge game: finds the @Mod class for each mods.toml mod id on
// the class path, constructs it as FML does, posts RegisterKeyMappingsEvent on its mod bus, and leaves (no game session).
package cpw.mods.modlauncher;

import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Launcher {
    private static final Logger LOG = LogManager.getLogger("FML");
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"");

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        launch();
    }

    /** Returns the constructed mod instances. */
    public static List<Object> launch() throws Exception {
        List<Object> mods = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml");
        // Mods are constructed in class-path order, one after another, whereas FML sorts them by
        // their declared dependencies first.
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            if ("jar".equals(toml.getProtocol())) {
                try {
                    FileSystems.newFileSystem(toml.toURI(), Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                }
            }
            Path tomlPath = Path.of(toml.toURI());
            Matcher modId = MOD_ID.matcher(Files.readString(tomlPath));
            while (modId.find()) {
                mods.add(construct(modId.group(1), tomlPath.getParent().getParent()));
            }
        }
        return mods;
    }

    private static Object construct(String modId, Path root) throws Exception {
        String modClass = findModClass(modId, root);
        LOG.info("Constructing mod {} ({})", modId, modClass);
        EventBus modBus = new EventBus();
        ModLoadingContext.setActive(new ModLoadingContext());
        FMLJavaModLoadingContext.setActive(new FMLJavaModLoadingContext(modBus));
        Object mod = Class.forName(modClass).getConstructor().newInstance();
        RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
        modBus.post(keyMappings);
        LOG.info("Mod {}: {} key mapping(s) registered {}, extension points {}", modId, keyMappings.getKeyMappings().size(),
                keyMappings.getKeyMappings().stream().map(key -> key.getName()).toList(),
                ModLoadingContext.get().getExtensionPoints().keySet().stream().map(Class::getSimpleName).toList());
        return mod;
    }

    /** Reads the classes' annotations with ASM, so no other class of the mod (mixins above all) is loaded. */
    private static String findModClass(String modId, Path root) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file))
                        .accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if ("Lnet/minecraftforge/fml/common/Mod;".equals(annotation.desc) && modId.equals(annotation.values.get(1))) {
                        return node.name.replace('/', '.');
                    }
                }
            }
        }
        throw new ClassNotFoundException("no @Mod(\"" + modId + "\") class in " + root);
    }
}
