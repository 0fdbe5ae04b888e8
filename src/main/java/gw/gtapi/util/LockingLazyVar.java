/*
 * Holds one lazily built value. The flag, not a null check, records that init() has run, so a null
 * result is cached too.
 */
package gw.gtapi.util;

/**
 * A value created on first use by {@link #init()}, once, even when several threads ask for it at the same time.
 */
public abstract class LockingLazyVar<T> {
  private boolean _initialized;
  private T _value;

  protected abstract T init();

  public synchronized T get() {
    if (!_initialized) {
      _value = init();
      _initialized = true;
    }
    return _value;
  }
}
