/*
 * ThreadFactory decorator that creates threads through a delegate factory. It can rename each new
 * thread from a format string and a shared counter, and can override the daemon flag.
 */
package app.concurrent;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class PrefixedThreadFactory implements ThreadFactory {
  public final ThreadFactory delegate;
  public final String nameFormat;
  public final AtomicLong threadCount;
  public final Boolean daemon;

  public PrefixedThreadFactory(
    ThreadFactory delegate,
    String nameFormat,
    AtomicLong threadCount,
    Boolean daemon
  ) {
    this.delegate = delegate;
    this.nameFormat = nameFormat;
    this.threadCount = threadCount;
    this.daemon = daemon;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    // Both the name and the daemon flag are applied after the delegate builds the thread.
    Thread result = delegate.newThread(runnable);
    String nameFormat = this.nameFormat;
    if (nameFormat != null) {
      // For example, with format "worker-%d" and the counter at 3, the thread is named "worker-3"
      // and the counter becomes 4. The counter is read only when a format is given.
      result.setName(
        String.format(Locale.ROOT, nameFormat, Objects.requireNonNull(threadCount).getAndIncrement()));
    }
    // A null daemon value keeps whatever daemon setting the delegate chose.
    if (daemon != null) {
      result.setDaemon(daemon);
    }
    return result;
  }
}
