// Stand-in for Goety 2.5.60's misc capability provider (the capability token only).
package com.Polarice3.Goety.common.capabilities.misc;

import net.minecraftforge.common.capabilities.Capability;

public class MiscProvider {
    public static final Capability<IMisc> CAPABILITY = new Capability<>("goety:misc");
}
