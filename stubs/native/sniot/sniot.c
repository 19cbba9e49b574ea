/*
 * Stand-in for the P2P library libsniot (com.selnovo.iot.SkyNetAPI), written from the app's own
 * code. It reaches no network: it is itself a plain camera on this machine.
 *
 * Setting (environment, read at init):
 *   SNIOT_CAMERAS  the cameras it plays: "UID:PASSWORD[:PRODUCT],..." (product 0 MiniCam,
 *                  1 BatteryCam, 2 DoorBell, 3 PtzCam; default 3). Without it no id connects.
 *   SNIOT_VIDEO    picture size, default "176x144" (multiples of 16); SNIOT_FPS, default 10.
 *   SNIOT_LOG      a file that gets one line per command received.
 *
 * Every message is framed as the app reads it: a 4-byte stream head (24-bit size, type 1 video,
 * 2 audio, 3 io-ctrl), then for io-ctrl a u16 ioType and u16 size, for media the 16-byte frame
 * head of com.p2p.pppp_api.AVFrameHead. Answers are built from the request and a small state
 * kept per camera (settings, SD card and its recordings, clock, PTZ, firmware, repeater
 * children). Video is H.264 (I_PCM macroblocks, every frame an IDR picture), sound G.711 mu-law.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define MAXCAM 8
#define MAXSESS 8
#define CLIP_EVERY 600      /* the SD card holds a 30 s clip every 10 minutes */
#define CLIP_LEN 30
#define CLIP_KB 2048
#define SD_TOTAL_KB 33554432
#define SIZE_MAX_CHILDREN 4

typedef struct Msg { struct Msg *next; int len; unsigned char data[]; } Msg;

typedef struct {
    char uid[32], pw[65];
    int product, motion, tz, human, pir_on, pir_level, image_mode, ir_mode, ir_on, ir_start, ir_end;
    int sleep_on, sleep_mode, sleep_delay, rssi, battery, pan, tilt;
    long clock_offset;              /* device wall clock minus the host's local wall clock */
    long since;                     /* recordings exist from here (device time) */
    int sd_status, format_progress; /* format_progress -1: no format running */
    int upgrade_progress, fw_build; /* upgrade_progress -1: no upgrade running */
    char fw_date[48], ssid[33], wifi_pw[65];
    char children[SIZE_MAX_CHILDREN][24];
    long reboot_until;
} Cam;

typedef struct {
    int used, closing, cam, logged_in, video, audio, talk, playback;
    Msg *head, *tail;
    long long next_video, next_audio, next_pb;
    unsigned frame;
    long pb_time, pb_end;           /* playback position and end, device time */
    long talk_bytes[2];
    unsigned char *frame_buf;
} Session;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static Cam cams[MAXCAM];
static int ncams = -1, width = 176, height = 144, fps = 10;
static Session sess[MAXSESS];
static FILE *logfile;

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static long local_now(void) {           /* the host's local wall clock, as seconds of a UTC day count */
    time_t t = time(NULL);
    struct tm tm;
    localtime_r(&t, &tm);
    return (long) t + tm.tm_gmtoff;
}

static long dev_now(Cam *c) { return local_now() + c->clock_offset; }

static void le16(unsigned char *p, int v) { p[0] = v; p[1] = v >> 8; }
static void le32(unsigned char *p, long v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static int get32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned) p[3] << 24; }

/* DateTime: u16 year, month, day, weekday, hour, minute, second */
static long dt_get(const unsigned char *p) {
    struct tm tm = { 0 };
    tm.tm_year = (p[0] | p[1] << 8) - 1900; tm.tm_mon = p[2] - 1; tm.tm_mday = p[3];
    tm.tm_hour = p[5]; tm.tm_min = p[6]; tm.tm_sec = p[7];
    return (long) timegm(&tm);
}

static void dt_put(unsigned char *p, long t) {
    time_t tt = t;
    struct tm tm;
    gmtime_r(&tt, &tm);
    le16(p, tm.tm_year + 1900); p[2] = tm.tm_mon + 1; p[3] = tm.tm_mday; p[4] = tm.tm_wday;
    p[5] = tm.tm_hour; p[6] = tm.tm_min; p[7] = tm.tm_sec;
}

