/*
 * A slide-down banner that says a connection is in progress and, on failure, shows the error
 * before sliding away. It rests above its own top edge and appears only if loading outlasts the
 * show delay. It listens for DownloadService result broadcasts while attached to a window. One
 * Handler holds every pending show or hide action, so clearing it cancels whatever is scheduled.
 */
package com.eclipsesource.tabris.js.launcher.utils.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eclipsesource.tabris.js.launcher.utils.R;
import com.eclipsesource.tabris.js.launcher.utils.loader.DownloadService;

public class LoadingIndicator extends FrameLayout {

  /**
   * Milliseconds before the banner appears. It is also the progress bar's start offset, so the bar
   * starts at 1000 of 5000 ms, a fifth full.
   */
  private static final long INDICATOR_SHOW_DELAY = 1000;
  /**
   * Milliseconds an error stays visible before the banner slides out. It is also the progress
   * bar's remaining run time after the offset.
   */
  private static final int INDICATOR_HIDE_DELAY = 4000;

  private final Handler handler = new Handler();
  private final BroadcastReceiver downloadResultReceiver = new DownloadResultReceiver();
  private TextView titleTextView;
  private TextView descriptionTextView;
  private TimeProgressBar progressBar;

  public LoadingIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    LayoutInflater.from(getContext()).inflate(R.layout.loading_indicator, this);
    titleTextView = findViewById(R.id.talu_loading_indicator_title);
    descriptionTextView = findViewById(R.id.talu_loading_indicator_description);
    progressBar = findViewById(R.id.talu_loading_indicator_progress_bar);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
    // Registered on attach and unregistered on detach, so results sent while detached never reach
    // this view.
    broadcastManager.registerReceiver(downloadResultReceiver, new IntentFilter(DownloadService.ACTION_RESOURCE_LOADING));
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadResultReceiver);
  }

  public void onResume() {
    // Waits for the next draw, when getHeight is known, to move the banner up by its full height
    // out of view.
    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        setTranslationY(-getHeight());
        return true;
      }
    });
  }

  private void hideIndicator() {
    animate().translationY(-getHeight()).setInterpolator(new FastOutSlowInInterpolator());
  }

  public void onPause() {
    hideIndicator();
    // Drops pending show and hide actions so none of them fire while paused.
    handler.removeCallbacksAndMessages(null);
  }

  public void scheduleShowLoading(final String hostName) {
    // If a result arrives within the delay, the receiver clears this runnable and the banner never
    // appears.
    handler.postDelayed(() -> {
      handler.removeCallbacksAndMessages(null);
      showIndicator();
      populateConnecting(hostName);
    }, INDICATOR_SHOW_DELAY);
  }

  private void showIndicator() {
    hideIndicator();
    animate().translationY(0).setInterpolator(new FastOutSlowInInterpolator());
  }

  private void populateConnecting(String hostName) {
    progressBar.setAlpha(1f);
    progressBar.startProgress(INDICATOR_SHOW_DELAY, INDICATOR_HIDE_DELAY);
    titleTextView.setText(R.string.talu_loading_indicator_connecting);
    descriptionTextView.setText(hostName);
  }

  private class DownloadResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      handler.removeCallbacksAndMessages(null);
      // Failures are recognised by the error extra; success broadcasts lack it and simply hide the
      // banner.
      if (intent.hasExtra(DownloadService.EXTRA_ERROR_MESSAGE)) {
        showError(intent.getStringExtra(DownloadService.EXTRA_ERROR_MESSAGE));
      } else {
        hideIndicator();
      }
    }

    private void showError(String errorMessage) {
      titleTextView.setText(R.string.talu_loading_indicator_connection_failed);
      descriptionTextView.setText(errorMessage);
      handler.removeCallbacksAndMessages(null);
      handler.postDelayed(LoadingIndicator.this::hideIndicator, INDICATOR_HIDE_DELAY);
      // If the banner is already down, only the progress bar stops and fades; otherwise it slides
      // in to show the error. Either way the posted hide removes it after the hide delay.
      if (isShowing()) {
        hideProgressBar();
      } else {
        showIndicator();
      }
    }

    private boolean isShowing() {
      // Only exactly 0 counts as showing, so a banner still mid-slide is treated as hidden.
      return getTranslationY() == 0;
    }

    private void hideProgressBar() {
      progressBar.stop();
      progressBar.animate().alpha(0);
    }
  }
}
