/*
 * Mod entry point, constructed by the loader. It gets the mod event bus, passes it to
 * ImeClientTracker.initClient on the client only, and logs one startup line.
 */
package jalnotra.performance;

import jalnotra.performance.ime.ImeClientTracker;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(PerformanceCompat.MODID)
public final class PerformanceCompat {
    private static final Logger LOG = LogManager.getLogger("HR Fixes");

    public PerformanceCompat() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The nested lambda means initClient is reached only on the client dist, so
        // ImeClientTracker is not touched on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ImeClientTracker.initClient(modBus));

        LOG.info("JalnoTra Fixes (HR Fixes) loaded; APPLY/SKIP reports preparation gates, MERGED reports mixin application");
    }

    public static final String MODID = "jalnotra_performance_compat";
}
