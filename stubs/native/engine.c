/*
 * Stand-in for the game engine library libInterfaceJava2C.so: the natives of shell.jni.Java2C,
 * shell.jni.UpdateResJava2C and shell.game3d.lib.Game3dRenderer. It renders nothing: it reports
 * every call with its arguments through android.util.Log (tag "Engine") and keeps plain state.
 */
#define _GNU_SOURCE
#include "stub.h"
#include <dlfcn.h>
#include <unistd.h>

int update_check_version(JNIEnv *env, jstring resPath);
jstring update_file_size(JNIEnv *env, int type);
int update_server_attr(JNIEnv *env, const char *file, const char *attr, char *out, size_t size);
int update_local_attr(const char *file, const char *attr, char *out, size_t size);
int update_vcmp(const char *a, const char *b);
int update_download(JNIEnv *env, const char *name, const char *dst, int index);
extern char update_res_path[2048];
extern volatile int update_cur_size, update_total_size, update_validation;

/* engine state */
static char write_path[2048];
static char text_input[4096];
static long frames;
static int paused;

static int engine_here;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    Dl_info info;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    if (dladdr((void *) &engine_here, &info) && info.dli_fname != NULL) elog(env, "library loaded %s", info.dli_fname);
    return JNI_VERSION_1_6;
}

#define J(name) JNICALL Java_shell_jni_Java2C_##name
#define S(var, arg) char var[4096]; jstr(env, arg, var, sizeof var)
#define CALL0(name) JNIEXPORT void J(name)(JNIEnv *env, jclass c) { elog(env, #name); }
#define CALL_S(name) JNIEXPORT void J(name)(JNIEnv *env, jclass c, jstring a) { S(s, a); elog(env, #name " %s", s); }
#define CALL_I(name) JNIEXPORT void J(name)(JNIEnv *env, jclass c, jint a) { elog(env, #name " %d", a); }
#define CALL_III(name) JNIEXPORT void J(name)(JNIEnv *env, jclass c, jint a, jint b, jint d) { elog(env, #name " %d %d %d", a, b, d); }

JNIEXPORT jboolean J(initGame)(JNIEnv *env, jclass c, jstring writeFilePath, jstring resourcePath, jstring packageName,
                               jint width, jint height, jobject assets) {
    S(res, resourcePath);
    jstr(env, writeFilePath, write_path, sizeof write_path);
    jboolean ok = access(res, R_OK) == 0;
    frames = 0;
    paused = 0;
    elog(env, "initGame %s %s %dx%d -> %s", write_path, res, width, height, ok ? "true" : "false");
    return ok;
}

JNIEXPORT void J(resetWindow)(JNIEnv *env, jclass c, jint w, jint h) { elog(env, "resetWindow %d %d", w, h); }
JNIEXPORT void J(onGamePause)(JNIEnv *env, jclass c) { paused = 1; elog(env, "onGamePause"); }
JNIEXPORT void J(onGameResume)(JNIEnv *env, jclass c) { paused = 0; elog(env, "onGameResume"); }
JNIEXPORT void J(tick)(JNIEnv *env, jclass c) { elog(env, "tick %ld", ++frames); }
CALL0(pauseBackGroundMusic)
CALL0(resumeBackGroundMusic)
CALL0(soundRecordingPlayStart)
CALL0(soundRecordingStop)
CALL_III(touchBegin)
CALL_III(touchMove)
CALL_III(touchEnd)
CALL0(keycodeBack)
CALL_S(setAccountString)
CALL0(accountChange)
CALL_S(setLoginMac)
CALL0(onDestory)
CALL_S(setFbFriendList)
CALL_I(setBatteryLevel)
CALL0(setRecordDownLoadState)
CALL_S(setDeviceMsg)
CALL_S(SendEventFireLuaEx)
CALL_S(setPlatformChannel)
CALL_I(setAppStoreComment)
CALL_S(sendMsgToClient)
CALL_S(setMyFbId)
CALL_I(setRecordErrorCode)
CALL_S(SendService)
CALL0(StopMovie)

