/* Stand-in for GLFW's Win32 native access (glfw3native.h) on Linux, loaded by LWJGL through -Dorg.lwjgl.glfw.libname:
 * a window's HWND is the GLFW window handle itself, so the IMM32/User32 stand-ins key by it. */
#include <stddef.h>

const char *glfwGetWin32Adapter(void *monitor) { return NULL; }
const char *glfwGetWin32Monitor(void *monitor) { return NULL; }
void *glfwGetWin32Window(void *window) { return window; }
void *glfwAttachWin32Window(void *hwnd, void *share) { return NULL; }