static int packed_date(long t) {
    time_t tt = t;
    struct tm tm;
    gmtime_r(&tt, &tm);
    return (tm.tm_year - 100) << 26 | (tm.tm_mon + 1) << 22 | tm.tm_mday << 17 | tm.tm_hour << 12 | tm.tm_min << 6 | tm.tm_sec;
}

static void set_fw_date(Cam *c, long t) {
    time_t tt = t;
    struct tm tm;
    gmtime_r(&tt, &tm);
    snprintf(c->fw_date, sizeof c->fw_date, "%04d.%02d.%02d.%02d", tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour);
}

static void configure(void) {
    if (ncams >= 0) return;
    ncams = 0;
    const char *v = getenv("SNIOT_VIDEO"), *f = getenv("SNIOT_FPS"), *l = getenv("SNIOT_LOG"), *list = getenv("SNIOT_CAMERAS");
    if (v && sscanf(v, "%dx%d", &width, &height) == 2) { width &= ~15; height &= ~15; }
    if (width < 16 || height < 16) { width = 176; height = 144; }
    if (f && atoi(f) > 0) fps = atoi(f);
    if (l) logfile = fopen(l, "a");
    char buf[1024];
    snprintf(buf, sizeof buf, "%s", list ? list : "");
    char *save, *item;
    for (item = strtok_r(buf, ",", &save); item && ncams < MAXCAM; item = strtok_r(NULL, ",", &save)) {
        Cam *c = &cams[ncams];
        memset(c, 0, sizeof *c);
        c->product = 3;
        if (sscanf(item, " %31[^:]:%64[^:]:%d", c->uid, c->pw, &c->product) < 2) continue;
        c->motion = 2; c->pir_on = 1; c->pir_level = 2; c->ir_start = 18 * 3600; c->ir_end = 6 * 3600;
        c->sleep_delay = 60; c->rssi = 80; c->battery = 90; c->pan = 256; c->tilt = 128;
        c->since = dev_now(c) - 86400;
        c->format_progress = c->upgrade_progress = -1;
        set_fw_date(c, dev_now(c) - 30 * 86400);
        ncams++;
    }
}

static void logline(const char *fmt, int a, int b) {
    if (!logfile) return;
    fprintf(logfile, fmt, a, b);
    fputc('\n', logfile);
    fflush(logfile);
}

static Session *session(int h) { return h >= 0 && h < MAXSESS && sess[h].used ? &sess[h] : NULL; }

static void enqueue(Session *s, Msg *m) {
    m->next = NULL;
    if (s->tail) s->tail->next = m; else s->head = m;
    s->tail = m;
    pthread_cond_broadcast(&wake);
}

static void answer(Session *s, int type, const unsigned char *p, int len) {
    Msg *m = malloc(sizeof(Msg) + 8 + len);
    m->len = 8 + len;
    le32(m->data, len + 4); m->data[3] = 3;
    le16(m->data + 4, type); le16(m->data + 6, len);
    memcpy(m->data + 8, p, len);
    enqueue(s, m);
}

static void answer_int(Session *s, int type, int v) {
    unsigned char b[4];
    le32(b, v);
    answer(s, type, b, 4);
}

/* ---- recordings: a clip starts at every multiple of CLIP_EVERY from since, and must be over */

static long first_clip(Cam *c, long from) {
    if (from < c->since) from = c->since;
    return (from + CLIP_EVERY - 1) / CLIP_EVERY * CLIP_EVERY;
}

static long last_clip_start(Cam *c) { return (dev_now(c) - CLIP_LEN) / CLIP_EVERY * CLIP_EVERY; }

static int clip_count(Cam *c, long from, long to) {
    long a = first_clip(c, from), b = last_clip_start(c);
    if (to < b) b = to;
    return b < a || c->sd_status != 0 ? 0 : (int) ((b - a) / CLIP_EVERY + 1);
}

static void search_records(Session *s, Cam *c, const unsigned char *p) {
    long from = dt_get(p + 4), to = dt_get(p + 12);
    int total = clip_count(c, from, to), sent = 0;
    long t = first_clip(c, from);
    do {
        unsigned char page[12 + 10 * 20] = { 0 };
        int n = total - sent > 10 ? 10 : total - sent;
        page[0] = p[0];
        page[9] = sent + n == total;
        page[10] = n;
        for (int i = 0; i < n; i++, t += CLIP_EVERY) {
            unsigned char *e = page + 12 + i * 20;
            dt_put(e, t);
            e[8] = 0;           /* event type */
            e[9] = 1;           /* motion recording */
            le32(e + 12, CLIP_LEN);
            le32(e + 16, CLIP_KB);
        }
        sent += n;
        answer(s, 0xE014, page, 12 + n * 20);
    } while (sent < total);
}

