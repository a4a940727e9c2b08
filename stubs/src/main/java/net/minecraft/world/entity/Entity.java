// Stand-in for Minecraft 1.20.1's Entity as Forge patches it: a capability provider.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity implements ICapabilityProvider {
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();

    /** Stands in for Forge's AttachCapabilitiesEvent: attaches an instance this entity then provides. */
    public <T> void addCapability(Capability<T> capability, T instance) {
        capabilities.put(capability, instance);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        T instance = (T) capabilities.get(cap);
        return instance == null ? LazyOptional.empty() : LazyOptional.of(() -> instance);
    }
}
