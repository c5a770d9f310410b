/*
 * libmonitor: JNIUtilsMonitor.monitor(path) starts one background watcher. While the app's
 * directory at path exists it calls JNIUtilsMonitor.ndkNotify() (wake up and restart the
 * heartbeat) at once and then once a minute; it ends when the directory is gone.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>

#define INTERVAL_SECONDS 60

static JavaVM *vm;
static jclass monitor_class;
static char *watched;
static int running;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void *watch(void *arg)
{
	JNIEnv *env;
	struct stat st;
	jmethodID notify;
	(void)arg;
	if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL) != JNI_OK)
		return NULL;
	notify = (*env)->GetStaticMethodID(env, monitor_class, "ndkNotify", "()V");
	for (;;) {
		pthread_mutex_lock(&lock);
		if (!notify || stat(watched, &st) != 0 || !S_ISDIR(st.st_mode)) {
			running = 0;
			pthread_mutex_unlock(&lock);
			break;
		}
		pthread_mutex_unlock(&lock);
		(*env)->CallStaticVoidMethod(env, monitor_class, notify);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionDescribe(env);
		sleep(INTERVAL_SECONDS);
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_cq_dddh_jni_JNIUtilsMonitor_monitor(JNIEnv *env, jobject thiz, jstring path)
{
	const char *p;
	pthread_t t;
	pthread_attr_t attr;
	int rc = 0;
	if (!path)
		return 1;
	pthread_mutex_lock(&lock);
	if (!vm)
		(*env)->GetJavaVM(env, &vm);
	if (!monitor_class)
		monitor_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
	p = (*env)->GetStringUTFChars(env, path, NULL);
	free(watched);
	watched = strdup(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!running) {
		pthread_attr_init(&attr);
		pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
		if (pthread_create(&t, &attr, watch, NULL) == 0)
			running = 1;
		else
			rc = 1;
		pthread_attr_destroy(&attr);
	}
	pthread_mutex_unlock(&lock);
	return rc;
}