static void month_days(Session *s, Cam *c, const unsigned char *p) {
    unsigned char d[8] = { 0 };
    memcpy(d, p + 4, 8);
    d[3] = 1; d[5] = d[6] = d[7] = 0;
    long day = dt_get(d);
    unsigned mask = 0;
    for (int i = 0; i < 31; i++, day += 86400) {
        unsigned char check[8];
        dt_put(check, day);
        if (check[2] != p[6]) break;
        if (clip_count(c, day, day + 86399) > 0) mask |= 1u << i;
    }
    answer_int(s, 0xE016, mask);
}

static void start_playback(Session *s, Cam *c, long at, long until) {
    long clip = at / CLIP_EVERY * CLIP_EVERY;           /* the clip holding at, if it was recorded */
    if (clip < c->since || at >= clip + CLIP_LEN) at = clip = first_clip(c, at);
    s->playback = c->sd_status == 0 && clip <= last_clip_start(c);
    s->pb_time = at;
    s->pb_end = until > at && until < clip + CLIP_LEN ? until : clip + CLIP_LEN;
    s->next_pb = now_ms();
}

/* the event picture of an alarm time, in chunks: an 80x60 grey BMP (BitmapFactory reads it;
 * the app names it .jpg) of the camera's pattern at that time */
static void event_picture(Session *s, const unsigned char *p) {
    enum { W = 80, H = 60, SIZE = 54 + W * H * 3, CHUNK = 4000 };
    unsigned char bmp[SIZE] = { 'B', 'M' }, m[20 + CHUNK];
    le32(bmp + 2, SIZE); le32(bmp + 10, 54); le32(bmp + 14, 40); le32(bmp + 18, W); le32(bmp + 22, H);
    bmp[26] = 1; bmp[28] = 24; le32(bmp + 34, W * H * 3);
    long shift = dt_get(p + 8) / 60;
    for (int i = 0; i < W * H * 3; i++) bmp[54 + i] = 16 + ((i / 3 % W + i / 3 / W + shift) & 0xFF) * 219 / 255;
    for (int off = 0, order = 0; off < SIZE; off += CHUNK, order++) {
        int n = SIZE - off < CHUNK ? SIZE - off : CHUNK;
        memset(m, 0, 20);
        le32(m, SIZE); le32(m + 4, n); m[10] = order;
        memcpy(m + 20, bmp + off, n);
        answer(s, 0xE01C, m, 20 + n);
    }
}

/* ---- commands */

