/*
 * Stand-in for the game's native libraries (libInterfaceJava2C.so, libCodeUpdate.so): shared
 * helpers. Every call is reported through android.util.Log under the tag "Engine".
 */
#ifndef STUB_H
#define STUB_H

#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LOG_TAG "Engine"

static void elog(JNIEnv *env, const char *fmt, ...) {
    char buf[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) { (*env)->ExceptionClear(env); fprintf(stderr, "%s: %s\n", LOG_TAG, buf); return; }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, LOG_TAG);
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf ("" for null). */
static const char *jstr(JNIEnv *env, jstring s, char *buf, size_t size) {
    buf[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

/* Calls a static void method of shell.jni.C2Java that takes one String. */
static void c2java(JNIEnv *env, const char *method, const char *arg) {
    jclass cls = (*env)->FindClass(env, "shell/jni/C2Java");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, method, "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, arg);
    (*env)->CallStaticVoidMethod(env, cls, m, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

/* Reads a whole file into a new buffer (NULL when missing). */
static char *read_text(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(n + 1);
    n = (long) fread(buf, 1, n, f);
    buf[n] = 0;
    fclose(f);
    return buf;
}

int update_copy_file(const char *src, const char *dst);
void update_server_dir(JNIEnv *env, char *out, size_t size);

#endif
