/*
 * Shows a countdown over a video and then reveals an action button. initialize disables the view,
 * inflates a close or skip layout and subscribes to a VideoProgressMonitor. Each position update
 * refreshes the remaining seconds and the progress bar until the countdown duration is reached. At
 * that point the countdown views are hidden, the button is shown and enabled, and the subscription
 * is dropped.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornera.android.ads.R;

@SuppressLint("AppCompatCustomView")
public class VideoCountdownButton extends FrameLayout
{

  private View actionButton;

  private ProgressBar countdownProgressBar;

  private TextView countdownText;

  private int countdownDuration;

  private VideoProgressMonitor videoEventReporter;

  private VideoProgressMonitor.Listener progressListener;

  public VideoCountdownButton(Context context)
  {
    super(context);
  }

  public VideoCountdownButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public VideoCountdownButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public void initialize(int duration, VideoProgressMonitor videoEventReporter, int videoActionButtonType)
  {
    countdownDuration = duration;

    // Immediately disable clicks
    setEnabled(false);

    // A negative duration leaves the view disabled and empty with no subscription; the child views
    // stay null, so updateProgress must not be called then.
    if (countdownDuration < 0)
    {
      return;
    }

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    addView(
        inflater.inflate(getLayoutForType(videoActionButtonType), null),
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER));

    actionButton = findViewById(R.id.ilm_video_action_button);
    countdownProgressBar = (ProgressBar) findViewById(R.id.ilm_cowntdown_button_progressbar);
    countdownText = (TextView) findViewById(R.id.ilm_countdown_button_progressbar_textview);
    // The bar counts the milliseconds of the countdown, so it fills as the skip time nears.
    countdownProgressBar.setMax(countdownDuration);

    this.videoEventReporter = videoEventReporter;
    progressListener = new VideoProgressMonitor.Listener()
    {
      @Override public void onPositionChanged(int currentPosition)
      {
        updateProgress(currentPosition);
      }
    };

    this.videoEventReporter.addListener(progressListener);

    // Shows the full countdown before any position arrives; with a duration of 0 this call ends
    // the countdown at once and enables the button.
    updateProgress(0);
  }

  @LayoutRes
  private int getLayoutForType(int type)
  {
    // Type 0 picks the close layout and 1 the skip layout; any other type yields 0.
    switch(type)
    {
      case 0: // close button
        return R.layout.ilm_video_close_button;
      case 1: // skip button
        return R.layout.ilm_video_skip_button;
      default:
        return 0;
    }
  }

  public void updateProgress(int currentTime)
  {
    if (currentTime < countdownDuration)
    {
      // Whole seconds truncate: with duration 5000, position 0 shows 5 and position 3200 shows
      // 1800 / 1000 = 1.
      countdownText.setText(String.valueOf((countdownDuration - currentTime) / 1000));
      countdownProgressBar.setProgress(currentTime);
    }
    else // Stop countdown, enable action button
    {
      countdownProgressBar.setVisibility(GONE);
      countdownText.setVisibility(GONE);
      actionButton.setVisibility(VISIBLE);

      setEnabled(true);
      // Unsubscribing means the monitor triggers this end branch only once after each initialize.
      videoEventReporter.removeListener(progressListener);
    }
  }
}