JNIEXPORT jstring J(getOpentionText)(JNIEnv *env, jclass c) {
    elog(env, "getOpentionText");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void J(setGirlInfo)(JNIEnv *env, jclass c, jint id, jstring json) { S(s, json); elog(env, "setGirlInfo %d %s", id, s); }
JNIEXPORT void J(sendShowRoomsData)(JNIEnv *env, jclass c, jint n, jstring json) { S(s, json); elog(env, "sendShowRoomsData %d %s", n, s); }
JNIEXPORT void J(setScreenShotLink)(JNIEnv *env, jclass c, jstring type, jstring link) {
    S(t, type);
    S(l, link);
    elog(env, "setScreenShotLink %s %s", t, l);
}
JNIEXPORT void J(setRecordParam)(JNIEnv *env, jclass c, jstring url, jint len, jstring text) {
    S(u, url);
    S(t, text);
    elog(env, "setRecordParam %s %d %s", u, len, t);
}
JNIEXPORT void J(setEditTextShow)(JNIEnv *env, jclass c, jboolean show) { elog(env, "setEditTextShow %s", show ? "true" : "false"); }
JNIEXPORT void J(setEditTextResult)(JNIEnv *env, jclass c, jstring r) { S(s, r); elog(env, "setEditTextResult %s", s); }
JNIEXPORT void J(setNewVersion)(JNIEnv *env, jclass c, jboolean n) { elog(env, "setNewVersion %s", n ? "true" : "false"); }

/* Reads the message at url (a file path, or a name in the update server folder) and hands it back. */
JNIEXPORT void J(JCPthreadDownMessage)(JNIEnv *env, jclass c, jstring url) {
    S(u, url);
    char srv[2048], path[4096];
    const char *p = strncmp(u, "file://", 7) == 0 ? u + 7 : u;
    if (p[0] != '/') {
        update_server_dir(env, srv, sizeof srv);
        snprintf(path, sizeof path, "%s/%s", srv, p);
        p = path;
    }
    char *text = read_text(p);
    elog(env, "JCPthreadDownMessage %s -> %s", u, text ? "ok" : "missing");
    c2java(env, "SetBackResult", text ? text : "");
    free(text);
}

/* Copies a file of the update server folder into the game folder. */
static void fetch(JNIEnv *env, const char *name, const char *dir) {
    char srv[2048], s[4096], d[4096];
    update_server_dir(env, srv, sizeof srv);
    snprintf(s, sizeof s, "%s/%s", srv, name);
    snprintf(d, sizeof d, "%s%s", dir, name);
    elog(env, "fetch %s -> %s", name, update_copy_file(s, d) == 0 ? "ok" : "missing");
}

JNIEXPORT void J(GetRoleMsg)(JNIEnv *env, jclass c) { elog(env, "GetRoleMsg"); fetch(env, "roleInfo.xml", write_path); }

/* -------------------------------------- Game3dRenderer -------------------------------------- */
#define R(name) JNICALL Java_shell_game3d_lib_Game3dRenderer_##name

JNIEXPORT void R(nativeInsertText)(JNIEnv *env, jclass c, jstring t) {
    S(s, t);
    strncat(text_input, s, sizeof text_input - strlen(text_input) - 1);
    elog(env, "nativeInsertText %s", s);
}

JNIEXPORT void R(nativeDeleteBackward)(JNIEnv *env, jclass c) {
    size_t n = strlen(text_input);
    if (n > 0) text_input[n - 1] = 0;
    elog(env, "nativeDeleteBackward");
}

JNIEXPORT jstring R(nativeGetContentText)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, text_input); }

/* -------------------------------------- UpdateResJava2C -------------------------------------- */
#define UR(name) JNICALL Java_shell_jni_UpdateResJava2C_##name

JNIEXPORT void UR(initHttpJava2C)(JNIEnv *env, jclass c, jobject assets) { elog(env, "UpdateRes.initHttpJava2C"); }
JNIEXPORT void UR(setPlatForm)(JNIEnv *env, jclass c, jstring pf) { S(s, pf); elog(env, "UpdateRes.setPlatForm %s", s); }

JNIEXPORT jint UR(checkVersion)(JNIEnv *env, jclass c, jstring resPath, jstring pkg) {
    int rc = update_check_version(env, resPath);
    elog(env, "UpdateRes.checkVersion %s -> %d", update_res_path, rc);
    return rc;
}

JNIEXPORT jstring UR(getUpdateFileSize)(JNIEnv *env, jclass c, jint type) { return update_file_size(env, type); }

