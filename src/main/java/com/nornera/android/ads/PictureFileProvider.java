/*
 * Empty FileProvider subclass; all of its file-sharing behaviour comes from the support library
 * FileProvider.
 */
package com.nornera.android.ads;

import android.support.v4.content.FileProvider;

public class PictureFileProvider extends FileProvider

{
}
