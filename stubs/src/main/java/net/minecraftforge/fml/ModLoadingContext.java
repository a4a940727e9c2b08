// Stand-in for FML's ModLoadingContext: keeps the extension points the mod being constructed registers.
package net.minecraftforge.fml;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ModLoadingContext {
    /**
     * One context shared by all threads, set through setActive; Forge's is per thread.
     */
    private static volatile ModLoadingContext active = new ModLoadingContext();
    private final Map<Class<?>, Supplier<?>> extensionPoints = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Called by the host before it constructs the mod. */
    public static void setActive(ModLoadingContext context) {
        active = context;
    }

    public static ModLoadingContext get() {
        return active;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public Map<Class<?>, Supplier<?>> getExtensionPoints() {
        return Map.copyOf(extensionPoints);
    }
}
