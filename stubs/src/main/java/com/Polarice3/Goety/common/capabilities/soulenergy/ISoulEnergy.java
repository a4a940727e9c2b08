// Stand-in for Goety 2.5.60's ISoulEnergy capability (its focus cooldowns only).
package com.Polarice3.Goety.common.capabilities.soulenergy;

public interface ISoulEnergy {
    FocusCooldown getFocusCoolDown();
}
