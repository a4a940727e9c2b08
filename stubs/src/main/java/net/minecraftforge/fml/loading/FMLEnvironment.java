// Stand-in for FML's FMLEnvironment: the dist comes from the setting host.dist (client by default).
package net.minecraftforge.fml.loading;

import java.util.Locale;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.valueOf(System.getProperty("host.dist", "client").toUpperCase(Locale.ROOT));
}
