// Stand-in for FML's ModInfo: one installed mod and its version.
package net.minecraftforge.fml.loading.moddiscovery;

public class ModInfo {
    private final String modId;
    private final String version;

    public ModInfo(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    /**
     * Gives a String here; Forge's ModInfo returns an ArtifactVersion.
     */
    public String getVersion() {
        return version;
    }
}
