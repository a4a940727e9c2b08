// Stand-in for Apotheosis 7.4.8's LootRarity, ordered by ordinal.
package dev.shadowsoffire.apotheosis.adventure.loot;

public record LootRarity(String id, int ordinal) implements Comparable<LootRarity> {
    @Override
    public int compareTo(LootRarity other) {
        return Integer.compare(ordinal, other.ordinal);
    }
}
