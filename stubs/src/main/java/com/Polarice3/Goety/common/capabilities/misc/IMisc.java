// Stand-in for Goety 2.5.60's IMisc capability.
package com.Polarice3.Goety.common.capabilities.misc;

public interface IMisc {
}
