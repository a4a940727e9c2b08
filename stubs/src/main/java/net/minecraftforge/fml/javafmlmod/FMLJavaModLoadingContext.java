// Stand-in for FML's FMLJavaModLoadingContext: the mod event bus of the mod being constructed.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    /**
     * Null until setActive; Forge's get reads the current ModLoadingContext instead.
     */
    private static volatile FMLJavaModLoadingContext active;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** Called by the host before it constructs the mod. */
    public static void setActive(FMLJavaModLoadingContext context) {
        active = context;
    }

    public static FMLJavaModLoadingContext get() {
        return active;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
