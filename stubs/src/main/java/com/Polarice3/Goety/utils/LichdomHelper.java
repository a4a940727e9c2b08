// Stand-in for Goety 2.5.60's LichdomHelper.
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.common.capabilities.lichdom.ILichdom;
import com.Polarice3.Goety.common.capabilities.lichdom.LichProvider;

import net.minecraft.world.entity.player.Player;

public class LichdomHelper {
    /** Throws when the player has no lichdom capability. */
    public static ILichdom getCapability(Player player) {
        return player.getCapability(LichProvider.CAPABILITY).orElseThrow();
    }
}
