// Stand-in for Minecraft 1.20.1's OptionInstance (SRG names as this mod calls them).
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        value = initial;
    }

    public T m_231551_() {
        return value;
    }

    /**
     * No validation or change callback here.
     */
    public void m_231514_(T value) {
        this.value = value;
    }
}