static void command(Session *s, Cam *c, int type, const unsigned char *req, int len) {
    unsigned char p[4096] = { 0 }, a[96] = { 0 };
    memcpy(p, req, len < (int) sizeof p ? len : (int) sizeof p);
    logline("cmd 0x%04x len %d", type, len);
    if (type == 16) {
        int ok = strncmp((const char *) p + 4, c->pw, 64) == 0;
        s->logged_in = ok;
        a[0] = ok ? 0 : 0xFF;
        a[30] = c->product; a[31] = 1; a[37] = 1;
        answer(s, 16, a, 40);
        return;
    }
    if (!s->logged_in) return;
    long now = dev_now(c);
    switch (type) {
    case 17: s->logged_in = 0; s->closing = 1; break;
    case 1: s->video = 1; s->next_video = now_ms(); break;
    case 2: s->video = 0; break;
    case 3: s->audio = 1; s->next_audio = now_ms(); break;
    case 4: s->audio = 0; break;
    case 5: s->talk = 1; s->next_audio = now_ms(); break;
    case 6: s->talk = 0; break;
    case 834:
        memcpy(c->ssid, p, 32); memcpy(c->wifi_pw, p + 32, 64);
        answer_int(s, 835, 0); break;
    case 0x1006: c->upgrade_progress = 0; answer(s, 0x1007, a, 8); break;
    case 0x1010:
        if (c->upgrade_progress >= 0 && c->upgrade_progress < 100) c->upgrade_progress += 25;
        if (c->upgrade_progress == 100) { set_fw_date(c, now); c->fw_build++; c->upgrade_progress = -1; a[0] = a[4] = 100; }
        else { a[0] = 100; a[4] = c->upgrade_progress < 0 ? 0 : c->upgrade_progress; }
        answer(s, 0x1011, a, 8); break;
    case 0x1008: c->motion = get32(p + 4); answer_int(s, 0x1009, 0); break;
    case 0x100A: le32(a + 4, c->motion); answer(s, 0x100B, a, 8); break;
    case 0x100C: le32(a + 4, c->tz); answer(s, 0x100D, a, 8); break;
    case 0x100E: c->tz = get32(p + 4); answer_int(s, 0x100F, 0); break;
    case 0x1012: {
        int cmd = get32(p + 4);
        if (cmd == 6 || cmd == 7 || cmd == 9) start_playback(s, c, dt_get(p + 8), 0);
        else if (cmd != 10 && cmd != 11) s->playback = 0;   /* 10/11: playback sound on/off */
        answer_int(s, 0x1013, s->playback || cmd == 0 ? cmd : 1);
        break;
    }
    case 0x1014: a[0] = c->ir_mode; a[1] = c->ir_on; le32(a + 4, c->ir_start); le32(a + 8, c->ir_end); answer(s, 0x1015, a, 12); break;
    case 0x1016:
        c->ir_mode = p[0]; c->ir_on = p[1]; c->ir_start = get32(p + 4); c->ir_end = get32(p + 8);
        answer_int(s, 0x1017, 0); break;
    case 0xE013: search_records(s, c, p); break;
    case 0xE015: month_days(s, c, p); break;
    case 0xE017: answer_int(s, 0xE018, c->rssi); break;
    case 0xE019: a[0] = c->product == 1 && c->battery < 100; a[1] = c->battery; le16(a + 2, c->battery * 2); answer(s, 0xE01A, a, 4); break;
    case 0xE01B: event_picture(s, p); break;
    case 0xE01D: a[0] = c->sleep_on; a[1] = c->sleep_mode; le32(a + 4, c->sleep_delay); answer(s, 0xE01E, a, 8); break;
    case 0xE01F: c->sleep_on = p[0]; c->sleep_mode = p[1]; c->sleep_delay = get32(p + 4); answer_int(s, 0xE020, 0); break;
    case 0xE021: c->clock_offset = dt_get(p) - local_now(); answer_int(s, 0xE022, 0); break;
    case 0xE023:
        start_playback(s, c, dt_get(p + 4), dt_get(p + 12));
        answer_int(s, 0xE024, s->playback ? 0 : -1); break;
    case 0xE025: {
        unsigned char info[80] = { 0 };
        snprintf((char *) info, 32, "PLAIN-CAM-%d", c->product);
        snprintf((char *) info + 32, 16, "1.0.%d", c->fw_build);
        snprintf((char *) info + 48, 16, "stand-in");
        memcpy(info + 64, c->fw_date, 16);
        answer(s, 0xE026, info, 80); break;
    }
    case 0xE027: a[0] = p[0]; a[1] = c->image_mode; answer(s, 0xE028, a, 4); break;
    case 0xE029: c->image_mode = p[1] & 3; answer_int(s, 0xE02A, 0); break;
    case 0xE02F: a[0] = p[0]; a[1] = c->human; answer(s, 0xE030, a, 4); break;
    case 0xE031: c->human = p[1]; answer_int(s, 0xE032, 0); break;
    case 0xE033: a[0] = p[0]; a[1] = c->pir_on; a[2] = c->pir_level; answer(s, 0xE034, a, 4); break;
    case 0xE035: c->pir_on = p[1]; c->pir_level = p[2]; answer_int(s, 0xE036, 0); break;
    case 0xF001:
        if (get32(p) == 1) c->format_progress = 0;
        else if (c->format_progress >= 0) c->format_progress += 25;
        if (c->format_progress >= 100) { c->format_progress = -1; c->sd_status = 0; c->since = now; a[1] = 100; }
        else { a[0] = c->format_progress < 0 ? 2 : 1; a[1] = c->format_progress; }
        answer(s, 0xF002, a, 4); break;
    case 0xF003: {
        int used = clip_count(c, c->since, now) * CLIP_KB;
        a[0] = c->sd_status; le32(a + 4, SD_TOTAL_KB); le32(a + 8, SD_TOTAL_KB - used);
        answer(s, 0xF004, a, 12); break;
    }
    case 0xF005:
        answer_int(s, 0xF006, 0);
        c->reboot_until = local_now() + 3;   /* host time: setting the camera clock does not move it */
        for (int i = 0; i < MAXSESS; i++) if (sess[i].used && sess[i].cam == s->cam) sess[i].closing = 1;
        break;
    case 0xF009: {                       /* PTZ: [0] 1 up, 2 down, 3 left, 6 right; [1] speed */
        int step = p[1] ? p[1] : 1;
        if (p[0] == 1) c->tilt -= step; else if (p[0] == 2) c->tilt += step;
        else if (p[0] == 3) c->pan -= step; else if (p[0] == 6) c->pan += step;
        c->pan = c->pan < 0 ? 0 : c->pan > 511 ? 511 : c->pan;
        c->tilt = c->tilt < 0 ? 0 : c->tilt > 255 ? 255 : c->tilt;
        answer_int(s, 0xF00A, 0); break;
    }
    case 0xF00B: {                       /* PTZ preset: go to pan [0..1], tilt [2..3] */
        int pan = (short) (p[0] | p[1] << 8), tilt = (short) (p[2] | p[3] << 8);
        c->pan = pan < 0 ? 0 : pan > 511 ? 511 : pan;
        c->tilt = tilt < 0 ? 0 : tilt > 255 ? 255 : tilt;
        answer_int(s, 0xF00C, 0); break;
    }
    case 0xD001: {                       /* repeater: add a child camera */
        int ch = -1;
        for (int i = 0; i < SIZE_MAX_CHILDREN; i++) if (strncmp(c->children[i], (char *) p, 23) == 0 && p[0]) ch = -2;
        for (int i = 0; i < SIZE_MAX_CHILDREN && ch == -1; i++)
            if (!c->children[i][0]) { memcpy(c->children[i], p, 23); ch = i; }
        answer_int(s, 0xD002, ch); break;
    }
    case 0xD003: if (p[0] < SIZE_MAX_CHILDREN) c->children[p[0]][0] = 0; answer_int(s, 0xD004, 0); break;
    case 0xD005: {
        unsigned char list[8 + SIZE_MAX_CHILDREN * 88] = { 0 };
        int n = 0;
        for (int i = 0; i < SIZE_MAX_CHILDREN; i++) {
            if (!c->children[i][0]) continue;
            unsigned char *r = list + 8 + n * 88;
            memcpy(r, c->children[i], 23);
            r[23] = 1;
            snprintf((char *) r + 24, 64, "camera %d", i + 1);
            list[4] |= 1 << n++;
        }
        list[0] = n;
        answer(s, 0xD006, list, 8 + n * 88); break;
    }
    case 0xD00B: answer_int(s, 0xD00C, 0); break;
    case 0xD01B: {                       /* repeater: a free channel and a pairing code for a new camera */
        int ch = -1;
        for (int i = SIZE_MAX_CHILDREN - 1; i >= 0; i--) if (!c->children[i][0]) ch = i;
        le32(a, ch); le32(a + 4, ch < 0 ? 0 : 100 + ch);
        answer(s, 0xD01C, a, 8); break;
    }
    case 0xD019: memcpy(a, c->ssid, 32); memcpy(a + 32, c->wifi_pw, 32); answer(s, 0xD01A, a, 64); break;
    default: logline("cmd 0x%04x not answered (%d)", type, 0);
    }
}

