// Stand-in for Minecraft 1.20.1's Component (SRG names as this mod calls them).
package net.minecraft.network.chat;

public interface Component {
    /** No language is loaded, so the text is the key itself. */
    String getString();

    static Component m_237115_(String key) {
        return () -> key;
    }
}
