/*
 * Stand-in for the game's update module (libCodeUpdate.so: the natives of
 * shell.jni.UpdateCodeJava2C; the same logic serves UpdateResJava2C in libInterfaceJava2C.so).
 * It works against a stand-in update server: the folder named by the system property
 * "update.server" (layout in the README). Versions are compared with those in the game folder;
 * downloads are copies that move the progress counters.
 */
#include "stub.h"
#include <dirent.h>
#include <stdint.h>
#include <sys/stat.h>

enum { UPDATE_NONE = 100, UPDATE_PACKAGE = 101, UPDATE_RESOURCE = 102, UPDATE_CROSS_RES = 103,
       UPDATE_CROSS_AND_NOMAL_RES = 104, UPDATE_CODE = 105,
       RESULT_SUCCESS = 200, RESULT_FAILURE = 201, RESULT_DOWNLOAD_FILE_FAILURE = 202 };

/* game folder (ends with a separator), from the last checkVersion */
char update_res_path[2048];
volatile int update_cur_size, update_total_size, update_cur_index, update_validation;

void update_server_dir(JNIEnv *env, char *out, size_t size) {
    out[0] = 0;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "update.server");
    jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    jstr(env, val, out, size);
}

static int is_dir(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

static int exists(const char *path) {
    struct stat st;
    return stat(path, &st) == 0;
}

static long tree_size(const char *path) {
    struct stat st;
    if (stat(path, &st) != 0) return 0;
    if (!S_ISDIR(st.st_mode)) return st.st_size;
    long total = 0;
    DIR *d = opendir(path);
    struct dirent *e;
    char child[4096];
    while (d != NULL && (e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        snprintf(child, sizeof child, "%s/%s", path, e->d_name);
        total += tree_size(child);
    }
    if (d != NULL) closedir(d);
    return total;
}

int update_copy_file(const char *src, const char *dst) {
    FILE *in = fopen(src, "rb");
    if (in == NULL) return -1;
    FILE *out = fopen(dst, "wb");
    if (out == NULL) { fclose(in); return -1; }
    char buf[8192];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        fwrite(buf, 1, n, out);
        update_cur_size += (int) n;
    }
    fclose(in);
    fclose(out);
    return 0;
}

static int copy_tree(const char *src, const char *dst) {
    if (!is_dir(src)) return update_copy_file(src, dst);
    mkdir(dst, 0755);
    DIR *d = opendir(src);
    struct dirent *e;
    char s[4096], t[4096];
    int rc = 0;
    while (d != NULL && (e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        snprintf(s, sizeof s, "%s/%s", src, e->d_name);
        snprintf(t, sizeof t, "%s/%s", dst, e->d_name);
        rc |= copy_tree(s, t);
    }
    if (d != NULL) closedir(d);
    return rc;
}

/* Starts a download of what lies at src: resets the counters. */
static void begin(const char *src, int index) {
    update_cur_size = 0;
    update_total_size = (int) tree_size(src);
    update_cur_index = index;
    update_validation = 0;
}

/* Copies server/name to dst as one download; answers an UpdateRelatedEnum result. Shared with
 * the UpdateResJava2C natives of libInterfaceJava2C.so. */
int update_download(JNIEnv *env, const char *name, const char *dst, int index) {
    char srv[2048], src[4096];
    update_server_dir(env, srv, sizeof srv);
    if (!is_dir(srv)) return RESULT_FAILURE;
    snprintf(src, sizeof src, "%s/%s", srv, name);
    if (!exists(src)) return RESULT_DOWNLOAD_FILE_FAILURE;
    begin(src, index);
    int rc = copy_tree(src, dst);
    update_validation = 1;
    return rc == 0 ? RESULT_SUCCESS : RESULT_DOWNLOAD_FILE_FAILURE;
}

/* Reads attr="value" from a version file. */
static int read_attr(const char *path, const char *attr, char *out, size_t size) {
    out[0] = 0;
    char *text = read_text(path);
    if (text == NULL) return -1;
    char key[64];
    snprintf(key, sizeof key, "%s=\"", attr);
    char *p = strstr(text, key);
    int rc = -1;
    if (p != NULL) {
        p += strlen(key);
        char *q = strchr(p, '"');
        if (q != NULL) {
            snprintf(out, size, "%.*s", (int) (q - p), p);
            rc = 0;
        }
    }
    free(text);
    return rc;
}

int update_server_attr(JNIEnv *env, const char *file, const char *attr, char *out, size_t size) {
    char srv[2048], path[4096];
    update_server_dir(env, srv, sizeof srv);
    snprintf(path, sizeof path, "%s/%s", srv, file);
    return read_attr(path, attr, out, size);
}

int update_local_attr(const char *file, const char *attr, char *out, size_t size) {
    char path[4096];
    snprintf(path, sizeof path, "%s%s", update_res_path, file);
    return read_attr(path, attr, out, size);
}

/* Numeric compare of dotted versions. */
int update_vcmp(const char *a, const char *b) {
    while (*a || *b) {
        long x = strtol(a, (char **) &a, 10), y = strtol(b, (char **) &b, 10);
        if (x != y) return x < y ? -1 : 1;
        if (*a == '.') a++;
        if (*b == '.') b++;
        if ((*a && (*a < '0' || *a > '9')) || (*b && (*b < '0' || *b > '9'))) return strcmp(a, b);
    }
    return 0;
}

int update_check_version(JNIEnv *env, jstring resPath) {
    char srv[2048], sbase[64], sres[64], lbase[64], lres[64], scode[64], path[4096];
    jstr(env, resPath, update_res_path, sizeof update_res_path);
    update_server_dir(env, srv, sizeof srv);
    if (!is_dir(srv)) return RESULT_FAILURE;
    if (update_server_attr(env, "resVersion.xml", "base", sbase, sizeof sbase) != 0
        || update_server_attr(env, "resVersion.xml", "res", sres, sizeof sres) != 0
        || update_server_attr(env, "codeVersion.xml", "code", scode, sizeof scode) != 0
        || update_local_attr("resVersion.xml", "base", lbase, sizeof lbase) != 0
        || update_local_attr("resVersion.xml", "res", lres, sizeof lres) != 0)
        return RESULT_DOWNLOAD_FILE_FAILURE;
    snprintf(path, sizeof path, "%s/force.apk", srv);
    if (exists(path)) return UPDATE_PACKAGE;
    if (strcmp(sbase, lbase) != 0) return strcmp(sres, sbase) != 0 ? UPDATE_CROSS_AND_NOMAL_RES : UPDATE_CROSS_RES;
    if (update_vcmp(sres, lres) > 0) return UPDATE_RESOURCE;
    return UPDATE_NONE;
}

/* Size of what an update type will download, as text. */
jstring update_file_size(JNIEnv *env, int type) {
    char srv[2048], path[4096], text[64];
    update_server_dir(env, srv, sizeof srv);
    long size = 0;
    const char *names[2] = { NULL, NULL };
    switch (type) {
    case UPDATE_PACKAGE: names[0] = "force.apk"; break;
    case UPDATE_RESOURCE: names[0] = "res"; break;
    case UPDATE_CROSS_RES: names[0] = "cross"; break;
    case UPDATE_CROSS_AND_NOMAL_RES: names[0] = "cross"; names[1] = "res"; break;
    case UPDATE_CODE: names[0] = "code.zip"; break;
    }
    for (int i = 0; i < 2; i++) {
        if (names[i] == NULL) continue;
        snprintf(path, sizeof path, "%s/%s", srv, names[i]);
        size += tree_size(path);
    }
    snprintf(text, sizeof text, "%.2fMB", size / (1024.0 * 1024.0));
    return (*env)->NewStringUTF(env, text);
}

/* ---------------------------------------- md5 ---------------------------------------- */
static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391 };
static const int R[64] = { 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21 };

static void md5_block(uint32_t h[4], const unsigned char *p) {
    uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
    for (int i = 0; i < 16; i++) w[i] = p[i * 4] | p[i * 4 + 1] << 8 | p[i * 4 + 2] << 16 | (uint32_t) p[i * 4 + 3] << 24;
    for (int i = 0; i < 64; i++) {
        uint32_t f; int g;
        if (i < 16) { f = (b & c) | (~b & d); g = i; }
        else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
        else { f = c ^ (b | ~d); g = (7 * i) % 16; }
        uint32_t t = d; d = c; c = b;
        uint32_t x = a + f + K[i] + w[g];
        b = b + ((x << R[i]) | (x >> (32 - R[i])));
        a = t;
    }
    h[0] += a; h[1] += b; h[2] += c; h[3] += d;
}

/* md5 of a file as lower-case hex; -1 when it can't be read. */
int update_md5_file(const char *path, char hex[33]) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    uint32_t h[4] = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
    unsigned char buf[64];
    uint64_t len = 0;
    size_t n;
    while ((n = fread(buf, 1, 64, f)) == 64) { md5_block(h, buf); len += 64; }
    fclose(f);
    len += n;
    buf[n++] = 0x80;
    if (n > 56) { memset(buf + n, 0, 64 - n); md5_block(h, buf); n = 0; }
    memset(buf + n, 0, 56 - n);
    for (int i = 0; i < 8; i++) buf[56 + i] = (unsigned char) ((len * 8) >> (8 * i));
    md5_block(h, buf);
    for (int i = 0; i < 16; i++) sprintf(hex + i * 2, "%02x", (h[i / 4] >> (8 * (i % 4))) & 0xff);
    return 0;
}