/* ---- media */

typedef struct { unsigned char *p; long bits; } Bits;

static void put(Bits *w, unsigned v, int n) {
    while (n-- > 0) {
        if ((w->bits & 7) == 0) w->p[w->bits >> 3] = 0;
        w->p[w->bits >> 3] |= ((v >> n) & 1) << (7 - (w->bits & 7));
        w->bits++;
    }
}

static void ue(Bits *w, unsigned v) {
    int len = 0;
    while (((v + 1) >> len) > 1) len++;
    put(w, 0, len);
    put(w, v + 1, len + 1);
}

static void trailing(Bits *w) { put(w, 1, 1); while (w->bits & 7) put(w, 0, 1); }

/* a NAL unit: start code, header, the RBSP with emulation prevention bytes */
static int nal(unsigned char *out, int header, const unsigned char *rbsp, long len) {
    int n = 0, zeros = 0;
    out[n++] = 0; out[n++] = 0; out[n++] = 0; out[n++] = 1; out[n++] = header;
    for (long i = 0; i < len; i++) {
        if (zeros >= 2 && rbsp[i] <= 3) { out[n++] = 3; zeros = 0; }
        zeros = rbsp[i] == 0 ? zeros + 1 : 0;
        out[n++] = rbsp[i];
    }
    return n;
}

