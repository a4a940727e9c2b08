// Stand-in for Minecraft 1.20.1's DefaultedRegistry (SRG names as this mod calls them).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends Registry<T> {
    private final ResourceLocation defaultId;

    public DefaultedRegistry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    /** Unknown ids answer the value registered under the default id. */
    @Override
    public T m_7745_(ResourceLocation id) {
        T value = super.m_7745_(id);
        return value != null ? value : super.m_7745_(defaultId);
    }
}
