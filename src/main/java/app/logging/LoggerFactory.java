package app.logging;

import androidx.annotation.NonNull;

import com.criteo.publisher.DependencyProvider;

import app.provider.LogHandlerProvider;

import java.util.List;

/**
 * Factory for {@link PublisherLogger}.
 */
public class LoggerFactory {

  @NonNull
  private final List<LogHandlerProvider> handlers;

  /**
   * Creates a new factory for loggers.
   *
   * @param handlers A list of log handler providers to send the logs to. Order is kept when
   * dispatching logs.
   */
  public LoggerFactory(@NonNull List<LogHandlerProvider> handlers) {
    // The list is kept by reference and handed to every logger, so later changes to it reach
    // loggers already created.
    this.handlers = handlers;
  }

  /**
   * Provides a correctly instantiated logger from the global dependency provider.
   *
   * @param clazz Class reference that will be logged as the origin of the logs.
   *
   * @return A new logger instance from the global dependency provider.
   */
  public static PublisherLogger getLogger(@NonNull Class<?> clazz) {
    return DependencyProvider.Z().H1().createLogger(clazz);
  }

  /**
   * Creates a new logger with provided parameter.
   *
   * @see #getLogger(Class)
   *
   * @param clazz Class reference that will be logged as the origin of the logs.
   *
   * @return A new logger instance.
   */
  @NonNull
  public PublisherLogger createLogger(@NonNull Class<?> clazz) {
    // Each call builds a new logger; loggers for the same class are not shared.
    return new PublisherLogger(clazz, handlers);
  }
}
