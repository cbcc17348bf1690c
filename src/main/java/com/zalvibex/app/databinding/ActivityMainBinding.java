/*
 * Turns an inflated activity_main layout into one object holding its root and seven child views as
 * typed fields. The inflate methods inflate the layout without attaching it, add the root to the
 * parent only when asked, and then pass it to bind. bind looks up each child by id and returns a
 * binding only if all of them are found; otherwise it throws, naming the first id that was
 * missing.
 */
package com.zalvibex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvibex.app.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the view it is given to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout overlay;

  @NonNull
  public final TextView overlayText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button retryBtn;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final WebView webview;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout overlay,
      @NonNull TextView overlayText, @NonNull ProgressBar progress, @NonNull Button retryBtn,
      @NonNull ProgressBar spinner, @NonNull SwipeRefreshLayout swipe, @NonNull WebView webview) {
    this.rootView = rootView;
    this.overlay = overlay;
    this.overlayText = overlayText;
    this.progress = progress;
    this.retryBtn = retryBtn;
    this.spinner = spinner;
    this.swipe = swipe;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and no parent-based layout params are applied
    // during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so the attaching is done only by the explicit addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that was
    // not found, so the code after the block can report it; lookups run in this order, so only the
    // first missing id is named.
    missingId: {
      id = R.id.overlay;
      LinearLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.overlay_text;
      TextView overlayText = ViewBindings.findChildViewById(rootView, id);
      if (overlayText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      Button retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, overlay, overlayText, progress,
          retryBtn, spinner, swipe, webview);
    }
    // Converts the numeric id into its resource name, so the error message shows a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
