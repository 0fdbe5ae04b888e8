package gw.gtapi.util;

import com.github.javafaker.Faker;

import java.util.List;
import java.util.Locale;

/**
 * This utility class will help you retrieve US Address elements to populate US Address entity.
 * It uses Faker to select random state within the US and give you the Street address, city, zipcode, county and state.
 */
public class USAddressMaker {
  private String _streetAddress;
  private String _city;
  private String _zipCode;
  private String _county;
  private String _state;

  public USAddressMaker() {
    this(null);
  }

  /**
   * Gives Random Street Address, City, ZipCode, County and State
   * @param excludedStates States to be excluded from Random state review from Faker,
   *                       as abbreviated states like NY.
   */
  public USAddressMaker(List<String> excludedStates) {
    if (!Locale.US.equals(Locale.getDefault())) {
      throw new UnsupportedOperationException(
          "USAddressMaker DOES NOT support non-US locale. Locale requested => " + Locale.getDefault()
      );
    }
    excludedStates = excludedStates == null ? List.of() : excludedStates;
    Faker faker = Singletons.getFaker();

    // excludedStates must leave at least one state that Faker can return, or this loop never ends.
    do {
      _state = faker.address().stateAbbr();
    } while (excludedStates.contains(_state));

    _streetAddress = faker.address().streetAddress();

    // The city is drawn independently and need not lie in the chosen state.
    _city = faker.address().cityName();

    // Zip codes are redrawn for the same state until one maps to a county. A lookup that throws
    // counts as no county.
    do {
      _zipCode = faker.address().zipCodeByState(_state);
      try {
        _county = faker.address().countyByZipCode(_zipCode);
      } catch (Exception e) {
        // no county for this zip code, try another one
      }
    } while (_county == null);
  }

  public String getStreetAddress() {
    return _streetAddress;
  }

  public String getCity() {
    return _city;
  }

  public String getZipCode() {
    return _zipCode;
  }

  public String getCounty() {
    return _county;
  }

  public String getState() {
    return _state;
  }
}
