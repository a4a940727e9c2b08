// Stand-in for Goety 2.5.60's ISoulEnergy implementation.
package com.Polarice3.Goety.common.capabilities.soulenergy;

public class SEImp implements ISoulEnergy {
    private final FocusCooldown focusCooldown = new FocusCooldown();

    @Override
    public FocusCooldown getFocusCoolDown() {
        return focusCooldown;
    }
}
