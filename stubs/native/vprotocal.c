/*
 * Stand-in for libvprotocal.so, the video library the recorder (VideoCaptureActivity) calls through
 * com.tencent.mm.modelvideo.vprotocal, which can't be had. It encodes nothing: compress() copies the
 * recorded NV21 frames into the .vid file behind a small header, counting frames as it goes (what
 * GetNowFrameCnt reports while it runs), and pack() writes the "video" file as a header, the .vid
 * and the sound (.pcm) one after the other. The app only moves that file around (upload, download,
 * play), so the code runs end to end; no player can show it.
 * Built on the machine with gcc by build.sh.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static volatile int frames_done = 0;
static volatile int cancelled = 0;

static void put_int(FILE *out, int value)
{
	unsigned char b[4] = { (unsigned char) (value >> 24), (unsigned char) (value >> 16),
		(unsigned char) (value >> 8), (unsigned char) value };
	fwrite(b, 1, 4, out);
}

/* Appends the whole file at path to out; returns the bytes copied, -1 if it can't be read. */
static long copy_file(FILE *out, const char *path)
{
	char buffer[65536];
	size_t n;
	long total = 0;
	FILE *in = fopen(path, "rb");
	if (in == NULL) {
		return -1;
	}
	while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
		fwrite(buffer, 1, n, out);
		total += (long) n;
	}
	fclose(in);
	return total;
}

JNIEXPORT jint JNICALL Java_com_tencent_mm_modelvideo_vprotocal_GetNowFrameCnt(JNIEnv *env, jobject self)
{
	return frames_done;
}

JNIEXPORT jint JNICALL Java_com_tencent_mm_modelvideo_vprotocal_cancel(JNIEnv *env, jobject self)
{
	cancelled = 1;
	return 0;
}

/* compress(previewWidth, previewHeight, rotation, width, height, fps, ?, ?, yuv, vid, ?, jpg) */
JNIEXPORT jint JNICALL Java_com_tencent_mm_modelvideo_vprotocal_compress(JNIEnv *env, jobject self,
		jint previewWidth, jint previewHeight, jint rotation, jint width, jint height, jint fps,
		jint a, jint b, jstring yuvPath, jstring vidPath, jint c, jstring jpgPath)
{
	const char *yuv = (*env)->GetStringUTFChars(env, yuvPath, NULL);
	const char *vid = (*env)->GetStringUTFChars(env, vidPath, NULL);
	long frameSize = (long) previewWidth * previewHeight * 3 / 2;
	char *frame = frameSize > 0 ? malloc((size_t) frameSize) : NULL;
	FILE *in = fopen(yuv, "rb");
	FILE *out = fopen(vid, "wb");
	int result = 0;
	cancelled = 0;
	frames_done = 0;
	if (frame == NULL || in == NULL || out == NULL) {
		result = -1;
	} else {
		fwrite("VID0", 1, 4, out);
		put_int(out, previewWidth);
		put_int(out, previewHeight);
		put_int(out, rotation);
		put_int(out, fps);
		while (!cancelled && fread(frame, 1, (size_t) frameSize, in) == (size_t) frameSize) {
			fwrite(frame, 1, (size_t) frameSize, out);
			frames_done++;
		}
		result = frames_done;
	}
	if (in != NULL) {
		fclose(in);
	}
	if (out != NULL) {
		fclose(out);
	}
	free(frame);
	(*env)->ReleaseStringUTFChars(env, yuvPath, yuv);
	(*env)->ReleaseStringUTFChars(env, vidPath, vid);
	return result;
}

/* pack(mp4, pcm, vid, fps) */
JNIEXPORT jint JNICALL Java_com_tencent_mm_modelvideo_vprotocal_pack(JNIEnv *env, jobject self,
		jstring mp4Path, jstring pcmPath, jstring vidPath, jint fps)
{
	const char *mp4 = (*env)->GetStringUTFChars(env, mp4Path, NULL);
	const char *pcm = (*env)->GetStringUTFChars(env, pcmPath, NULL);
	const char *vid = (*env)->GetStringUTFChars(env, vidPath, NULL);
	FILE *out = fopen(mp4, "wb");
	int result = -1;
	if (out != NULL) {
		fwrite("VPK0", 1, 4, out);
		put_int(out, fps);
		result = copy_file(out, vid) < 0 ? -1 : 0;
		copy_file(out, pcm);
		fclose(out);
	}
	(*env)->ReleaseStringUTFChars(env, mp4Path, mp4);
	(*env)->ReleaseStringUTFChars(env, pcmPath, pcm);
	(*env)->ReleaseStringUTFChars(env, vidPath, vid);
	return result;
}
