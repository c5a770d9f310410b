/*
 * libdddh: the natives of com.cq.dddh.jni.JNIUtils. Each call is an HTTP/1.0 GET
 * /native/NAME?params to the server at system property dddh.native ("host:port"). The answer
 * (GBK) is lines: the return code, then "srcUid type text" for each message, handed to
 * JNIUtils.ndkmsg(long, short, byte[]) (type 100: a message for this user, 10100: a send result).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>

#define ERR_NET 3 /* "操作内存数据库失败(网络中断、取值失败等)" */

typedef struct { char *p; size_t n, cap; } buf_t;

static void put(buf_t *b, const char *s, size_t n)
{
	if (b->n + n + 1 > b->cap) {
		b->cap = (b->n + n + 1) * 2;
		b->p = realloc(b->p, b->cap);
	}
	memcpy(b->p + b->n, s, n);
	b->n += n;
	b->p[b->n] = 0;
}

static void puts_(buf_t *b, const char *s) { put(b, s, strlen(s)); }

/* Appends name=value with every byte but [A-Za-z0-9] percent-encoded. */
static void param(buf_t *b, const char *name, const unsigned char *v, size_t n)
{
	static const char hex[] = "0123456789ABCDEF";
	char e[3] = { '%', 0, 0 };
	size_t i;
	puts_(b, b->n && b->p[b->n - 1] != '?' ? "&" : "");
	puts_(b, name);
	puts_(b, "=");
	for (i = 0; i < n; i++) {
		unsigned char c = v[i];
		if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			put(b, (const char *)&v[i], 1);
		} else {
			e[1] = hex[c >> 4];
			e[2] = hex[c & 15];
			put(b, e, 3);
		}
	}
}

static void param_s(buf_t *b, const char *name, const char *v) { param(b, name, (const unsigned char *)v, strlen(v)); }

static void param_j(JNIEnv *env, buf_t *b, const char *name, jstring s)
{
	const char *v = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	param_s(b, name, v ? v : "");
	if (v)
		(*env)->ReleaseStringUTFChars(env, s, v);
}

static void param_b(JNIEnv *env, buf_t *b, const char *name, jbyteArray a)
{
	jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
	jbyte *v = n ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;
	param(b, name, (const unsigned char *)v, n);
	if (v)
		(*env)->ReleaseByteArrayElements(env, a, v, JNI_ABORT);
}

/* host and port from System.getProperty("dddh.native"); 0 when set. */
static int address(JNIEnv *env, char *host, size_t hn, char *port, size_t pn)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "dddh.native"));
	const char *s, *c;
	int rc = -1;
	if (!v)
		return -1;
	s = (*env)->GetStringUTFChars(env, v, NULL);
	c = strrchr(s, ':');
	if (c && (size_t)(c - s) < hn && strlen(c + 1) < pn) {
		memcpy(host, s, c - s);
		host[c - s] = 0;
		strcpy(port, c + 1);
		rc = 0;
	}
	(*env)->ReleaseStringUTFChars(env, v, s);
	return rc;
}

/* GET /native/<query>; puts the response body in out. 0 on an HTTP 200. */
static int get(JNIEnv *env, const char *query, buf_t *out)
{
	char host[256], port[16], chunk[4096];
	struct addrinfo hints, *ai = NULL;
	struct timeval tv = { 15, 0 };
	buf_t req = { 0 }, resp = { 0 };
	ssize_t n;
	char *body;
	int fd = -1, rc = -1;

	if (address(env, host, sizeof host, port, sizeof port))
		return -1;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &ai) || !ai)
		return -1;
	fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
	if (fd >= 0) {
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
	}
	if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
		puts_(&req, "GET /native/");
		puts_(&req, query);
		puts_(&req, " HTTP/1.0\r\nHost: ");
		puts_(&req, host);
		puts_(&req, "\r\nConnection: close\r\n\r\n");
		if (send(fd, req.p, req.n, 0) == (ssize_t)req.n) {
			while ((n = recv(fd, chunk, sizeof chunk, 0)) > 0)
				put(&resp, chunk, n);
			body = resp.p ? strstr(resp.p, "\r\n\r\n") : NULL;
			if (body && resp.n > 12 && memcmp(resp.p + 9, "200", 3) == 0) {
				put(out, body + 4, resp.n - (body + 4 - resp.p));
				rc = 0;
			}
		}
	}
	if (fd >= 0)
		close(fd);
	freeaddrinfo(ai);
	free(req.p);
	free(resp.p);
	return rc;
}

