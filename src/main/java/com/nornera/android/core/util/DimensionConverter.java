/*
 * Converts sizes and rectangles between two units (the MRAID layout sends pixel values converted
 * to density-independent pixels).
 */
package com.nornera.android.core.util;

import android.graphics.Rect;

import com.nornera.android.core.private_.Dimensions;

public interface DimensionConverter
{

  /**
   * Writes the converted size of in into out.
   */
  void convert(Dimensions in, Dimensions out);

  /**
   * Writes the converted rectangle of in into out.
   */
  void convert(Rect in, Rect out);
}
