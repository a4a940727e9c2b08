/* Stand-in for Windows' IMM32 (imm32.dll) on Linux, for JNA callers: each window's IME state kept as Windows would.
 * Layouts are as JNA passes them on Linux: BOOL int, handles pointer-sized, char in a Structure (LOGFONTW.lfFaceName,
 * CANDIDATELIST strings) a 4-byte wchar_t, a Java char[] argument 16-bit units. Test side (plays the user, reads state):
 *   void stubImmSetComposition(void *hwnd, const wchar_t *text, int cursor);
 *   void stubImmSetCandidates(void *hwnd, const wchar_t **items, int count, int selection, int pageStart, int pageSize);
 *   int  stubImmGetOpen(void *hwnd);
 *   int  stubImmGetAssociated(void *hwnd);
 *   int  stubImmGetConversion(void *hwnd);
 *   void stubImmGetCompositionPoint(void *hwnd, int *xy);   xy[0] = x, xy[1] = y
 *   void stubImmGetCandidatePoint(void *hwnd, int *xy);
 *   int  stubImmGetFontHeight(void *hwnd);                  lfHeight
 *   void stubImmReset(void);                                 forgets all windows
 */
#include <pthread.h>
#include <string.h>
#include <wchar.h>

typedef struct { int lfHeight, lfWidth, lfEscapement, lfOrientation, lfWeight; unsigned char b[8]; wchar_t lfFaceName[32]; } LOGFONTW;
typedef struct { int x, y; } POINT;
typedef struct { unsigned dwStyle; POINT pt; int rc[4]; } COMPOSITIONFORM;
typedef struct { unsigned dwIndex, dwStyle; POINT pt; int rc[4]; } CANDIDATEFORM;
typedef struct {
    void *hwnd;
    int assoc, open, conv, sent, len, cursor;
    POINT comp, cand;
    LOGFONTW font;
    unsigned short str[256];
    unsigned list[1024]; /* CANDIDATELIST, list[0] = dwSize (0: none) */
} W;

static W T[16];
static pthread_mutex_t M = PTHREAD_MUTEX_INITIALIZER;

static W *win(void *hwnd) {
    W *w = 0;
    if (!hwnd) return 0;
    pthread_mutex_lock(&M);
    for (int i = 0; i < 16; i++) if (T[i].hwnd == hwnd) { w = &T[i]; break; }
    for (int i = 0; !w && i < 16; i++) if (!T[i].hwnd) { w = &T[i]; w->hwnd = hwnd; w->assoc = 1; }
    pthread_mutex_unlock(&M);
    return w;
}

/* An HIMC is the window's slot. */
static W *ctx(void *himc) {
    W *w = himc;
    return w >= T && w < T + 16 && w->hwnd ? w : 0;
}

static void cancel(W *w) { w->len = w->cursor = 0; w->list[0] = 0; }

void *ImmGetContext(void *hwnd) { W *w = win(hwnd); return w && w->assoc ? w : 0; }
int ImmReleaseContext(void *hwnd, void *himc) { return ctx(himc) != 0; }

int ImmAssociateContextEx(void *hwnd, void *himc, unsigned flags) {
    W *w = win(hwnd);
    if (!w) return 0;
    w->assoc = (flags & 0x10) || himc; /* IACE_DEFAULT or a context associates; NULL with 0 detaches */
    return 1;
}

int ImmNotifyIME(void *himc, unsigned action, unsigned index, unsigned value) {
    W *w = ctx(himc);
    if (!w) return 0;
    if (action == 0x15 && index == 4) cancel(w); /* NI_COMPOSITIONSTR, CPS_CANCEL: composition and its candidates go */
    return 1;
}

int ImmGetOpenStatus(void *himc) { W *w = ctx(himc); return w && w->open; }
int ImmSetOpenStatus(void *himc, int open) { W *w = ctx(himc); if (w) w->open = open != 0; return w != 0; }

int ImmGetConversionStatus(void *himc, unsigned *conv, unsigned *sent) {
    W *w = ctx(himc);
    if (!w) return 0;
    if (conv) *conv = w->conv;
    if (sent) *sent = w->sent;
    return 1;
}

