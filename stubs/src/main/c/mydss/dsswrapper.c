/* Stand-in for the signing SDK's native library "dsswrapper" (DSSMobileLibraryWrapper): keeps keys in a
 * handle table and does the key work that the stand-in DSS server (stubs.dss.DssServer) expects:
 * password-protected key blobs, transport unwrapping of issued keys, HMAC-SHA256, nonces.
 * Blob (82 bytes): salt[16] | ct[34] | tag[32]; K = SHA256("dss-blob" | kid | 0 | password | salt);
 * ct = (flags[2] | key[32]) XOR stream(K); tag = HMAC(K, salt | ct).
 * Issued keys: nonce[16] | ct[164] | tag[32]; K = SHA256("dss-transport" | T | serverKey | nonce),
 * plain = auth blob | hmac blob. T = transport key, sent as the "public key info". */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "sha256.h"

#define KEY_LEN 32
#define BLOB_LEN 82
#define MAX_KEYS 256

typedef struct { int used; jlong handle; uint8_t key[KEY_LEN]; uint16_t flags; } slot_t;
static slot_t slots[MAX_KEYS];
static jlong serial = 0;
/* the SDK calls in from its background tasks and the UI thread at once */
static pthread_mutex_t table = PTHREAD_MUTEX_INITIALIZER;

static void random_bytes(uint8_t *out, size_t n) {
    FILE *f = fopen("/dev/urandom", "rb");
    if (f) { if (fread(out, 1, n, f) != n) memset(out, 0, n); fclose(f); }
}

/* A handle names its slot and the key put there: once freed it never names the slot's next key. */
static jlong put_key(const uint8_t *key, uint16_t flags) {
    jlong h = 0;
    pthread_mutex_lock(&table);
    for (int i = 1; i < MAX_KEYS; i++) if (!slots[i].used) {
        slots[i].used = 1; memcpy(slots[i].key, key, KEY_LEN); slots[i].flags = flags;
        h = slots[i].handle = (++serial << 8) | i;
        break;
    }
    pthread_mutex_unlock(&table);
    return h;
}

static slot_t *find_key(jlong h) {
    long i = (long) (h & 0xff);
    if (h <= 0 || i <= 0 || !slots[i].used || slots[i].handle != h) return NULL;
    return &slots[i];
}

/* copies the handle's key into out; 1 for an unknown or freed handle */
static int get_key(jlong h, slot_t *out) {
    pthread_mutex_lock(&table);
    slot_t *s = find_key(h);
    if (s) *out = *s;
    pthread_mutex_unlock(&table);
    return s ? 0 : 1;
}

static void stream(const uint8_t k[32], uint8_t *out, size_t n) {
    uint8_t block[33], dig[32];
    memcpy(block, k, 32);
    for (size_t off = 0, c = 1; off < n; off += 32, c++) {
        block[32] = (uint8_t) c;
        sha256(block, 33, dig);
        size_t m = n - off < 32 ? n - off : 32;
        memcpy(out + off, dig, m);
    }
}

static void blob_key(const uint8_t *kid, size_t kidLen, const uint8_t *pwd, size_t pwdLen, const uint8_t *salt, uint8_t out[32]) {
    sha256_ctx c; sha256_init(&c);
    sha256_update(&c, (const uint8_t *) "dss-blob", 8);
    sha256_update(&c, kid, kidLen);
    uint8_t zero = 0; sha256_update(&c, &zero, 1);
    sha256_update(&c, pwd, pwdLen);
    sha256_update(&c, salt, 16);
    sha256_final(&c, out);
}

