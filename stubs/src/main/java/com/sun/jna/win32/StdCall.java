// Stand-in for JNA's com.sun.jna.win32.StdCall: a plain interface (not AltCallingConvention), so stdcall libraries and callbacks use the C convention on Linux (the stubs jar comes ahead of jna).
package com.sun.jna.win32;

public interface StdCall {
}
