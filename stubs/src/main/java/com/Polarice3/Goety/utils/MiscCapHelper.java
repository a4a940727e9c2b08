// Stand-in for Goety 2.5.60's MiscCapHelper.
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.common.capabilities.misc.IMisc;
import com.Polarice3.Goety.common.capabilities.misc.MiscProvider;

import net.minecraft.world.entity.LivingEntity;

public class MiscCapHelper {
    /** Throws when the entity has no misc capability. */
    public static IMisc getCapability(LivingEntity entity) {
        return entity.getCapability(MiscProvider.CAPABILITY).orElseThrow();
    }
}
