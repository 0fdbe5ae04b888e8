/*
 * Draws two lorem words from the one Faker that Singletons.getFaker() supplies, so every call uses
 * that shared generator.
 */
package gw.gtapi.util;

import com.github.javafaker.Faker;

/**
 * Random pairs of words, such as "veniamdolor", for readable unique names.
 */
public class RandomWordPair {

  /**
   * @return two random words joined with no space
   */
  public static String get() {
    Faker faker = Singletons.getFaker();
    return faker.lorem().word() + faker.lorem().word();
  }
}
