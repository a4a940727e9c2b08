// Stand-in for FML's FMLPaths: the config folder comes from the setting host.configDir (config/ by default).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of(System.getProperty("host.configDir", "config")).toAbsolutePath();
    }
}