static int same_md5(const char *path, const char *md5) {
    char hex[33];
    return md5[0] && update_md5_file(path, hex) == 0 && strcasecmp(hex, md5) == 0;
}

/* ------------------------------------ UpdateCodeJava2C ------------------------------------ */
/* only in libCodeUpdate.so, so that each native binds to one library */
#ifdef CODE_UPDATE_LIB
#define UC(name) JNICALL Java_shell_jni_UpdateCodeJava2C_##name

JNIEXPORT void UC(initHttpJava2C)(JNIEnv *env, jclass c, jobject assets) { elog(env, "UpdateCode.initHttpJava2C"); }

JNIEXPORT void UC(setPlatForm)(JNIEnv *env, jclass c, jstring pf) {
    char b[256];
    elog(env, "UpdateCode.setPlatForm %s", jstr(env, pf, b, sizeof b));
}

JNIEXPORT jint UC(checkVersion)(JNIEnv *env, jclass c, jstring resPath, jstring pkg) {
    int rc = update_check_version(env, resPath);
    elog(env, "UpdateCode.checkVersion %s -> %d", update_res_path, rc);
    return rc;
}

JNIEXPORT jint UC(checkCodeVersion)(JNIEnv *env, jclass c) {
    char s[64], l[64];
    int rc = RESULT_DOWNLOAD_FILE_FAILURE;
    if (update_server_attr(env, "codeVersion.xml", "code", s, sizeof s) == 0
        && update_local_attr("codeVersion.xml", "code", l, sizeof l) == 0)
        rc = update_vcmp(s, l) > 0 ? UPDATE_CODE : UPDATE_NONE;
    elog(env, "UpdateCode.checkCodeVersion -> %d", rc);
    return rc;
}

