/*
 * Sends each log message to every handler in list order, tagged with the logger's name. A
 * per-thread depth counter stops logging that the handlers themselves trigger from recursing
 * without end.
 */
package app.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.criteo.publisher.logging.LogHandler;
import com.criteo.publisher.logging.LogMessage;

import app.provider.LogHandlerProvider;

import java.util.List;

public class PublisherLogger {

  private static final String TAG = TagFactory.create("Logger");

  @NonNull
  private static final ThreadLocal<Integer> depth = new ThreadLocal<Integer>() {
    @Override
    protected Integer initialValue() {
      return 0;
    }
  };
  @NonNull
  private final String name;

  @NonNull
  private final List<LogHandlerProvider> handlers;

  public PublisherLogger(@NonNull Class<?> clazz, @NonNull List<LogHandlerProvider> handlers) {
    this(clazz.getSimpleName(), handlers);
  }

  PublisherLogger(@NonNull String name, @NonNull List<LogHandlerProvider> handlers) {
    this.name = name;
    this.handlers = handlers;
  }

  public void logError(@Nullable String msg, @Nullable Throwable throwable) {
    dispatch(new LogMessage(Log.ERROR, msg, throwable, null));
  }

  public void logFormatted(@NonNull String format, @NonNull Object... args) {
    dispatch(new LogMessage(Log.DEBUG, String.format(format, args), null, null));
  }

  public void dispatch(@NonNull LogMessage logMessage) {
    int currentDepth = depth.get();
    // The outer call runs at depth 0. A handler that logs re-enters at depth 1, which still
    // dispatches, and a log from that level arrives at depth 2 and is dropped.
    if (currentDepth > 1) {
      // abort! To prevent infinite loop, we won't log logging problems
      return;
    }

    for (LogHandlerProvider handlerProvider : handlers) {
      depth.set(currentDepth + 1);
      try {
        handlerProvider.get().a(name, logMessage);
      } catch (Exception e) {
        Log.w(TAG, "Impossible to log with handler: " + handlerProvider, e);
      } finally {
        // At the outermost level the thread-local is cleared rather than left storing 0.
        if (currentDepth == 0) {
          depth.remove();
        } else {
          depth.set(currentDepth);
        }
      }
    }
  }
}