/* 0 ok, 5 wrong password / damaged blob */
static int open_blob(const uint8_t *kid, size_t kidLen, const uint8_t *pwd, size_t pwdLen, const uint8_t *blob, size_t len,
                     uint8_t key[32], uint16_t *flags) {
    if (len < BLOB_LEN) return 5;
    uint8_t k[32], tag[32], ks[34], plain[34];
    blob_key(kid, kidLen, pwd, pwdLen, blob, k);
    hmac_sha256(k, 32, blob, 16 + 34, tag);
    if (memcmp(tag, blob + 50, 32) != 0) return 5;
    stream(k, ks, 34);
    for (int i = 0; i < 34; i++) plain[i] = blob[16 + i] ^ ks[i];
    *flags = (uint16_t) ((plain[0] << 8) | plain[1]);
    memcpy(key, plain + 2, 32);
    return 0;
}

static void seal_blob(const uint8_t *kid, size_t kidLen, const uint8_t *pwd, size_t pwdLen, const uint8_t key[32], uint16_t flags,
                      uint8_t out[BLOB_LEN]) {
    uint8_t k[32], ks[34], plain[34];
    random_bytes(out, 16);
    blob_key(kid, kidLen, pwd, pwdLen, out, k);
    plain[0] = (uint8_t) (flags >> 8); plain[1] = (uint8_t) flags;
    memcpy(plain + 2, key, 32);
    stream(k, ks, 34);
    for (int i = 0; i < 34; i++) out[16 + i] = plain[i] ^ ks[i];
    hmac_sha256(k, 32, out, 50, out + 50);
}

static void set_char(JNIEnv *env, jobject holder, uint16_t v) {
    if (!holder) return;
    jclass cls = (*env)->GetObjectClass(env, holder);
    jfieldID f = (*env)->GetFieldID(env, cls, "value", "C");
    if (f) (*env)->SetCharField(env, holder, f, (jchar) v);
}

static void set_long(JNIEnv *env, jlongArray a, jlong v) { if (a) (*env)->SetLongArrayRegion(env, a, 0, 1, &v); }
static void set_int(JNIEnv *env, jintArray a, jint v) { if (a) (*env)->SetIntArrayRegion(env, a, 0, 1, &v); }

/* copies a Java array (or its first n bytes) into malloc'ed memory */
static uint8_t *bytes(JNIEnv *env, jbyteArray a, jint n, jint *outLen) {
    if (!a) { *outLen = 0; return calloc(1, 1); }
    jint len = (*env)->GetArrayLength(env, a);
    if (n >= 0 && n < len) len = n;
    uint8_t *p = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *) p);
    *outLen = len;
    return p;
}

#define FN(name) Java_ru_zaltevio_mydss_sdk_v2_DSSMobileLibraryWrapper_##name

JNIEXPORT jint JNICALL FN(addEntropy)(JNIEnv *env, jclass c, jbyteArray e) { return e ? 0 : 1; }

JNIEXPORT jint JNICALL FN(genNonce)(JNIEnv *env, jclass c, jbyteArray out) {
    if (!out) return 1;
    jint n = (*env)->GetArrayLength(env, out);
    uint8_t *p = malloc(n + 1); random_bytes(p, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) p); free(p);
    return 0;
}

JNIEXPORT jint JNICALL FN(freeHandle)(JNIEnv *env, jclass c, jlong h) {
    pthread_mutex_lock(&table);
    slot_t *s = find_key(h);
    if (s) memset(s, 0, sizeof(*s));
    pthread_mutex_unlock(&table);
    return s ? 0 : 1;
}

/* (key, data, dataLen, ownKey, out): HMAC-SHA256 of the first dataLen bytes, truncated to out's length */
JNIEXPORT jint JNICALL FN(generateHMAC)(JNIEnv *env, jclass c, jlong h, jbyteArray data, jint len, jint ownKey, jbyteArray out) {
    slot_t s; if (get_key(h, &s) || !data || !out) return 1;
    jint n; uint8_t *d = bytes(env, data, len, &n), mac[32];
    hmac_sha256(s.key, KEY_LEN, d, n, mac); free(d);
    jint outLen = (*env)->GetArrayLength(env, out);
    (*env)->SetByteArrayRegion(env, out, 0, outLen < 32 ? outLen : 32, (jbyte *) mac);
    return 0;
}

