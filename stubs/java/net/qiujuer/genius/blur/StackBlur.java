/*
 * Small working replacement for the Genius blur library (net.qiujuer.genius:blur, not served by
 * Maven Central): a stack blur, i.e. each pixel becomes the mean of its neighbours within the
 * radius weighted (radius + 1 - distance), first along rows, then along columns; edges repeat the
 * border pixel. Written in Java (the library's "natively" means its C version).
 */
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class StackBlur {

    private StackBlur() {
    }

    /**
     * Blurs {@code original} with the given radius (in px). With {@code canReuseInBitmap} and a
     * mutable bitmap the result is written into it, else into a copy.
     */
    public static Bitmap blurNatively(Bitmap original, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return canReuseInBitmap ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap bitmap = canReuseInBitmap && original.isMutable()
                ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        int[] temp = new int[line.length];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line, temp);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line, temp);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One row or column: the triangle kernel is applied as two running box sums of radius + 1
     * pixels, the first over [i, i + radius], the second over [i - radius, i].
     */
    private static void blurLine(int[] pixels, int start, int step, int n, int radius, int[] line, int[] temp) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        box(line, temp, n, radius, 0);
        box(temp, line, n, radius, -radius);
        for (int i = 0; i < n; i++) {
            pixels[start + i * step] = line[i];
        }
    }

    /**
     * out[i] = mean of in[i + offset .. i + offset + radius], indices clamped to the line.
     */
    private static void box(int[] in, int[] out, int n, int radius, int offset) {
        int size = radius + 1;
        long a = 0, r = 0, g = 0, b = 0;
        for (int k = offset; k <= offset + radius; k++) {
            int p = in[clamp(k, n)];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < n; i++) {
            int half = size / 2;
            out[i] = (int) ((a + half) / size) << 24 | (int) ((r + half) / size) << 16
                    | (int) ((g + half) / size) << 8 | (int) ((b + half) / size);
            int leaving = in[clamp(i + offset, n)];
            int entering = in[clamp(i + offset + size, n)];
            a += (entering >>> 24) - (leaving >>> 24);
            r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            b += (entering & 0xff) - (leaving & 0xff);
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
