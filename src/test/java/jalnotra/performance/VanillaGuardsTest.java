/*
 * Checks guards on vanilla code. Chat line height must stay positive for extreme line-spacing
 * values, and ChatLineHeightGuard.sanitizeLineSpacing replaces only infinite doubles and doubles
 * below -8/9 with 0. Missing-attribute warnings from DefaultAttributes are silenced for two
 * illageandspillage ids only.
 */
package jalnotra.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;

class VanillaGuardsTest {
    private static int lineHeight(double spacing) {
        // Builds a chat component whose spacing option holds the given value and reads m_240691_.
        return new ChatComponent(new OptionInstance<>(spacing)).m_240691_();
    }

    @Test
    void chatLineHeightStaysPositive() {
        // -0.95 and NaN give the same 9 as spacing 0, while -0.5 is kept and gives 4.
        assertEquals(List.of(9, 9, 9, 4), List.of(lineHeight(-0.95), lineHeight(Double.NaN), lineHeight(0.0), lineHeight(-0.5)));
    }

    @Test
    void sanitizeLineSpacingReplacesOnlySpacingBelowOnePixel() {
        // The base height is 9, and 9 × (1 − 8/9) = 1, so -8/9 is the last spacing that still
        // leaves one pixel; the double just below it is replaced.
        double boundary = -8.0 / 9.0;
        for (double spacing : new double[] {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, -0.9, Math.nextDown(boundary)}) {
            assertEquals(0.0, ChatLineHeightGuard.sanitizeLineSpacing(spacing), "spacing " + spacing);
        }
        assertEquals(boundary, ChatLineHeightGuard.sanitizeLineSpacing(boundary));
        // A String or a Float is returned as the same object, even when the float is below the
        // boundary.
        Object text = "-0.95";
        Object single = -0.95F;
        assertSame(text, ChatLineHeightGuard.sanitizeLineSpacing(text));
        assertSame(single, ChatLineHeightGuard.sanitizeLineSpacing(single));
    }

    @Test
    void boneAndAxeAttributeWarningsAreSilenced() {
        try (LogCapture log = new LogCapture("DefaultAttributes")) {
            for (String id : List.of("illageandspillage:bone", "illageandspillage:axe", "illageandspillage:ragno", "minecraft:bone")) {
                DefaultAttributes.m_22299_(new ResourceLocation(id));
            }
            // illageandspillage bone and axe log nothing, while ragno and minecraft:bone still
            // warn, so the silencing matches the full id and not just the path.
            assertEquals(List.of("Entity illageandspillage:ragno has no attributes", "Entity minecraft:bone has no attributes"),
                    log.lines(Level.WARN, "has no attributes"));
        }
    }
}
