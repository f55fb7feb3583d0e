/*
 * Inverts a bitmap's colours in place while keeping each pixel's alpha.
 */
package com.ixlalor.tv.library.account.util;

import android.graphics.Bitmap;

public class Utils {
    public static Bitmap invertBitmap(Bitmap in) {

        // The input must be mutable, since setPixels writes back into it; the same object is
        // returned. Example: 0xFF102030 becomes 0xFFEFDFCF, with each RGB channel replaced by 255
        // minus itself.
        int width = in.getWidth(), height = in.getHeight();
        int length = width * height;

        int[] pixelColor = new int[length];
        in.getPixels(pixelColor, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            // left walks the flat row-major array, starting at y * width and advancing once per
            // column.
            int left = y * width;
            for (int x = 0; x < width; x++) {
                int colorComponents = pixelColor[left];
                int alpha = colorComponents >> 24 & 0xff;
                int red = 255 - (colorComponents >> 16 & 0xff);
                int green = 255 - (colorComponents >> 8 & 0xff);
                int blue = 255 - (colorComponents & 0xff);
                pixelColor[left] = alpha & 0xff;
                pixelColor[left] = (pixelColor[left] << 8) | (red & 0xff);
                pixelColor[left] = (pixelColor[left] << 8) | (green & 0xff);
                pixelColor[left] = (pixelColor[left] << 8) | (blue & 0xff);
                left++;
            }
        }
        in.setPixels(pixelColor, 0, width, 0, 0, width, height);
        return in;
    }
}