static int clamp(int v) { return v < 16 ? 16 : v > 235 ? 235 : v; }

/* one IDR access unit (SPS, PPS, an I slice of I_PCM macroblocks): a moving diagonal pattern
 * shifted by pan and tilt, with a bar that walks with the frame counter */
static int h264_frame(unsigned char *out, unsigned frame, Cam *c) {
    static unsigned char *rbsp;
    static long cap;
    long need = (long) width * height * 2 + 64;
    if (cap < need) { free(rbsp); rbsp = malloc(need); cap = need; }
    int n = 0;
    Bits w = { rbsp, 0 };
    put(&w, 66, 8); put(&w, 0xC0, 8); put(&w, 30, 8); ue(&w, 0);      /* SPS: constrained baseline */
    ue(&w, 0); ue(&w, 2); ue(&w, 0); put(&w, 0, 1);
    ue(&w, width / 16 - 1); ue(&w, height / 16 - 1);
    put(&w, 1, 1); put(&w, 1, 1); put(&w, 0, 1); put(&w, 0, 1); trailing(&w);
    n += nal(out + n, 0x67, rbsp, w.bits / 8);
    w.bits = 0;                                                       /* PPS */
    ue(&w, 0); ue(&w, 0); put(&w, 0, 1); put(&w, 0, 1); ue(&w, 0); ue(&w, 0); ue(&w, 0);
    put(&w, 0, 1); put(&w, 0, 2); ue(&w, 0); ue(&w, 0); ue(&w, 0);  /* qp, qs, chroma offsets: se(0) */
    put(&w, 1, 1); put(&w, 0, 1); put(&w, 0, 1); trailing(&w);
    n += nal(out + n, 0x68, rbsp, w.bits / 8);
    w.bits = 0;                                                       /* IDR slice */
    ue(&w, 0); ue(&w, 7); ue(&w, 0); put(&w, 0, 4); ue(&w, frame & 1);
    put(&w, 0, 1); put(&w, 0, 1); ue(&w, 0); ue(&w, 1);               /* marking, qp delta, no deblocking */
    int ox = c->pan - 256, oy = c->tilt - 128, bar = (frame * 4) % width;
    for (int my = 0; my < height / 16; my++) {
        for (int mx = 0; mx < width / 16; mx++) {
            ue(&w, 25);                                               /* I_PCM */
            while (w.bits & 7) put(&w, 0, 1);
            unsigned char *s = rbsp + w.bits / 8;
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++) {
                    int px = mx * 16 + x, py = my * 16 + y;
                    *s++ = px >= bar && px < bar + 4 ? 235 : clamp(16 + (((px + ox) + (py + oy)) & 0xFF) * 219 / 255);
                }
            for (int plane = 0; plane < 2; plane++)
                for (int i = 0; i < 64; i++) *s++ = clamp(128 + (plane ? 40 : -40));
            w.bits += 384 * 8;
        }
    }
    trailing(&w);
    n += nal(out + n, 0x65, rbsp, w.bits / 8);
    return n;
}

static unsigned char ulaw(int s) {
    int sign = s < 0 ? 0x80 : 0, exp = 7;
    if (s < 0) s = -s;
    if (s > 32635) s = 32635;
    s += 0x84;
    for (int m = 0x4000; !(s & m) && exp > 0; m >>= 1) exp--;
    return ~(sign | exp << 4 | ((s >> (exp + 3)) & 0x0F));
}

static void frame_head(unsigned char *m, int type, int codec, int flags, int sd, int size, int clock) {
    le32(m, size + 16); m[3] = type;
    le16(m + 4, codec); m[6] = flags; m[7] = sd;
    le32(m + 8, size); le32(m + 12, clock); le32(m + 16, (long) now_ms());
}

/* the live status in the frame clock, in the slots the app reads (OpenGLCameraView.GetLiveStatus):
 * PtzCam pan, tilt, signal; the others charging bit 4, battery 5-11, chargeable bit 12,
 * signal 13-19, days left 21-28 */
static int status_word(Cam *c) {
    if (c->product == 3) return 3 | c->pan << 4 | c->tilt << 13 | c->rssi << 21;
    if (c->product == 1 || c->product == 2) return c->product | c->battery << 5 | c->rssi << 13 | c->battery * 2 << 21;
    return c->product | c->rssi << 13;
}

