package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.Preferences;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.toolkit.util.ActivityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DeveloperConsoleUrlEditText extends AppCompatAutoCompleteTextView implements TextView.OnEditorActionListener,
    View.OnKeyListener, View.OnTouchListener, View.OnFocusChangeListener {

  private static final String HTTP_SCHEME = "http://";
  private static final String[] HTTP_SCHEMES = {HTTP_SCHEME, "https://"};

  private List<String> recentUrls;
  /**
   * The view registers itself as its own focus listener, so other parties subscribe here and are
   * called after the view's own focus handling.
   */
  private List<OnFocusChangeListener> focusChangeListeners = new ArrayList<OnFocusChangeListener>();

  public DeveloperConsoleUrlEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    recentUrls = getRecentUrls();
    setOnEditorActionListener(this);
    setOnKeyListener(this);
    setOnTouchListener(this);
    setOnFocusChangeListener(this);
    setInitialUrl();
    setAdapter(createAdapter(recentUrls));
  }

  private List<String> getRecentUrls() {
    List<String> recentUrls = new ArrayList<String>();
    // The stored value is a comma-separated list of URL-encoded entries; encoding turns commas
    // inside a URL into escapes, so split(",") yields whole entries. An entry that fails to decode
    // is silently skipped.
    String urls = Preferences.getPreferences(getContext()).getString("tabris_android_recent_urls",
        Preferences.PREF_RECENT_URLS_DEFAULT);
    if (urls != null) {
      for (String encodedUrl : urls.split(",")) {
        try {
          recentUrls.add(URLDecoder.decode(encodedUrl, Charset.forName("utf-8").displayName()));
        } catch (UnsupportedEncodingException e) {
        }
      }
    }
    return recentUrls;
  }

  private void setInitialUrl() {
    // The app comes from the intent the activity was created with; when there is none, the field
    // starts empty.
    final JavaScriptApp app = getActivity().getIntentOfCreate().getParcelableExtra("javaScriptApp");
      if (app != null && hasHttpScheme(app.getBaseUri())) {
          setText(stripHttpScheme(app.getBaseUri()));
      }
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean consumed = false;
    // Reacting to ACTION_DOWN alone keeps a single Enter press from loading twice, once on down
    // and once on up.
    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
      loadApp(getText());
      consumed = true;
    }
    return consumed;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() != MotionEvent.ACTION_UP) {
      return false;
    }
    // Only a tap on the trailing compound drawable area, the send icon, loads the app; taps
    // elsewhere, or while no icon is shown, fall through to normal editing.
    if (getCompoundDrawables()[2] == null || event.getX() < getWidth() - getTotalPaddingEnd()) {
      return false;
    }
    loadApp(getText());
    return true;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean consumed = false;
    if (actionId == EditorInfo.IME_ACTION_GO) {
      loadApp(getText());
      consumed = true;
    }
    return consumed;
  }

  private void loadApp(CharSequence text) {
    String url = getSanitizedUrl(text);
    saveRecentUrls(url);
    closeKeyboard();
    restartActivity(url);
  }

  private void restartActivity(String url) {
    Intent intent = new Intent();
    intent.putExtra("url", url);
    getActivity().setResult(TabrisActivity.RESULT_CODE_RESTART, intent);
    getActivity().finish();
  }

  @NonNull
  private String getSanitizedUrl(CharSequence text) {
    String url = text.toString().trim();
    if (!hasHttpScheme(url)) {
      url = HTTP_SCHEME + url;
    }
    return url;
  }

  private void saveRecentUrls(String url) {
    if (recentUrls != null) {
      // Removing before inserting at index 0 moves an existing URL to the top instead of listing
      // it twice. Past ten entries, the last and oldest one is dropped.
      recentUrls.remove(url);
      recentUrls.add(0, url);
      if (recentUrls.size() > 10) {
        recentUrls.remove(recentUrls.size() - 1);
      }
      saveRecentUrls(recentUrls);
      // The adapter is rebuilt so the dropdown shows the new order.
      setAdapter(createAdapter(recentUrls));
    }
  }

  private void saveRecentUrls(List<String> recentUrls) {
    if (recentUrls != null) {
      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < recentUrls.size(); i++) {
        try {
          stringBuilder.append(URLEncoder.encode(recentUrls.get(i), Charset.forName("utf-8").displayName()));
          // The separator goes only between entries, so there is no trailing comma.
          if (i < recentUrls.size() - 1) {
            stringBuilder.append(',');
          }
        } catch (UnsupportedEncodingException e) {
        }
      }
      Preferences.getPreferences(getContext()).edit().putString("tabris_android_recent_urls", stringBuilder.toString())
          .apply();
    }
  }

  @NonNull
  private ArrayAdapter<String> createAdapter(List<String> items) {
    return new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, items);
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      handleFocusGained();
    } else {
      handleFocusLost();
    }
    for (int i = 0; i < focusChangeListeners.size(); i++) {
      focusChangeListeners.get(i).onFocusChange(view, hasFocus);
    }
  }

  private void handleFocusGained() {
    boolean isPinned = Preferences.getPreferences(getContext()).getBoolean("tabris_android_pin_developer_console", false);
    // When the console is pinned, the dropdown opens after 500 ms and is skipped if the activity
    // is already finishing by then.
    if (isPinned) {
      getActivity().getWidgetToolkit().executeDelayedInUiThread(new Runnable() {
        @Override
        public void run() {
          if (!getActivity().isFinishing()) {
            showDropDown();
          }
        }
      }, 500);
    } else {
      showDropDown();
    }
    if (TextUtils.isEmpty(getText())) {
      setText(HTTP_SCHEME);
      setSelection(HTTP_SCHEME.length());
    }
    ((ViewGroup.MarginLayoutParams)getLayoutParams()).rightMargin = getActivity().getResources().getDimensionPixelOffset(R.dimen.spacing_normal);
    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_send_gray_24dp, 0);
  }

  private void handleFocusLost() {
    ((ViewGroup.MarginLayoutParams)getLayoutParams()).rightMargin = 0;
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    closeKeyboard();
    for (int i = 0; i < HTTP_SCHEMES.length; i++) {
      String urlText = getText().toString();
      if (HTTP_SCHEMES[i].equals(urlText)) {
        setText("");
        break;
      }
    }
  }

  private void closeKeyboard() {
    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
        getWindowToken(), 0);
  }

  private String stripHttpScheme(String uri) {
    for (int i = 0; i < HTTP_SCHEMES.length; i++) {
      String scheme = HTTP_SCHEMES[i];
      if (uri.startsWith(scheme)) {
        uri = uri.substring(scheme.length(), uri.length());
        break;
      }
    }
    return uri;
  }

  private boolean hasHttpScheme(String url) {
    for (int i = 0; i < HTTP_SCHEMES.length; i++) {
      if (url.startsWith(HTTP_SCHEMES[i])) {
        return true;
      }
    }
    return false;
  }

  private TabrisActivity getActivity() {
    return ActivityUtil.getTabrisActivity(this);
  }


  public void addOnFocusChangeListener(OnFocusChangeListener listener) {
    focusChangeListeners.add(listener);
  }
}
