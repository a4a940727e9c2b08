// Stand-in for Minecraft 1.20.1's DefaultAttributes (SRG names as this mod calls them).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultAttributes {
    private static final Logger LOGGER = LogManager.getLogger("DefaultAttributes");

    /** The warning for an entity type registered without attributes. */
    public static void m_22299_(ResourceLocation id) {
        LOGGER.warn("Entity {} has no attributes", id);
    }
}
