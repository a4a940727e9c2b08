// Stand-in for FML's LoadingModList: the installed mods come from the setting host.mods ("id=version,...").
package net.minecraftforge.fml.loading;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

public class LoadingModList {
    private final List<ModInfo> mods = new ArrayList<>();

    public static LoadingModList get() {
        // Rebuilt each call from host.mods; Forge's is one instance built during loading.
        LoadingModList list = new LoadingModList();
        for (String entry : System.getProperty("host.mods", "").split(",")) {
            String[] idAndVersion = entry.trim().split("=", 2);
            if (!idAndVersion[0].isEmpty()) {
                list.mods.add(new ModInfo(idAndVersion[0], idAndVersion.length > 1 ? idAndVersion[1] : "0"));
            }
        }
        return list;
    }

    public List<ModInfo> getMods() {
        return mods;
    }
}