JNIEXPORT jint JNICALL FN(getTransportKey)(JNIEnv *env, jclass c, jlongArray out) {
    uint8_t k[32]; random_bytes(k, 32);
    jlong h = put_key(k, 0); if (!h) return 1;
    set_long(env, out, h); return 0;
}

JNIEXPORT jint JNICALL FN(getPublicKeyInfo)(JNIEnv *env, jclass c, jlong h, jbyteArray out, jintArray outLen) {
    slot_t s; if (get_key(h, &s)) return 1;
    set_int(env, outLen, KEY_LEN);
    if (out) (*env)->SetByteArrayRegion(env, out, 0, KEY_LEN, (jbyte *) s.key);
    return 0;
}

/* (transport, serverKey, len, issued, len, outAuth, outHmac, outLen) */
JNIEXPORT jint JNICALL FN(decryptEncryptedKey)(JNIEnv *env, jclass c, jlong h, jbyteArray km, jint kmLen, jbyteArray iv, jint ivLen,
                                                jbyteArray out1, jbyteArray out2, jintArray outLen) {
    slot_t s; if (get_key(h, &s)) return 1;
    jint sn, in; uint8_t *sk = bytes(env, km, kmLen, &sn), *enc = bytes(env, iv, ivLen, &in);
    int rc = 0;
    if (in != 16 + 2 * BLOB_LEN + 32) { rc = 2; goto done; }
    uint8_t k[32], tag[32], plain[2 * BLOB_LEN];
    sha256_ctx ctx; sha256_init(&ctx);
    sha256_update(&ctx, (const uint8_t *) "dss-transport", 13);
    sha256_update(&ctx, s.key, KEY_LEN);
    sha256_update(&ctx, sk, sn);
    sha256_update(&ctx, enc, 16);
    sha256_final(&ctx, k);
    hmac_sha256(k, 32, enc, 16 + 2 * BLOB_LEN, tag);
    if (memcmp(tag, enc + 16 + 2 * BLOB_LEN, 32) != 0) { rc = 3; goto done; }
    stream(k, plain, 2 * BLOB_LEN);
    for (int i = 0; i < 2 * BLOB_LEN; i++) plain[i] ^= enc[16 + i];
    set_int(env, outLen, BLOB_LEN);
    if (out1) (*env)->SetByteArrayRegion(env, out1, 0, BLOB_LEN, (jbyte *) plain);
    if (out2) (*env)->SetByteArrayRegion(env, out2, 0, BLOB_LEN, (jbyte *) (plain + BLOB_LEN));
done:
    free(sk); free(enc); return rc;
}

/* (key, kid, kidLen, password, passwordLen, algId, flags, out, outLen) */
JNIEXPORT jint JNICALL FN(exportKey)(JNIEnv *env, jclass c, jlong h, jbyteArray kid, jint kidLen, jbyteArray pwd, jint pwdLen,
                                      jint algId, jchar flags, jbyteArray out, jintArray outLen) {
    slot_t s; if (get_key(h, &s)) return 1;
    set_int(env, outLen, BLOB_LEN);
    if (!out) return 0;
    jint kn, pn; uint8_t *k = bytes(env, kid, kidLen, &kn), *p = bytes(env, pwd, pwdLen, &pn), blob[BLOB_LEN];
    seal_blob(k, kn, p, pn, s.key, (uint16_t) flags, blob);
    (*env)->SetByteArrayRegion(env, out, 0, BLOB_LEN, (jbyte *) blob);
    free(k); free(p); return 0;
}