/* the next due media message into buf; 0 when none is due yet (*wait gets the ms to wait) */
static int media(Session *s, Cam *c, unsigned char *buf, long long *wait) {
    long long t = now_ms(), step = 1000 / fps;
    *wait = 100;
    if (s->video || s->playback) {
        long long due = s->video ? s->next_video : s->next_pb;
        if (t >= due) {
            int live = s->video;
            int len = h264_frame(buf + 20, s->frame++, c);
            int clock = live ? status_word(c) : packed_date(s->pb_time);
            frame_head(buf, 1, 78, 1 | (live ? 1 : 2) << 4, c->sd_status, len, clock);
            if (live) s->next_video = t + step;
            else {
                s->next_pb = t + step;
                if (s->frame % fps == 0 && ++s->pb_time >= s->pb_end) {
                    s->playback = 0;
                    answer_int(s, 0x1013, 1);
                }
            }
            return len + 20;
        }
        *wait = due - t;
    }
    if (s->audio || s->talk) {
        if (t >= s->next_audio) {
            for (int i = 0; i < 320; i++)
                buf[20 + i] = ulaw((int) (8000 * sin(2 * M_PI * 400 * i / 8000.0)));   /* 16 whole periods */
            frame_head(buf, 2, 1280, 1 << 4, 0, 320, 0);
            s->next_audio = t + 40;
            return 340;
        }
        if (s->next_audio - t < *wait) *wait = s->next_audio - t;
    }
    return 0;
}

/* ---- JNI */

#define API(ret, name) JNIEXPORT ret JNICALL Java_com_selnovo_iot_SkyNetAPI_##name

API(jint, init)(JNIEnv *e, jclass k) { pthread_mutex_lock(&lock); configure(); pthread_mutex_unlock(&lock); return 0; }
API(jint, deInit)(JNIEnv *e, jclass k) { return 0; }
API(jstring, getVer)(JNIEnv *e, jclass k) { return (*e)->NewStringUTF(e, "sniot stand-in 1.0"); }
API(jint, forceRelay)(JNIEnv *e, jclass k) { return 0; }
API(jint, notReuseLocalPort)(JNIEnv *e, jclass k) { return 0; }
API(jint, listen)(JNIEnv *e, jclass k, jstring u, jstring l, jstring s, jint ip, jint port) { return -1; }
API(jint, disconnectsignal)(JNIEnv *e, jclass k, jstring u) { return 0; }
API(jint, setIdRegion)(JNIEnv *e, jclass k, jstring u, jint r) { return 0; }
API(jint, devWrite)(JNIEnv *e, jclass k, jint t, jbyteArray b, jint n) { return -1; }
API(jint, devRead)(JNIEnv *e, jclass k, jintArray t, jbyteArray b, jint n) { return -1; }
API(jint, getConnectMode)(JNIEnv *e, jclass k, jint h) { return 0; }
API(jint, startDiscovery)(JNIEnv *e, jclass k) { return 0; }
API(jint, stopDiscovery)(JNIEnv *e, jclass k) { return 0; }
API(jint, clearquery)(JNIEnv *e, jclass k) { return 0; }
API(jint, disquerystatus)(JNIEnv *e, jclass k, jint q) { return 0; }

static int find_cam(JNIEnv *e, jstring uid) {
    const char *u = (*e)->GetStringUTFChars(e, uid, NULL);
    int found = -1;
    configure();
    for (int i = 0; i < ncams; i++) if (strcasecmp(cams[i].uid, u) == 0) found = i;
    (*e)->ReleaseStringUTFChars(e, uid, u);
    return found;
}

API(jint, connect)(JNIEnv *e, jclass k, jstring uid) {
    pthread_mutex_lock(&lock);
    int c = find_cam(e, uid), h = -3;
    if (c >= 0 && local_now() < cams[c].reboot_until) h = -6;
    else if (c >= 0) {
        for (h = 0; h < MAXSESS && sess[h].used; h++) ;
        if (h == MAXSESS) h = -7;
        else { memset(&sess[h], 0, sizeof(Session)); sess[h].used = 1; sess[h].cam = c; }
    }
    logline("connect %d -> %d", c, h);
    pthread_mutex_unlock(&lock);
    return h;
}

