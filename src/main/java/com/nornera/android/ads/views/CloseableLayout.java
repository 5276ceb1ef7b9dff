package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * EnhancedView with an optional close button that stays above every other child; a click on it
 * calls onClose().
 */
public class CloseableLayout extends EnhancedView {

  private static final int CLOSE_BUTTON_SIZE_DP = 40;

  private ImageButton mCloseButton;

  public CloseableLayout(Context context) {
    super(context);
    init();
  }

  public CloseableLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CloseableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @SuppressLint("NewApi")
  public CloseableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  /**
   * Creates the close button hidden, with the framework's close icon on a transparent background.
   */
  private void init() {
    int size = (int) (CLOSE_BUTTON_SIZE_DP * getResources().getDisplayMetrics().density);
    mCloseButton = new ImageButton(getContext());
    mCloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    mCloseButton.setBackgroundColor(Color.TRANSPARENT);
    mCloseButton.setContentDescription("Close");
    mCloseButton.setVisibility(GONE);
    mCloseButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onClose();
      }
    });
    addView(mCloseButton, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
  }

  /**
   * Brings the close button back to the top after every child added later, so presenters that add
   * their views afterwards never cover it.
   */
  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    if (child != mCloseButton) {
      bringChildToFront(mCloseButton);
    }
  }

  /**
   * Shows or hides the close button; it is hidden by default.
   */
  public void setCloseEnabled(boolean enabled) {
    mCloseButton.setVisibility(enabled ? VISIBLE : GONE);
  }

  public boolean isCloseEnabled() {
    return mCloseButton.getVisibility() == VISIBLE;
  }

  /**
   * Places the close button with the given Gravity flags; the default is top end.
   */
  public void setCloseButtonGravity(int gravity) {
    LayoutParams params = (LayoutParams) mCloseButton.getLayoutParams();
    params.gravity = gravity;
    mCloseButton.setLayoutParams(params);
  }

  public int getCloseButtonGravity() {
    return ((LayoutParams) mCloseButton.getLayoutParams()).gravity;
  }

  /**
   * Called when the close button is clicked. Does nothing here; subclasses decide what closing
   * means.
   */
  protected void onClose() {

  }
}
