/*
 * Converts colours between 0..255 RGB channels and HSV with hue in degrees, and picks random
 * colours at full saturation and brightness. The public methods scale hue between degrees and the
 * 0..1 range the private helpers work in. The helpers return HSV entirely in 0..1, or an opaque
 * colour packed as ARGB in one int.
 */
package io.selrera.actions.java.color;

import io.selrera.core.java.tuples.Triple;

import java.util.Random;

public class ColorUtils {

    public static RgbTriple randomColor() {
        // nextInt(0xffff) yields 0..65534, so the hue lies in [0, 360) degrees. For example, 32767
        // gives about 180, which is cyan.
        float hue = new Random().nextInt(0xffff) * 360 / 65535.0F;
        int[] rgb = hsvToRgb(hue, 1.f, 1.f);
        return new RgbTriple(rgb[0], rgb[1], rgb[2]);
    }

    public static float[] rgbToHsv(int r, int g, int b) {
        float[] hsv = rgbToHsvInto(r, g, b, null);
        hsv[0] *= 360;
        return hsv;
    }

    private static float[] rgbToHsvInto(int r, int g, int b, float[] hsv)
    {
        if (hsv == null) {
            hsv = new float[3];
        }

        // here we use 0..255 r, g and b, and produce 0..1 h and s.

        int max = r > g ? r : g;
        if (b > max) max = b;

        int min = r < g ? r : g;
        if (b < min) min = b;

        float v = (float) max / 255.0f;                          // v
        float s = 0.0f;
        if (max != 0) {
            s = ((float) (max - min)) / (float) max;             // s
        }
        float h = 0.0f;
        // Greys and black have max equal to min, so saturation is 0 and hue stays 0. The max != 0
        // check keeps black from dividing by zero.
        if (s != 0.0) {
            float delta = (float) (max - min);
            float rc = (float) (max - r) / delta;                // red
            float gc = (float) (max - g) / delta;                // green
            float bc = (float) (max - b) / delta;                // blue
            if (r == max) {
                h = bc - gc;
            } else if (g == max) {
                h = 2.0f + rc - bc;
            } else {
                h = 4.0f + gc - rc;
            }
            h = h / 6.0f;
            // Red-led colours with blue above green give a negative hue, which is wrapped here.
            // For 255,0,128, h is about -0.502, divided by 6 about -0.084, plus 1 about 0.916,
            // which rgbToHsv scales to about 330 degrees.
            if (h < 0.0) {
                h += 1.0f;
            }
        }

        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;

        return hsv;
    }

    public static int[] hsvToRgb(float h, float s, float v) {
        int packed = hsvToRgbPacked(h / 360.f, s, v) | 0xff000000;
        // The & 0xff masks drop the alpha byte, which would otherwise sign-extend into red on the
        // right shift.
        int red = (packed >> 16) & 0xff;
        int green = (packed >> 8) & 0xff;
        int blue = packed & 0xff;
        return new int[] {red, green, blue};
    }

    //h,s,v in [0..1]
    private static int hsvToRgbPacked(float h, float s, float v) {
        float r = 0;
        float g = 0;
        float b = 0;

        if (s == 0) {
            r = v;
            g = v;
            b = v;
        } else {
            // Subtracting the floor wraps hue into [0, 1), so 1.0 maps to 0 and -0.25 maps to
            // 0.75. Multiplied by 6, the integer part picks one of six sectors and f is the
            // position inside that sector.
            h = h - (float) Math.floor(h);
            h = h * 6.f;
            final float f = h - (float) Math.floor(h);
            final float p = v * (1.f - s);
            final float q = v * (1.f - s * f);
            final float t = v * (1.f - s * (1.f - f));

            switch ((int) h) {
                case 0: {
                    r = v;
                    g = t;
                    b = p;
                    break;
                }
                case 1: {
                    r = q;
                    g = v;
                    b = p;
                    break;
                }
                case 2: {
                    r = p;
                    g = v;
                    b = t;
                    break;
                }
                case 3: {
                    r = p;
                    g = q;
                    b = v;
                    break;
                }
                case 4: {
                    r = t;
                    g = p;
                    b = v;
                    break;
                }
                case 5: {
                    r = v;
                    g = p;
                    b = q;
                    break;
                }
            }
        }

        // Adding .5 before truncating rounds each channel to the nearest 0..255 value. For
        // example, h 0.5, s 1, v 1 lands in sector 3 with f 0, giving 0, 255, 255.
        return 0xff000000
                | ((int) (r * 255.f + .5f) << 16)
                | ((int) (g * 255.f + .5f) << 8)
                | (int) (b * 255.f + .5f);
    }

    /**
     * Names the three Triple slots red, green and blue, in the order randomColor fills them.
     */
    public static class RgbTriple extends Triple<Integer, Integer, Integer> {

        public RgbTriple(Integer red, Integer green, Integer blue) {
            super(red, green, blue);
        }

    }

}
