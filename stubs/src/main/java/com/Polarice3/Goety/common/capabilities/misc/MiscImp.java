// Stand-in for Goety 2.5.60's IMisc implementation.
package com.Polarice3.Goety.common.capabilities.misc;

public class MiscImp implements IMisc {
}
