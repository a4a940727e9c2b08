// Stand-in for Forge 1.20.1's ICapabilityProvider.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/**
 * Only the sideless lookup here; Forge's also takes a Direction side.
 */
public interface ICapabilityProvider {
    <T> LazyOptional<T> getCapability(Capability<T> cap);
}
