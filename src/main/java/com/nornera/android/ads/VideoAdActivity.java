/*
 * Empty subclass that inherits all of its behaviour from AdActivity.
 */
package com.nornera.android.ads;

public class VideoAdActivity extends AdActivity
{
}
