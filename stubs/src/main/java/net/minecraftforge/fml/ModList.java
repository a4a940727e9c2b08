// Stand-in for FML's ModList: answers from LoadingModList.
package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.LoadingModList;

public class ModList {
    public static ModList get() {
        // A new ModList each call; Forge's get returns one shared instance.
        return new ModList();
    }

    public boolean isLoaded(String modId) {
        return LoadingModList.get().getMods().stream().anyMatch(mod -> mod.getModId().equals(modId));
    }
}
