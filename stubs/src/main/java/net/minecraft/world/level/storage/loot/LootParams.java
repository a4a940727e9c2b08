// Stand-in for Minecraft 1.20.1's LootParams (SRG names as this mod calls them).
package net.minecraft.world.level.storage.loot;

import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final Map<LootContextParam<?>, Object> params;

    public LootParams(Map<LootContextParam<?>, Object> params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    public <T> T m_287156_(LootContextParam<T> param) {
        // Only a missing key throws; Minecraft's throws on a null value too.
        if (!params.containsKey(param)) {
            throw new NoSuchElementException(param.toString());
        }
        return (T) params.get(param);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_287267_(LootContextParam<T> param) {
        return (T) params.get(param);
    }
}
