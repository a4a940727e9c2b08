// Stand-in for Goety 2.5.60's lichdom capability provider (the capability token only).
package com.Polarice3.Goety.common.capabilities.lichdom;

import net.minecraftforge.common.capabilities.Capability;

public class LichProvider {
    public static final Capability<ILichdom> CAPABILITY = new Capability<>("goety:lichdom");
}
