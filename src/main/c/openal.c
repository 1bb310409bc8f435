/*
 * The native side of com.cynetix.vb.media.OpenAL: plays the PCM WAV that Recorder writes through
 * an OpenAL source at a given pitch. play() blocks until the source has stopped; the other calls
 * come from any thread (the UI thread polls state and position) and act on the latest playback.
 * A mutex guards the shared state; every call is safe with nothing playing or after release.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include <AL/al.h>
#include <AL/alc.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static ALCdevice *device = NULL;
static ALCcontext *context = NULL;
static ALuint source = 0, buffer = 0;
static int loaded = 0;			/* a source and buffer exist */
static int playback = 0;		/* number of the latest playback */
static __thread int mine = 0;	/* the playback this thread started */

static unsigned le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24; }

/* Frees the source, buffer, context and device; the lock is held. */
static void freeAll(void) {
	if (loaded) {
		alSourceStop(source);
		alDeleteSources(1, &source);
		alDeleteBuffers(1, &buffer);
		loaded = 0;
	}
	if (context) {
		alcMakeContextCurrent(NULL);
		alcDestroyContext(context);
		context = NULL;
	}
	if (device) {
		alcCloseDevice(device);
		device = NULL;
	}
}

/*
 * Reads the whole file and finds its format and data; the frame size is taken from channels and
 * bits alone.
 */
static unsigned char *readWav(const char *name, ALenum *format, ALsizei *rate, const unsigned char **data, ALsizei *size) {
	FILE *f = fopen(name, "rb");
	long len;
	unsigned char *file;
	size_t pos = 12;
	unsigned channels = 0, bits = 0;

	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	len = ftell(f);
	fseek(f, 0, SEEK_SET);
	file = malloc(len > 0 ? len : 1);
	if (len < 44 || fread(file, 1, len, f) != (size_t)len || memcmp(file, "RIFF", 4) || memcmp(file + 8, "WAVE", 4)) {
		fclose(f);
		free(file);
		return NULL;
	}
	fclose(f);

	*data = NULL;
	while (pos + 8 <= (size_t)len) {
		unsigned chunk = le32(file + pos + 4);
		if (!memcmp(file + pos, "fmt ", 4) && chunk >= 16) {
			channels = le16(file + pos + 10);
			*rate = le32(file + pos + 12);
			bits = le16(file + pos + 22);
		} else if (!memcmp(file + pos, "data", 4)) {
			*data = file + pos + 8;
			*size = chunk < len - pos - 8 ? chunk : len - pos - 8;
			break;
		}
		pos += 8 + chunk + (chunk & 1);
	}
	if (!*data || (channels != 1 && channels != 2) || (bits != 8 && bits != 16) || *rate <= 0) {
		free(file);
		return NULL;
	}
	*format = channels == 1 ? (bits == 8 ? AL_FORMAT_MONO8 : AL_FORMAT_MONO16)
			: (bits == 8 ? AL_FORMAT_STEREO8 : AL_FORMAT_STEREO16);
	*size -= *size % (channels * bits / 8);
	return file;
}

/* Plays the file at the pitch and returns when it has stopped: 0, or -1 for an unreadable file, -2 with no device. */
JNIEXPORT jint JNICALL Java_com_cynetix_vb_media_OpenAL_play(JNIEnv *env, jclass cls, jstring fileName, jfloat pitch) {
	const char *name;
	const unsigned char *data;
	unsigned char *file;
	ALenum format;
	ALsizei rate = 0, size = 0;
	ALint state;
	int ret = 0;

	mine = -1;	/* a failed play owns nothing to release */
	if (!fileName)
		return -1;
	name = (*env)->GetStringUTFChars(env, fileName, NULL);
	file = readWav(name, &format, &rate, &data, &size);
	(*env)->ReleaseStringUTFChars(env, fileName, name);
	if (!file)
		return -1;

	pthread_mutex_lock(&lock);
	/* A playback still open is ended; one audio source at a time. */
	freeAll();
	device = alcOpenDevice(NULL);
	if (device)
		context = alcCreateContext(device, NULL);
	if (!context || !alcMakeContextCurrent(context)) {
		freeAll();
		ret = -2;
	} else {
		alGenBuffers(1, &buffer);
		alBufferData(buffer, format, data, size, rate);
		alGenSources(1, &source);
		alSourcei(source, AL_BUFFER, buffer);
		alSourcef(source, AL_PITCH, pitch);
		alSourcePlay(source);
		loaded = 1;
		mine = ++playback;
	}
	pthread_mutex_unlock(&lock);
	free(file);
	if (ret)
		return ret;

	/* Paused counts as not yet ended; stop, the end of the data or another playback ends it. */
	for (;;) {
		usleep(10000);
		pthread_mutex_lock(&lock);
		state = AL_STOPPED;
		if (loaded && playback == mine)
			alGetSourcei(source, AL_SOURCE_STATE, &state);
		pthread_mutex_unlock(&lock);
		if (state != AL_PLAYING && state != AL_PAUSED)
			return 0;
	}
}

/* Runs op on the source if there is one: 0, or -1 with nothing loaded. */
static jint withSource(void (*op)(ALuint), ALint only) {
	ALint state = 0;
	jint ret = -1;

	pthread_mutex_lock(&lock);
	if (loaded) {
		alGetSourcei(source, AL_SOURCE_STATE, &state);
		if (!only || state == only)
			op(source);
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_cynetix_vb_media_OpenAL_pause(JNIEnv *env, jclass cls) {
	return withSource(alSourcePause, AL_PLAYING);
}

/* Plays on only from a pause: a stopped source is not started again. */
JNIEXPORT jint JNICALL Java_com_cynetix_vb_media_OpenAL_resume(JNIEnv *env, jclass cls) {
	return withSource(alSourcePlay, AL_PAUSED);
}

JNIEXPORT jint JNICALL Java_com_cynetix_vb_media_OpenAL_stop(JNIEnv *env, jclass cls) {
	return withSource(alSourceStop, 0);
}

/* The source's AL_SOURCE_STATE (OpenAL.java's STATE_*), AL_STOPPED with nothing loaded. */
JNIEXPORT jint JNICALL Java_com_cynetix_vb_media_OpenAL_getState(JNIEnv *env, jclass cls) {
	ALint state = AL_STOPPED;

	pthread_mutex_lock(&lock);
	if (loaded)
		alGetSourcei(source, AL_SOURCE_STATE, &state);
	pthread_mutex_unlock(&lock);
	return state;
}

/* Seconds played so far at the pitch: the offset in the file over the pitch; 0 with nothing loaded. */
JNIEXPORT jfloat JNICALL Java_com_cynetix_vb_media_OpenAL_getPlayPosition(JNIEnv *env, jclass cls) {
	ALfloat pos = 0, pitch = 1;

	pthread_mutex_lock(&lock);
	if (loaded) {
		alGetSourcef(source, AL_SEC_OFFSET, &pos);
		alGetSourcef(source, AL_PITCH, &pitch);
	}
	pthread_mutex_unlock(&lock);
	return pos / pitch;
}

/*
 * Frees the source, buffer and device. The thread that played frees only its own playback, so a
 * playback that ended late does not free the one started after it; a thread that never played
 * frees whatever is open.
 */
JNIEXPORT jint JNICALL Java_com_cynetix_vb_media_OpenAL_release(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	if (!mine || mine == playback)
		freeAll();
	mine = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}
