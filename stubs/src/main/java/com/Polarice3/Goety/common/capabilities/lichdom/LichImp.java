// Stand-in for Goety 2.5.60's ILichdom implementation.
package com.Polarice3.Goety.common.capabilities.lichdom;

public class LichImp implements ILichdom {
}