JNIEXPORT jint JNICALL FN(exportKeys)(JNIEnv *env, jclass c, jlong hHmac, jlong hAuth, jbyteArray kid, jint kidLen, jbyteArray pwd, jint pwdLen,
                                       jint algId, jbyteArray out, jintArray outLen) {
    slot_t a, b; if (get_key(hHmac, &a) || get_key(hAuth, &b) || !out) return 1;
    jint kn, pn; uint8_t *k = bytes(env, kid, kidLen, &kn), *p = bytes(env, pwd, pwdLen, &pn), blob[2 * BLOB_LEN];
    seal_blob(k, kn, p, pn, a.key, a.flags, blob);
    seal_blob(k, kn, p, pn, b.key, b.flags, blob + BLOB_LEN);
    (*env)->SetByteArrayRegion(env, out, 0, 2 * BLOB_LEN, (jbyte *) blob);
    set_int(env, outLen, 2 * BLOB_LEN);
    free(k); free(p); return 0;
}

/* (kid, kidLen, blob, password, passwordLen, keyOut, flagsOut) */
JNIEXPORT jint JNICALL FN(importEncryptedKey)(JNIEnv *env, jclass c, jbyteArray kid, jint kidLen, jbyteArray blob, jbyteArray pwd, jint pwdLen,
                                               jlongArray keyOut, jobject flagsOut) {
    jint kn, bn, pn; uint8_t *k = bytes(env, kid, kidLen, &kn), *b = bytes(env, blob, -1, &bn), *p = bytes(env, pwd, pwdLen, &pn);
    uint8_t key[32]; uint16_t flags = 0;
    int rc = open_blob(k, kn, p, pn, b, bn, key, &flags);
    if (rc == 0) {
        jlong h = put_key(key, flags);
        if (!h) rc = 1; else { set_long(env, keyOut, h); set_char(env, flagsOut, flags); }
    }
    free(k); free(b); free(p); return rc;
}

JNIEXPORT jint JNICALL FN(importEncryptedKeys)(JNIEnv *env, jclass c, jbyteArray kid, jint kidLen, jbyteArray blob, jbyteArray pwd, jint pwdLen,
                                                jlongArray hmacOut, jlongArray authOut) {
    jint kn, bn, pn; uint8_t *k = bytes(env, kid, kidLen, &kn), *b = bytes(env, blob, -1, &bn), *p = bytes(env, pwd, pwdLen, &pn);
    uint8_t key1[32], key2[32]; uint16_t f1 = 0, f2 = 0;
    int rc = bn < 2 * BLOB_LEN ? 5 : open_blob(k, kn, p, pn, b, BLOB_LEN, key1, &f1);
    if (rc == 0) rc = open_blob(k, kn, p, pn, b + BLOB_LEN, BLOB_LEN, key2, &f2);
    if (rc == 0) { set_long(env, hmacOut, put_key(key1, f1)); set_long(env, authOut, put_key(key2, f2)); }
    free(k); free(b); free(p); return rc;
}

/* raw key = flags[2] | key[32] */
JNIEXPORT jint JNICALL FN(importRawKey)(JNIEnv *env, jclass c, jbyteArray kid, jint kidLen, jbyteArray raw, jlongArray keyOut, jobject flagsOut) {
    jint n; uint8_t *r = bytes(env, raw, -1, &n);
    int rc = 1;
    if (n >= 34) {
        uint16_t flags = (uint16_t) ((r[0] << 8) | r[1]);
        jlong h = put_key(r + 2, flags);
        if (h) { set_long(env, keyOut, h); set_char(env, flagsOut, flags); rc = 0; }
    }
    free(r); return rc;
}

JNIEXPORT jint JNICALL FN(importRawKeys)(JNIEnv *env, jclass c, jbyteArray kid, jint kidLen, jbyteArray raw, jlongArray hmacOut, jlongArray authOut) {
    jint n; uint8_t *r = bytes(env, raw, -1, &n);
    int rc = 1;
    if (n >= 68) {
        set_long(env, hmacOut, put_key(r + 2, (uint16_t) ((r[0] << 8) | r[1])));
        set_long(env, authOut, put_key(r + 36, (uint16_t) ((r[34] << 8) | r[35])));
        rc = 0;
    }
    free(r); return rc;
}