int ImmSetConversionStatus(void *himc, unsigned conv, unsigned sent) {
    W *w = ctx(himc);
    if (w) w->conv = conv, w->sent = sent;
    return w != 0;
}

int ImmSetCompositionWindow(void *himc, COMPOSITIONFORM *cf) { W *w = ctx(himc); if (w && cf) w->comp = cf->pt; return w && cf; }
int ImmSetCandidateWindow(void *himc, CANDIDATEFORM *cf) { W *w = ctx(himc); if (w && cf) w->cand = cf->pt; return w && cf; }
int ImmGetCompositionFontW(void *himc, LOGFONTW *lf) { W *w = ctx(himc); if (w && lf) *lf = w->font; return w && lf; }
int ImmSetCompositionFontW(void *himc, LOGFONTW *lf) { W *w = ctx(himc); if (w && lf) w->font = *lf; return w && lf; }

/* GCS_COMPSTR: size in bytes (2 per UTF-16 unit), or the bytes copied; GCS_CURSORPOS: the cursor. */
int ImmGetCompositionStringW(void *himc, unsigned index, void *buf, unsigned len) {
    W *w = ctx(himc);
    if (!w) return 0;
    if (index == 0x80) return w->cursor;
    if (index != 8) return -2; /* IMM_ERROR_GENERAL */
    unsigned n = w->len * 2;
    if (!buf || !len) return n;
    if (len < n) n = len & ~1u;
    memcpy(buf, w->str, n);
    return n;
}

unsigned ImmGetCandidateListW(void *himc, unsigned index, void *buf, unsigned len) {
    W *w = ctx(himc);
    if (!w || index) return 0;
    unsigned n = w->list[0];
    if (!buf || !len) return n;
    if (len < n) return 0;
    memcpy(buf, w->list, n);
    return n;
}

void stubImmSetComposition(void *hwnd, const wchar_t *text, int cursor) {
    W *w = win(hwnd);
    if (!w) return;
    int n = 0;
    for (; text && *text && n < 254; text++) { /* wchar_t (UTF-32) to UTF-16 */
        unsigned c = *text;
        if (c > 0xFFFF) c -= 0x10000, w->str[n++] = 0xD800 | c >> 10, c = 0xDC00 | (c & 0x3FF);
        w->str[n++] = c;
    }
    w->len = n;
    w->cursor = cursor;
}

/* Builds the CANDIDATELIST: dwSize, dwStyle, dwCount, dwSelection, dwPageStart, dwPageSize, dwOffset[count], strings. */
void stubImmSetCandidates(void *hwnd, const wchar_t **items, int count, int selection, int pageStart, int pageSize) {
    W *w = win(hwnd);
    if (!w) return;
    if (count < 0 || !items) count = 0;
    if (count > 200) count = 200;
    unsigned *l = w->list, off = 24 + 4 * count;
    int i = 0;
    for (; i < count; i++) {
        size_t n = (wcslen(items[i]) + 1) * sizeof(wchar_t);
        if (off + n > sizeof w->list) break;
        l[6 + i] = off;
        memcpy((char *) l + off, items[i], n);
        off += n;
    }
    l[1] = 1; /* IME_CAND_READ */
    l[2] = i;
    l[3] = selection;
    l[4] = pageStart;
    l[5] = pageSize;
    l[0] = i ? off : 0;
}

int stubImmGetOpen(void *hwnd) { W *w = win(hwnd); return w && w->open; }
int stubImmGetAssociated(void *hwnd) { W *w = win(hwnd); return w && w->assoc; }
int stubImmGetConversion(void *hwnd) { W *w = win(hwnd); return w ? w->conv : 0; }
void stubImmGetCompositionPoint(void *hwnd, int *xy) { W *w = win(hwnd); if (w) xy[0] = w->comp.x, xy[1] = w->comp.y; }
void stubImmGetCandidatePoint(void *hwnd, int *xy) { W *w = win(hwnd); if (w) xy[0] = w->cand.x, xy[1] = w->cand.y; }
int stubImmGetFontHeight(void *hwnd) { W *w = win(hwnd); return w ? w->font.lfHeight : 0; }
void stubImmReset(void) { pthread_mutex_lock(&M); memset(T, 0, sizeof T); pthread_mutex_unlock(&M); }