API(jint, check)(JNIEnv *e, jclass k, jint h) {
    pthread_mutex_lock(&lock);
    Session *s = session(h);
    int alive = s && (!s->closing || s->head);   /* closing sessions first hand out what is queued */
    pthread_mutex_unlock(&lock);
    return alive;
}

API(jint, disconnect)(JNIEnv *e, jclass k, jint h) {
    pthread_mutex_lock(&lock);
    Session *s = session(h);
    if (s) {
        while (s->head) { Msg *m = s->head; s->head = m->next; free(m); }
        free(s->frame_buf);
        memset(s, 0, sizeof *s);
        pthread_cond_broadcast(&wake);
    }
    logline("disconnect %d (open: %d)", h, s != NULL);
    pthread_mutex_unlock(&lock);
    return s ? 0 : -11;
}

API(jint, write)(JNIEnv *e, jclass k, jint h, jint ch, jbyteArray buf, jint n) {
    if (n < 4) return -5;
    unsigned char *b = malloc(n);
    (*e)->GetByteArrayRegion(e, buf, 0, n, (jbyte *) b);
    pthread_mutex_lock(&lock);
    Session *s = session(h);
    int size = b[0] | b[1] << 8 | b[2] << 16, ret = n;
    if (!s || s->closing) ret = -11;
    else if (size + 4 > n) ret = -5;
    else if (b[3] == 3 && size >= 4) command(s, &cams[s->cam], b[4] | b[5] << 8, b + 8, size - 4);
    else if (b[3] == 2 && s->talk && ch >= 0 && ch < 2) {
        s->talk_bytes[ch] += size - 16;
        logline("talk on channel %d: %d bytes", ch, (int) s->talk_bytes[ch]);
    }
    pthread_mutex_unlock(&lock);
    free(b);
    return ret;
}

API(jint, read)(JNIEnv *e, jclass k, jint h, jint ch, jbyteArray buf, jint n) {
    pthread_mutex_lock(&lock);
    Session *s = session(h);
    int ret = -11;
    if (s && s->head) {
        Msg *m = s->head;
        s->head = m->next;
        if (!s->head) s->tail = NULL;
        ret = m->len <= n ? m->len : -5;
        if (ret > 0) (*e)->SetByteArrayRegion(e, buf, 0, m->len, (jbyte *) m->data);
        free(m);
    } else if (s && !s->closing) {
        long long wait = 100;
        if (!s->frame_buf) s->frame_buf = malloc((long) width * height * 2 + 1024);
        ret = s->logged_in ? media(s, &cams[s->cam], s->frame_buf, &wait) : 0;
        if (ret > n) ret = -5;
        else if (ret > 0) (*e)->SetByteArrayRegion(e, buf, 0, ret, (jbyte *) s->frame_buf);
        else {
            struct timespec until;
            clock_gettime(CLOCK_REALTIME, &until);
            until.tv_nsec += (wait > 100 ? 100 : wait) * 1000000;
            until.tv_sec += until.tv_nsec / 1000000000;
            until.tv_nsec %= 1000000000;
            pthread_cond_timedwait(&wake, &lock, &until);
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

API(jint, querystatus)(JNIEnv *e, jclass k, jstring uid) {
    pthread_mutex_lock(&lock);
    int c = find_cam(e, uid);
    pthread_mutex_unlock(&lock);
    return c < 0 ? -1 : c;
}

API(jint, checkquerystatus)(JNIEnv *e, jclass k, jint q) {
    pthread_mutex_lock(&lock);
    int online = q >= 0 && q < ncams && local_now() >= cams[q].reboot_until;
    pthread_mutex_unlock(&lock);
    return online;
}

API(jint, readDiscovery)(JNIEnv *e, jclass k, jbyteArray buf, jint n) {
    pthread_mutex_lock(&lock);
    configure();
    int count = 0;
    for (int i = 0; i < ncams && (count + 1) * 112 <= n; i++, count++) {
        unsigned char r[112] = { 0 };
        le32(r, (long) time(NULL));
        memcpy(r + 4, cams[i].uid, strnlen(cams[i].uid, 27));
        strcpy((char *) r + 32, "127.0.0.1");
        snprintf((char *) r + 48, 64, "%d", cams[i].product);
        (*e)->SetByteArrayRegion(e, buf, count * 112, 112, (jbyte *) r);
    }
    pthread_mutex_unlock(&lock);
    return count;
}
