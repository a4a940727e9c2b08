// Stand-in for Goety 2.5.60's SEHelper (capability lookup and focus cooldown queries).
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.common.capabilities.soulenergy.FocusCooldown;
import com.Polarice3.Goety.common.capabilities.soulenergy.ISoulEnergy;
import com.Polarice3.Goety.common.capabilities.soulenergy.SEProvider;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SEHelper {
    /** Throws when the player has no soul energy capability. */
    public static ISoulEnergy getCapability(Player player) {
        return player.getCapability(SEProvider.CAPABILITY).orElseThrow();
    }

    public static FocusCooldown getFocusCoolDown(Player player) {
        return getCapability(player).getFocusCoolDown();
    }

    public static boolean isOnCooldown(Player player, ItemStack stack) {
        FocusCooldown cooldown = getFocusCoolDown(player);
        return cooldown.isOnCooldown(stack.m_41720_()) || cooldown.isOnSpecificCooldown(stack);
    }

    public static float getCooldownPercent(Player player, ItemStack stack) {
        FocusCooldown cooldown = getFocusCoolDown(player);
        float percent = cooldown.getCooldownPercent(stack.m_41720_());
        return percent > 0.0F ? percent : cooldown.getSpecificCooldownPercent(stack);
    }
}
