// Stand-in for Apotheosis 7.4.8's RarityRegistry, holding the standard rarities in order.
package dev.shadowsoffire.apotheosis.adventure.loot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RarityRegistry {
    public static final RarityRegistry INSTANCE = new RarityRegistry();

    private final List<LootRarity> values = new ArrayList<>();

    private RarityRegistry() {
        // Six fixed rarities here; Apotheosis loads rarities from data packs.
        for (String id : List.of("common", "uncommon", "rare", "epic", "mythic", "ancient")) {
            values.add(new LootRarity(id, values.size()));
        }
    }

    public Collection<LootRarity> getValues() {
        return Collections.unmodifiableList(values);
    }

    public LootRarity byOrdinal(int ordinal) {
        return values.get(ordinal);
    }

    public LootRarity byId(String id) {
        return values.stream().filter(rarity -> rarity.id().equals(id)).findFirst().orElse(null);
    }
}
