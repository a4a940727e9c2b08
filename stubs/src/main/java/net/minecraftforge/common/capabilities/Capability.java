// Stand-in for Forge 1.20.1's Capability.
package net.minecraftforge.common.capabilities;

/**
 * The constructor is public here; Forge hands out capabilities through CapabilityManager.
 */
public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
