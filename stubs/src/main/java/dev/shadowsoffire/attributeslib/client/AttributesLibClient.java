// Stand-in for AttributesLib 1.3.7's client tooltip code (only the callback this mod's plugin checks).
package dev.shadowsoffire.attributeslib.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class AttributesLibClient {
    /** Groups the modifiers by attribute, one callback per modifier. */
    public static Map<Attribute, List<AttributeModifier>> applyTextFor(Map<Attribute, List<AttributeModifier>> modifiers) {
        Map<Attribute, List<AttributeModifier>> grouped = new LinkedHashMap<>();
        for (Map.Entry<Attribute, List<AttributeModifier>> entry : modifiers.entrySet()) {
            for (AttributeModifier modifier : entry.getValue()) {
                lambda$applyTextFor$6(grouped, entry.getKey(), modifier);
            }
        }
        return grouped;
    }

    // Named like the compiled lambda the plugin marks synchronized.
    public static void lambda$applyTextFor$6(Map<Attribute, List<AttributeModifier>> map, Attribute attribute, AttributeModifier modifier) {
        List<AttributeModifier> list = map.get(attribute);
        if (list == null) {
            list = new ArrayList<>();
            map.put(attribute, list);
        }
        list.add(modifier);
    }
}
