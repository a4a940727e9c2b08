// Stand-in for Goety 2.5.60's FocusCooldown: item and stack-specific cooldowns in ticks.
package com.Polarice3.Goety.common.capabilities.soulenergy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FocusCooldown {
    public Map<Item, Cooldown> cooldowns = new HashMap<>();
    public Map<String, Cooldown> cooldownsSpecific = new HashMap<>();

    public record Cooldown(int ticks, int total) {
        float percent() {
            return (float) ticks / total;
        }
    }

    // Specific cooldowns are keyed by the stack's item id, so a null stack throws here.
    private static String key(ItemStack stack) {
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new Cooldown(ticks, ticks));
    }

    public void addSpecificCooldown(ItemStack stack, int ticks) {
        cooldownsSpecific.put(key(stack), new Cooldown(ticks, ticks));
    }

    public void tick() {
        tick(cooldowns);
        tick(cooldownsSpecific);
    }

    private static <K> void tick(Map<K, Cooldown> map) {
        map.replaceAll((key, cooldown) -> new Cooldown(cooldown.ticks - 1, cooldown.total));
        map.values().removeIf(cooldown -> cooldown.ticks <= 0);
    }

    public boolean isOnCooldown(Item item) {
        return cooldowns.containsKey(item);
    }

    public float getCooldownPercent(Item item) {
        Cooldown cooldown = cooldowns.get(item);
        return cooldown == null ? 0.0F : cooldown.percent();
    }

    public boolean isOnSpecificCooldown(ItemStack stack) {
        return cooldownsSpecific.containsKey(key(stack));
    }

    public float getSpecificCooldownPercent(ItemStack stack) {
        Cooldown cooldown = cooldownsSpecific.get(key(stack));
        return cooldown == null ? 0.0F : cooldown.percent();
    }

    public void removeSpecificCooldown(Player player, Level level, ItemStack stack) {
        cooldownsSpecific.remove(key(stack));
    }
}
