/*
 * Feeds console log entries into a RecyclerView, keeping at most maxLogSize entries in insertion
 * order. It shows either all of them or only those whose level equals one chosen log level. Every
 * mutator (add, clear, setLogLevelFilter) first rebuilds the filtered list and then calls
 * notifyDataSetChanged. Because of that order, the positions used by getItemCount,
 * onBindViewHolder and getEntry always index the filtered list. Binding a row first resets it to
 * the primary text color with no icon, then applies the entry's message, its level color and its
 * level icon.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class DeveloperConsoleLogAdapter extends RecyclerView.Adapter<DeveloperConsoleLogAdapter.LogViewHolder> {


  private final Context context;
  private final List<DeveloperConsoleView.LogEntry> logEntries;
  private final LayoutInflater layoutInflater;
  private final int maxLogSize;
  /**
   * A null value means no filtering; otherwise only entries whose level equals this one are shown.
   */
  private Console.LogLevel logLevelFilter;
  private List<DeveloperConsoleView.LogEntry> filteredLogEntries;

  public DeveloperConsoleLogAdapter(Context context, int maxLogSize) {
    this.context = context;
    this.maxLogSize = maxLogSize;
    this.logEntries = new ArrayList<>();
    // With no filter, the filtered list is the same object as logEntries, so it already holds
    // every entry. A filter replaces it with a separate copy built by updateFilteredLogEntries.
    this.filteredLogEntries = logEntries;
    layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public int getItemCount() {
    return filteredLogEntries.size();
  }


  @Override
  public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = layoutInflater.inflate(R.layout.developer_console_log_entry, null);
    return new LogViewHolder(view);
  }

  @Override
  public void onBindViewHolder(LogViewHolder holder, int position) {
    // Rows are recycled, so the reset must come first. populateView only sets a color for ERROR
    // and DEBUG, so without the reset a row that last showed an error would keep the error color
    // for an INFO entry.
    clearView(holder);
    populateView(holder, filteredLogEntries.get(position));
  }

  private void clearView(LogViewHolder viewHolder) {
    viewHolder.message.setText(null);
    viewHolder.message.setTextColor(ThemeUtil.getColorValue(context, android.R.attr.textColorPrimary));
    viewHolder.icon.setImageDrawable(null);
  }

  private void populateView(LogViewHolder viewHolder, DeveloperConsoleView.LogEntry logEntry) {
    viewHolder.message.setText(logEntry.getMessage());
    if (logEntry.getLogLevel() == Console.LogLevel.ERROR) {
      viewHolder.message.setTextColor(getColor(R.color.developer_console_log_level_error));
    }
    if (logEntry.getLogLevel() == Console.LogLevel.DEBUG) {
      viewHolder.message.setTextColor(getColor(R.color.developer_console_log_level_debug));
    }
    viewHolder.icon.setImageResource(getLogLevelDrawableRes(logEntry.getLogLevel()));
  }

  private int getColor(int resId) {
    return context.getResources().getColor(resId);
  }

  @DrawableRes
  private int getLogLevelDrawableRes(Console.LogLevel logLevel) {
    @DrawableRes int drawableRes;
    switch (logLevel) {
      case INFO:
        drawableRes = R.drawable.developer_console_info;
        break;
      case WARN:
        drawableRes = R.drawable.developer_console_warning;
        break;
      case ERROR:
        drawableRes = R.drawable.developer_console_error;
        break;
      case INPUT:
        drawableRes = R.drawable.developer_console_input;
        break;
      case OUTPUT:
        drawableRes = R.drawable.developer_console_output;
        break;
      // DEBUG and any level not listed above fall through to 0, which is not a valid drawable id.
      default:
        drawableRes = 0;
    }
    return drawableRes;
  }

  public void add(DeveloperConsoleView.LogEntry logEntry) {
    logEntries.add(logEntry);
    // Only the oldest entry is dropped, and only once per call, which suffices because the list
    // grows by one at a time. For example, with maxLogSize 3, adding a fourth entry removes the
    // first one.
    if (logEntries.size() > maxLogSize) {
      logEntries.remove(0);
    }
    updateFilteredLogEntries();
    notifyDataSetChanged();
  }

  public void clear() {
    logEntries.clear();
    updateFilteredLogEntries();
    notifyDataSetChanged();
  }

  public void setLogLevelFilter(Console.LogLevel logLevelFilter) {
    this.logLevelFilter = logLevelFilter;
    updateFilteredLogEntries();
    notifyDataSetChanged();
  }

  public Console.LogLevel getLogLevelFilter() {
    return logLevelFilter;
  }

  /**
   * The rebuild runs after every change because a filtered copy does not see later additions or a
   * clear of logEntries.
   */
  private void updateFilteredLogEntries(){
    if (logLevelFilter == null){
      filteredLogEntries = logEntries;
    }
    else {
      filteredLogEntries = new ArrayList<>();
      for (int i = 0; i < logEntries.size(); i++) {
        DeveloperConsoleView.LogEntry logEntry = logEntries.get(i);
        if (logEntry.getLogLevel() == logLevelFilter){
          filteredLogEntries.add(logEntry);
        }
      }
    }
  }

  /**
   * The position counts within the filtered list, as the RecyclerView sees it, not within all
   * stored entries.
   */
  public DeveloperConsoleView.LogEntry getEntry(int position) {
    return filteredLogEntries.get(position);
  }

  static class LogViewHolder extends RecyclerView.ViewHolder {
    TextView message;
    ImageView icon;

    public LogViewHolder(View itemView) {
      super(itemView);
      message = itemView.findViewById(R.id.developer_console_log_entry_message);
      icon = itemView.findViewById(R.id.developer_console_log_entry_icon);
    }
  }


}