JNIEXPORT jstring UC(getUpdateFileSize)(JNIEnv *env, jclass c, jint type) { return update_file_size(env, type); }

JNIEXPORT jint UC(downLoadCodePak)(JNIEnv *env, jclass c, jstring savePath) {
    char dst[4096];
    int rc = update_download(env, "code.zip", jstr(env, savePath, dst, sizeof dst), 1);
    elog(env, "UpdateCode.downLoadCodePak %s -> %d", dst, rc);
    return rc;
}

JNIEXPORT void UC(setCodeVersionChange)(JNIEnv *env, jclass c) {
    char code[64], path[4096];
    update_server_attr(env, "codeVersion.xml", "code", code, sizeof code);
    snprintf(path, sizeof path, "%scodeVersion.xml", update_res_path);
    FILE *f = fopen(path, "w");
    if (f != NULL) { fprintf(f, "<codeVersion code=\"%s\"/>\n", code); fclose(f); }
    elog(env, "UpdateCode.setCodeVersionChange %s", code);
}

JNIEXPORT jstring UC(getBaseVersion)(JNIEnv *env, jclass c, jstring resPath) {
    char res[2048], path[4096], base[64];
    snprintf(path, sizeof path, "%s/resVersion.xml", jstr(env, resPath, res, sizeof res));
    read_attr(path, "base", base, sizeof base);
    return (*env)->NewStringUTF(env, base);
}