/* Runs a call: returns its code and hands each message line to JNIUtils.ndkmsg. */
static jint call(JNIEnv *env, jobject thiz, buf_t *query)
{
	buf_t body = { 0 };
	char *line, *next, *sp1, *sp2, *end;
	jint code = ERR_NET;
	jclass cls;
	jmethodID ndkmsg;

	if (get(env, query->p, &body) == 0 && body.p) {
		code = (jint)strtol(body.p, NULL, 10);
		cls = (*env)->GetObjectClass(env, thiz);
		ndkmsg = (*env)->GetStaticMethodID(env, cls, "ndkmsg", "(JS[B)V");
		end = body.p + body.n;
		for (line = strchr(body.p, '\n'); ndkmsg && line && line + 1 < end; line = next) {
			line++;
			next = memchr(line, '\n', end - line);
			if (!next)
				next = end;
			sp1 = memchr(line, ' ', next - line);
			sp2 = sp1 ? memchr(sp1 + 1, ' ', next - sp1 - 1) : NULL;
			if (sp2) {
				jbyteArray msg = (*env)->NewByteArray(env, (jsize)(next - sp2 - 1));
				(*env)->SetByteArrayRegion(env, msg, 0, (jsize)(next - sp2 - 1), (const jbyte *)(sp2 + 1));
				(*env)->CallStaticVoidMethod(env, cls, ndkmsg, (jlong)strtoll(line, NULL, 10),
						(jshort)strtol(sp1 + 1, NULL, 10), msg);
				if ((*env)->ExceptionCheck(env))
					(*env)->ExceptionDescribe(env);
				(*env)->DeleteLocalRef(env, msg);
			}
			if (next == end)
				break;
		}
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
	}
	free(body.p);
	free(query->p);
	return code;
}

/* Degrees as decimal text, independent of the C locale. */
static void param_d(buf_t *b, const char *name, double d)
{
	char num[64];
	long long u = (long long)(d < 0 ? -d * 1e6 + 0.5 : d * 1e6 + 0.5);
	snprintf(num, sizeof num, "%s%lld.%06lld", d < 0 ? "-" : "", u / 1000000, u % 1000000);
	param_s(b, name, num);
}

static void start(buf_t *q, const char *name, jlong phone)
{
	char num[32];
	puts_(q, name);
	puts_(q, "?");
	snprintf(num, sizeof num, "%lld", (long long)phone);
	param_s(q, "phone", num);
}

JNIEXPORT jint JNICALL Java_com_cq_dddh_jni_JNIUtils_regcode(JNIEnv *env, jobject thiz, jlong phone)
{
	buf_t q = { 0 };
	start(&q, "regcode", phone);
	return call(env, thiz, &q);
}

JNIEXPORT jint JNICALL Java_com_cq_dddh_jni_JNIUtils_active(JNIEnv *env, jobject thiz, jlong phone, jdouble lat, jdouble lng)
{
	buf_t q = { 0 };
	start(&q, "active", phone);
	param_d(&q, "lat", lat);
	param_d(&q, "lng", lng);
	return call(env, thiz, &q);
}

JNIEXPORT jint JNICALL Java_com_cq_dddh_jni_JNIUtils_reguser(JNIEnv *env, jobject thiz, jlong phone, jstring code)
{
	buf_t q = { 0 };
	start(&q, "reguser", phone);
	param_j(env, &q, "code", code);
	return call(env, thiz, &q);
}

JNIEXPORT jint JNICALL Java_com_cq_dddh_jni_JNIUtils_login(JNIEnv *env, jobject thiz, jlong phone, jstring pwd)
{
	buf_t q = { 0 };
	start(&q, "login", phone);
	param_j(env, &q, "pwd", pwd);
	return call(env, thiz, &q);
}

JNIEXPORT jint JNICALL Java_com_cq_dddh_jni_JNIUtils_getpwd(JNIEnv *env, jobject thiz, jlong phone)
{
	buf_t q = { 0 };
	start(&q, "getpwd", phone);
	return call(env, thiz, &q);
}

JNIEXPORT jint JNICALL Java_com_cq_dddh_jni_JNIUtils_sendmsg(JNIEnv *env, jobject thiz, jlong src, jbyteArray msg,
		jlong tar, jint type, jbyteArray durl)
{
	buf_t q = { 0 };
	char num[32];
	puts_(&q, "sendmsg?");
	snprintf(num, sizeof num, "%lld", (long long)src);
	param_s(&q, "src", num);
	snprintf(num, sizeof num, "%lld", (long long)tar);
	param_s(&q, "tar", num);
	snprintf(num, sizeof num, "%d", (int)type);
	param_s(&q, "type", num);
	param_b(env, &q, "msg", msg);
	param_b(env, &q, "durl", durl);
	return call(env, thiz, &q);
}
