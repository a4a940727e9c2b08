// Stand-in for Goety 2.5.60's ILichdom capability.
package com.Polarice3.Goety.common.capabilities.lichdom;

public interface ILichdom {
}
