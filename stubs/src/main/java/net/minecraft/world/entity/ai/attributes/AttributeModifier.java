// Stand-in for Minecraft 1.20.1's AttributeModifier.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    private final String name;
    private final double amount;

    /**
     * Takes no UUID or operation, unlike Minecraft's constructors.
     */
    public AttributeModifier(String name, double amount) {
        this.name = name;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return name + " " + amount;
    }
}
