/*
 * Colour helpers for tinting views after an image: the dominant colour of a bitmap and the text
 * colour that reads best on a background colour.
 */
package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorUtils
{

  /**
   * The side of the copy the colours are read from, so that a large icon stays cheap.
   */
  private static final int SAMPLE_SIZE = 24;

  /**
   * Returns the average colour of the opaque pixels of a down-scaled copy of the bitmap.
   *
   * @return the opaque colour, or Color.BLACK when the bitmap has no opaque pixel
   */
  public static int getDominantColor(Bitmap bitmap)
  {
    Bitmap sample = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, true);
    int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
    sample.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);

    if(sample != bitmap)
    {
      sample.recycle();
    }

    long red = 0;
    long green = 0;
    long blue = 0;
    int count = 0;

    for(int pixel : pixels)
    {
      // Mostly transparent pixels are the icon's background, not its colour.
      if(Color.alpha(pixel) < 128)
      {
        continue;
      }

      red += Color.red(pixel);
      green += Color.green(pixel);
      blue += Color.blue(pixel);
      count++;
    }

    if(count == 0)
    {
      return Color.BLACK;
    }

    return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
  }

  /**
   * @return Color.BLACK on a light colour and Color.WHITE on a dark one, by relative luminance
   */
  public static int getContrastColor(int color)
  {
    double luminance = 0.2126 * linear(Color.red(color))
        + 0.7152 * linear(Color.green(color))
        + 0.0722 * linear(Color.blue(color));

    return luminance > 0.5 ? Color.BLACK : Color.WHITE;
  }

  /**
   * Converts an sRGB channel value to linear light, as relative luminance requires.
   */
  private static double linear(int channel)
  {
    double value = channel / 255.0;

    return value <= 0.03928 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
  }
}
