/* Stand-in for the part of Windows' User32 (user32.dll) that window subclassing uses, on Linux, for JNA callers:
 * per window a stored window procedure, starting with the stub's own default one that records the last message.
 * Test side:
 *   intptr_t stubUserSendMessage(void *hwnd, unsigned msg, uintptr_t wParam, intptr_t lParam);  through the stored procedure
 *   unsigned stubUserLastMessage(void *hwnd, intptr_t *wl);  last message the default procedure got (0: none); wl[0] = wParam, wl[1] = lParam (wl may be NULL)
 *   void     stubUserReset(void);                            forgets all windows
 */
#include <pthread.h>
#include <stdint.h>
#include <string.h>

typedef intptr_t (*WNDPROC)(void *hwnd, unsigned msg, uintptr_t wParam, intptr_t lParam);
typedef struct { void *hwnd; WNDPROC proc; unsigned msg; intptr_t wl[2]; } W;

static W T[16];
static pthread_mutex_t M = PTHREAD_MUTEX_INITIALIZER;
static intptr_t defProc(void *hwnd, unsigned msg, uintptr_t wParam, intptr_t lParam);

static W *win(void *hwnd) {
    W *w = 0;
    if (!hwnd) return 0;
    pthread_mutex_lock(&M);
    for (int i = 0; i < 16; i++) if (T[i].hwnd == hwnd) { w = &T[i]; break; }
    for (int i = 0; !w && i < 16; i++) if (!T[i].hwnd) { w = &T[i]; w->hwnd = hwnd; w->proc = defProc; }
    pthread_mutex_unlock(&M);
    return w;
}

static intptr_t defProc(void *hwnd, unsigned msg, uintptr_t wParam, intptr_t lParam) {
    W *w = win(hwnd);
    if (w) w->msg = msg, w->wl[0] = wParam, w->wl[1] = lParam;
    return 0;
}

/* Only GWLP_WNDPROC (-4): stores the procedure, returns the previous one. */
intptr_t SetWindowLongPtrW(void *hwnd, int index, intptr_t value) {
    W *w = win(hwnd);
    if (!w || index != -4) return 0;
    intptr_t old = (intptr_t) w->proc;
    w->proc = (WNDPROC) value;
    return old;
}

intptr_t CallWindowProcW(WNDPROC proc, void *hwnd, unsigned msg, uintptr_t wParam, intptr_t lParam) {
    return proc ? proc(hwnd, msg, wParam, lParam) : 0;
}

intptr_t stubUserSendMessage(void *hwnd, unsigned msg, uintptr_t wParam, intptr_t lParam) {
    W *w = win(hwnd);
    return w && w->proc ? w->proc(hwnd, msg, wParam, lParam) : 0;
}

unsigned stubUserLastMessage(void *hwnd, intptr_t *wl) {
    W *w = win(hwnd);
    if (w && wl) wl[0] = w->wl[0], wl[1] = w->wl[1];
    return w ? w->msg : 0;
}

void stubUserReset(void) { pthread_mutex_lock(&M); memset(T, 0, sizeof T); pthread_mutex_unlock(&M); }
