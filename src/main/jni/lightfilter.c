/*
 * Native passes of com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper.
 * Pixels are read and written through the Bitmap's own getPixels/setPixels (ARGB ints).
 */
#include <jni.h>
#include <math.h>

#define PI 3.14159265358979f

typedef struct {
    jint width, height;
    jintArray array;
    jint *pixels;
} Pixels;

/* Copies the bitmap's pixels into p; returns 0 when a Java exception is pending. */
static int readPixels(JNIEnv *env, jobject bitmap, Pixels *p) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    p->width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    p->height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    p->array = (*env)->NewIntArray(env, p->width * p->height);
    if (p->array == NULL) {
        return 0;
    }
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           p->array, 0, p->width, 0, 0, p->width, p->height);
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    p->pixels = (*env)->GetIntArrayElements(env, p->array, NULL);
    return 1;
}

/* Puts p's pixels back into the bitmap (which must be mutable). */
static void writePixels(JNIEnv *env, jobject bitmap, Pixels *p) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->ReleaseIntArrayElements(env, p->array, p->pixels, 0);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           p->array, 0, p->width, 0, 0, p->width, p->height);
    (*env)->DeleteLocalRef(env, p->array);
}

static float clamp255(float v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

static float luma(float r, float g, float b) {
    return 0.299f * r + 0.587f * g + 0.114f * b;
}

/* Hue in degrees 0..360, or -1 for a grey pixel. */
static float hueOf(float r, float g, float b) {
    float max = fmaxf(r, fmaxf(g, b)), min = fminf(r, fminf(g, b)), d = max - min, h;
    if (d <= 0) {
        return -1;
    }
    if (max == r) {
        h = 60 * fmodf((g - b) / d, 6);
    } else if (max == g) {
        h = 60 * ((b - r) / d + 2);
    } else {
        h = 60 * ((r - g) / d + 4);
    }
    return h < 0 ? h + 360 : h;
}

/* Blend of the adjusted value s over the original o: 0 normal, 1 multiply, 2 screen, 3 overlay. */
static float blend(float o, float s, int mode) {
    switch (mode) {
        case 1: return o * s / 255;
        case 2: return 255 - (255 - o) * (255 - s) / 255;
        case 3: return o < 128 ? 2 * o * s / 255 : 255 - 2 * (255 - o) * (255 - s) / 255;
        default: return s;
    }
}

JNIEXPORT void JNICALL
Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_applyAdjustment(
        JNIEnv *env, jclass clazz, jobject bitmap, jintArray lutRArray, jintArray lutGArray,
        jintArray lutBArray, jintArray lutAArray, jint hueCenter, jint hueRange, jint hueMode,
        jfloat saturation, jfloat lightness, jfloat contrast, jfloat colorn, jfloat filterBlend,
        jint filterMode, jfloat inner, jfloat outer, jfloat border, jint left, jint top, jint right,
        jint bottom, jfloat curve) {
    Pixels p;
    jint lutR[256], lutG[256], lutB[256], lutA[256];
    float cx = (left + right) / 2.0f, cy = (top + bottom) / 2.0f;
    float rx = (right - left) / 2.0f, ry = (bottom - top) / 2.0f;
    int vignette = outer > inner && rx > 0 && ry > 0;
    int x, y;

    if (!readPixels(env, bitmap, &p)) {
        return;
    }
    (*env)->GetIntArrayRegion(env, lutRArray, 0, 256, lutR);
    (*env)->GetIntArrayRegion(env, lutGArray, 0, 256, lutG);
    (*env)->GetIntArrayRegion(env, lutBArray, 0, 256, lutB);
    (*env)->GetIntArrayRegion(env, lutAArray, 0, 256, lutA);

    for (y = 0; y < p.height; y++) {
        for (x = 0; x < p.width; x++) {
            jint c = p.pixels[y * p.width + x];
            float o[3] = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff};
            /* The R, G, B curves, then curve A on all three. */
            float r = lutA[lutR[(int) o[0]]], g = lutA[lutG[(int) o[1]]], b = lutA[lutB[(int) o[2]]];
            float ar = r, ag = g, ab = b, l, w = 1;
            float out[3];
            int i;

            if (hueMode == 1 || hueMode == 2) {
                float h = hueOf(r, g, b), d = fabsf(h - hueCenter);
                int inside;
                d = fmodf(d, 360);
                d = d > 180 ? 360 - d : d;
                inside = h >= 0 && d <= hueRange;
                w = (hueMode == 1) == inside ? 1 : 0;
            }

            l = luma(ar, ag, ab);
            ar = l + (ar - l) * saturation;
            ag = l + (ag - l) * saturation;
            ab = l + (ab - l) * saturation;
            ar = (ar + lightness * 255 - 128) * contrast + 128;
            ag = (ag + lightness * 255 - 128) * contrast + 128;
            ab = (ab + lightness * 255 - 128) * contrast + 128;
            if (colorn != 0) {
                l = luma(clamp255(ar), clamp255(ag), clamp255(ab));
                ar += (clamp255(l + 40) - ar) * colorn;
                ag += (clamp255(l + 20) - ag) * colorn;
                ab += (clamp255(l - 20) - ab) * colorn;
            }
            out[0] = clamp255(r + (ar - r) * w);
            out[1] = clamp255(g + (ag - g) * w);
            out[2] = clamp255(b + (ab - b) * w);

            for (i = 0; i < 3; i++) {
                out[i] = o[i] + (blend(o[i], out[i], filterMode) - o[i]) * filterBlend;
            }

            if (vignette) {
                float dx = (x + 0.5f - cx) / rx, dy = (y + 0.5f - cy) / ry;
                float t = (sqrtf(dx * dx + dy * dy) - inner) / (outer - inner);
                t = t < 0 ? 0 : (t > 1 ? 1 : t);
                for (i = 0; i < 3; i++) {
                    out[i] *= 1 - border * powf(t, curve);
                }
            }

            p.pixels[y * p.width + x] = (c & 0xff000000)
                    | ((int) (clamp255(out[0]) + 0.5f) << 16)
                    | ((int) (clamp255(out[1]) + 0.5f) << 8)
                    | (int) (clamp255(out[2]) + 0.5f);
        }
    }
    writePixels(env, bitmap, &p);
}

