package com.google.android.tv.support.remote.core;

/**
 * Util methods for signal levels
 */

class SignalUtils {

  /**
   * Maps a level in decibels, clamped to the range -2 to 10, to a
   * percentage rounded down to steps of 10. Percentages below 30 give 0.
   *
   * @param dB The level in decibels
   * @return the level as a percentage
   */
  public static int toSignalLevel(float dB) {

    //  Clamp dB to the range -2 to 10 and map it to 0 - 100

    dB = Math.max(dB, -2);
    dB = Math.min(dB, 10);
    dB += 2;
    // Example: 4 dB becomes 6, and 6 * 100 / 12 gives 50.
    int signal = (int) (dB * 100 / 12);

    //  Report only levels of 30% and more

    if (signal >= 30)
      signal = signal / 10;
    else
      signal = 0;

    // Example: 57 becomes 5 and is returned as 50; 29 returns 0.
    return signal * 10;
  }

  /**
   * Computes the standard deviation of the 16-bit little-endian samples
   * held in {@code bufferSize} bytes of {@code rawBytes} from {@code offset}.
   *
   * @return Standard deviation expressed as a float
   */

  public static float computeDeviation(byte[] rawBytes, int offset,
                                       int bufferSize) {

    // p is the sample count, and bufferSize now marks the end; samples are read from the last one
    // backwards.
    int p = bufferSize / 2; bufferSize += offset;
    long s2 = 0, s1 = 0 ; int raw_data;

    while (bufferSize >= 2 + offset) {

      int msb = rawBytes[bufferSize - 1]; //  The high byte of the sample
      msb <<= 8;
      bufferSize -= 2;
      int lsb = rawBytes[bufferSize]; //  and its low byte

      // The short cast sign-extends the 16-bit sample; the mask keeps the low byte from
      // sign-extending.
      raw_data = (short) (msb + (lsb & 0xff));
      s1 += raw_data;
      s2 += raw_data * raw_data;
    }

    // Population variance as (n * sum of squares - sum squared) / n², with integer division;
    // bufferSize below 2 makes p zero and throws ArithmeticException.
    return (float) Math.sqrt((p * s2 - s1 * s1) / ((long) p * p));
  }

}