JNIEXPORT jint UC(checkPakBag)(JNIEnv *env, jclass c, jstring resPath, jstring md51, jstring md52) {
    char res[2048], m1[64], m2[64], p1[4096], p2[4096];
    jstr(env, resPath, res, sizeof res);
    snprintf(p1, sizeof p1, "%s/media1.pak", res);
    snprintf(p2, sizeof p2, "%s/media2.pak", res);
    int rc = same_md5(p1, jstr(env, md51, m1, sizeof m1)) && same_md5(p2, jstr(env, md52, m2, sizeof m2)) ? 0 : 1;
    elog(env, "UpdateCode.checkPakBag -> %d", rc);
    return rc;
}

JNIEXPORT jint UC(validationMedia)(JNIEnv *env, jclass c, jint type, jstring tempPath, jstring resPath, jint mediaType) {
    char srv[2048], temp[2048], p[4096], s[4096], md5[33];
    update_server_dir(env, srv, sizeof srv);
    jstr(env, tempPath, temp, sizeof temp);
    int rc = 0;
    for (int i = 1; i <= 2; i++) {
        snprintf(s, sizeof s, "%s/media%d.pak", srv, i);
        snprintf(p, sizeof p, "%s/media%d.pak", temp, i);
        if (update_md5_file(s, md5) != 0 || !same_md5(p, md5)) rc = 1;
    }
    elog(env, "UpdateCode.validationMedia -> %d", rc);
    return rc;
}

static jint download_media(JNIEnv *env, int n, jstring savePath) {
    char dir[2048], name[32], dst[4096], md5[33], method[32];
    jstr(env, savePath, dir, sizeof dir);
    mkdir(dir, 0755);
    snprintf(name, sizeof name, "media%d.pak", n);
    snprintf(dst, sizeof dst, "%s/%s", dir, name);
    int rc = update_download(env, name, dst, n);
    if (rc == RESULT_SUCCESS && update_md5_file(dst, md5) == 0) {
        snprintf(method, sizeof method, "setMedia%dPakMD5", n);
        c2java(env, method, md5);
    }
    elog(env, "UpdateCode.downLoadMedia%dPak %s -> %d", n, dst, rc);
    return rc;
}

JNIEXPORT jint UC(downLoadMedia1Pak)(JNIEnv *env, jclass c, jint type, jstring savePath) { return download_media(env, 1, savePath); }

JNIEXPORT jint UC(downLoadMedia2Pak)(JNIEnv *env, jclass c, jint type, jstring savePath) { return download_media(env, 2, savePath); }

JNIEXPORT jint UC(downLoadSound)(JNIEnv *env, jclass c, jint type, jstring savePath) {
    char dir[2048], dst[4096];
    snprintf(dst, sizeof dst, "%s/Sound", jstr(env, savePath, dir, sizeof dir));
    int rc = update_download(env, "Sound", dst, 3);
    elog(env, "UpdateCode.downLoadSound %s -> %d", dst, rc);
    return rc;
}

JNIEXPORT jint UC(copyMediaPak)(JNIEnv *env, jclass c, jstring tempPath, jstring resPath, jint mediaType) {
    char temp[2048], res[2048], s[4096], d[4096];
    jstr(env, tempPath, temp, sizeof temp);
    jstr(env, resPath, res, sizeof res);
    int rc = RESULT_SUCCESS;
    for (int i = 1; i <= 2; i++) {
        if (!(mediaType & i)) continue;
        snprintf(s, sizeof s, "%s/media%d.pak", temp, i);
        snprintf(d, sizeof d, "%s/media%d.pak", res, i);
        if (update_copy_file(s, d) != 0) rc = RESULT_DOWNLOAD_FILE_FAILURE;
    }
    elog(env, "UpdateCode.copyMediaPak %d -> %d", mediaType, rc);
    return rc;
}

JNIEXPORT jint UC(getCurDownLoadSize)(JNIEnv *env, jclass c) { return update_cur_size; }

JNIEXPORT jint UC(getDownLoadSize)(JNIEnv *env, jclass c) { return update_total_size; }

JNIEXPORT jint UC(getCurDownLoadIndex)(JNIEnv *env, jclass c) { return update_cur_index; }
#endif