JNIEXPORT void JNICALL
Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_renderPlasma2(
        JNIEnv *env, jclass clazz, jobject bitmap, jint phaseDegrees, jint hueBase, jfloat freqX,
        jfloat freqY, jint hueSpread, jfloat freqDiagonal, jfloat freqRadial, jint opacity) {
    Pixels p;
    float alpha = (opacity > 255 ? 255 : opacity) / 255.0f, phase = phaseDegrees * PI / 180;
    int x, y, i;

    if (opacity <= 0 || !readPixels(env, bitmap, &p)) {
        return;
    }
    for (y = 0; y < p.height; y++) {
        for (x = 0; x < p.width; x++) {
            jint c = p.pixels[y * p.width + x];
            float o[3] = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff}, plasma[3], out[3];
            /* Positions as fractions of the image, so a frequency is in waves across it. */
            float u = (float) x / p.width, v = (float) y / p.height;
            float dist = sqrtf((u - 0.5f) * (u - 0.5f) + (v - 0.5f) * (v - 0.5f));
            float field = (sinf(2 * PI * freqX * u + phase) + sinf(2 * PI * freqY * v + phase)
                    + sinf(2 * PI * freqDiagonal * (u + v) + phase)
                    + sinf(2 * PI * freqRadial * dist + phase)) / 4;
            /* Fully saturated, full value colour of that hue. */
            float h = fmodf(hueBase + field * hueSpread, 360);
            float s = (h < 0 ? h + 360 : h) / 60, f;
            int sector = (int) s % 6;
            f = s - (int) s;
            switch (sector) {
                case 0: plasma[0] = 1; plasma[1] = f; plasma[2] = 0; break;
                case 1: plasma[0] = 1 - f; plasma[1] = 1; plasma[2] = 0; break;
                case 2: plasma[0] = 0; plasma[1] = 1; plasma[2] = f; break;
                case 3: plasma[0] = 0; plasma[1] = 1 - f; plasma[2] = 1; break;
                case 4: plasma[0] = f; plasma[1] = 0; plasma[2] = 1; break;
                default: plasma[0] = 1; plasma[1] = 0; plasma[2] = 1 - f; break;
            }
            for (i = 0; i < 3; i++) {
                out[i] = o[i] + (blend(o[i], plasma[i] * 255, 2) - o[i]) * alpha;
            }
            p.pixels[y * p.width + x] = (c & 0xff000000)
                    | ((int) (clamp255(out[0]) + 0.5f) << 16)
                    | ((int) (clamp255(out[1]) + 0.5f) << 8)
                    | (int) (clamp255(out[2]) + 0.5f);
        }
    }
    writePixels(env, bitmap, &p);
}
