// Stand-in for Goety 2.5.60's soul energy capability provider (the capability token only).
package com.Polarice3.Goety.common.capabilities.soulenergy;

import net.minecraftforge.common.capabilities.Capability;

public class SEProvider {
    public static final Capability<ISoulEnergy> CAPABILITY = new Capability<>("goety:soul_energy");
}
