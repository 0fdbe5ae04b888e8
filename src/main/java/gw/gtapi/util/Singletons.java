/*
 * Provides one Faker for the JVM default locale, built by the init override that
 * FAKER_LOCKING_LAZY_VAR's get relies on.
 */
package gw.gtapi.util;

import com.github.javafaker.Faker;

import java.util.Locale;

public class Singletons {
  private static final LockingLazyVar<Faker> FAKER_LOCKING_LAZY_VAR = new LockingLazyVar<Faker>() {
    @Override
    protected Faker init() {
      return new Faker(Locale.getDefault());
    }
  };

  public static Faker getFaker() {
    return FAKER_LOCKING_LAZY_VAR.get();
  }
}