/* Writes the game folder's resVersion.xml. */
static void write_res_version(const char *base, const char *res) {
    char path[4096];
    snprintf(path, sizeof path, "%sresVersion.xml", update_res_path);
    FILE *f = fopen(path, "w");
    if (f != NULL) { fprintf(f, "<resVersion base=\"%s\" res=\"%s\"/>\n", base, res); fclose(f); }
}

JNIEXPORT jint UR(updateResPak)(JNIEnv *env, jclass c) {
    char base[64], res[64];
    int rc = update_download(env, "res", update_res_path, 1);
    if (rc == 200 && update_local_attr("resVersion.xml", "base", base, sizeof base) == 0
        && update_server_attr(env, "resVersion.xml", "res", res, sizeof res) == 0)
        write_res_version(base, res);
    elog(env, "UpdateRes.updateResPak -> %d", rc);
    return rc;
}

JNIEXPORT jint UR(updateCrossResPak)(JNIEnv *env, jclass c) {
    char base[64];
    int rc = update_download(env, "cross", update_res_path, 1);
    if (rc == 200 && update_server_attr(env, "resVersion.xml", "base", base, sizeof base) == 0)
        write_res_version(base, base);
    elog(env, "UpdateRes.updateCrossResPak -> %d", rc);
    return rc;
}

JNIEXPORT jint UR(downLoadForcePak)(JNIEnv *env, jclass c, jstring packName, jstring savePath) {
    S(dst, savePath);
    int rc = update_download(env, "force.apk", dst, 1);
    elog(env, "UpdateRes.downLoadForcePak %s -> %d", dst, rc);
    return rc;
}

JNIEXPORT jstring UR(getCurVersion)(JNIEnv *env, jclass c, jstring resPath) {
    char v[64];
    update_local_attr("resVersion.xml", "res", v, sizeof v);
    return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jstring UR(getUpVersion)(JNIEnv *env, jclass c) {
    char v[64];
    update_server_attr(env, "resVersion.xml", "res", v, sizeof v);
    return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jint UR(getCurDownLoadSize)(JNIEnv *env, jclass c) { return update_cur_size; }
JNIEXPORT jint UR(getDownLoadSize)(JNIEnv *env, jclass c) { return update_total_size; }
JNIEXPORT jboolean UR(getIsValidation)(JNIEnv *env, jclass c) { return update_validation ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT void UR(getAnnouncementMsgFunction)(JNIEnv *env, jclass c, jint type) { elog(env, "UpdateRes.getAnnouncementMsgFunction %d", type); }

JNIEXPORT jstring UR(getAnnouncementContent)(JNIEnv *env, jclass c) {
    char srv[2048], path[4096];
    update_server_dir(env, srv, sizeof srv);
    snprintf(path, sizeof path, "%s/announcement.txt", srv);
    char *text = read_text(path);
    jstring s = (*env)->NewStringUTF(env, text ? text : "");
    free(text);
    elog(env, "UpdateRes.getAnnouncementContent");
    return s;
}

JNIEXPORT jboolean UR(GetIsForceUpdate)(JNIEnv *env, jclass c) {
    char srv[2048], path[4096];
    update_server_dir(env, srv, sizeof srv);
    snprintf(path, sizeof path, "%s/force.apk", srv);
    jboolean force = access(path, R_OK) == 0;
    elog(env, "UpdateRes.GetIsForceUpdate -> %s", force ? "true" : "false");
    return force;
}

JNIEXPORT void UR(getServerXml)(JNIEnv *env, jclass c) { elog(env, "UpdateRes.getServerXml"); fetch(env, "serverList.xml", update_res_path); }
JNIEXPORT void UR(GetServerXml)(JNIEnv *env, jclass c, jint type) { elog(env, "UpdateRes.GetServerXml %d", type); fetch(env, "serverList.xml", update_res_path); }

JNIEXPORT jint UR(selectServerCompareVersion)(JNIEnv *env, jclass c) {
    char s[64], l[64];
    int rc = update_server_attr(env, "resVersion.xml", "res", s, sizeof s) == 0
             && update_local_attr("resVersion.xml", "res", l, sizeof l) == 0 && update_vcmp(s, l) > 0;
    elog(env, "UpdateRes.selectServerCompareVersion -> %d", rc);
    return rc;
}
