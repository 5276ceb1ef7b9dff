/*
 * Decodes downloaded images. When a target size is known, the image is decoded at the smallest
 * power-of-two reduction that is still no smaller than that size, which saves memory on large
 * images.
 */
package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BitmapUtils
{

  /**
   * Decodes image bytes. The wanted size is outWidth and outHeight when they are given (above 0);
   * when they are null it is read from the target view (its size, or its layout params). With no
   * size the image is decoded at full size.
   *
   * @return the bitmap, or null when the bytes are not an image
   */
  public static Bitmap decode(byte[] content, ImageView target, Integer outWidth, Integer outHeight)
  {
    int width = outWidth != null ? outWidth : viewSize(target, true);
    int height = outHeight != null ? outHeight : viewSize(target, false);

    BitmapFactory.Options options = new BitmapFactory.Options();

    if(width > 0 || height > 0)
    {
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(content, 0, content.length, options);

      if(options.outWidth <= 0 || options.outHeight <= 0)
      {
        return null;
      }

      options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
      options.inJustDecodeBounds = false;
    }

    return BitmapFactory.decodeByteArray(content, 0, content.length, options);
  }

  /**
   * @return the largest power of two that keeps the image no smaller than the wanted size; a
   * wanted side of 0 or less does not limit the reduction
   */
  private static int sampleSize(int imageWidth, int imageHeight, int width, int height)
  {
    int sampleSize = 1;

    while((width <= 0 || imageWidth / (sampleSize * 2) >= width)
        && (height <= 0 || imageHeight / (sampleSize * 2) >= height))
    {
      sampleSize *= 2;
    }

    return sampleSize;
  }

  /**
   * @return the view's width (or height), else the one of its layout params, else 0
   */
  private static int viewSize(ImageView view, boolean width)
  {
    if(view == null)
    {
      return 0;
    }

    int size = width ? view.getWidth() : view.getHeight();

    if(size > 0)
    {
      return size;
    }

    ViewGroup.LayoutParams params = view.getLayoutParams();

    return params == null ? 0 : (width ? params.width : params.height);
  }
}
