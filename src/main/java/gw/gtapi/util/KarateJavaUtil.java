/*
 * Helpers called from Karate scenarios: current dates and times, unique random user names, JSON
 * delta merging, a comparator for sorting example responses by property paths, and reading a file
 * under a temporary "args" variable. The file-reading path sets "args", validates the raw text's
 * placeholders against the supplied keys, reads the parsed content and then restores the previous
 * "args".
 */
package gw.gtapi.util;

import com.intuit.karate.core.ScenarioBridge;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import gw.gtapi.util.time.ApiDate;
import gw.gtapi.util.time.ApiDateTime;
import gw.gtapi.util.verify.JsonMerger;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KarateJavaUtil {

  /**
   * Read once at class load; only the exact value "true" enables the unused-argument check.
   */
  public static final boolean REPORT_UNUSED_SUBSTITUTIONS = "true".equals(System.getProperty("test.reportUnusedSubstitutions"));

  /**
   * Static and shared by all instances and threads, so a name returned once is never returned
   * again in this JVM; the set only grows.
   */
  private static Set<String> _alreadyUsedUserNames = ConcurrentHashMap.newKeySet();

  private ScenarioBridge _karate;

  public KarateJavaUtil(ScenarioBridge karate) {
    _karate = karate;
  }

  public String randomWordPair() {
    return KarateJavaWrapper.runWithErrorHandling(RandomWordPair::get);
  }

  public ApiDate today() {
    return KarateJavaWrapper.runWithErrorHandling(() -> new ApiDate<LocalDate>(LocalDate.now()));
  }

  public ApiDateTime now() {
    return KarateJavaWrapper.runWithErrorHandling(() -> new ApiDateTime<LocalDateTime>(LocalDateTime.now()));
  }

  public ApiDateTime todayMidnight() {
    // LocalTime.MIN is 00:00, giving the start of the current day in the system default time zone.
    return KarateJavaWrapper.runWithErrorHandling(() -> new ApiDateTime<LocalDateTime>(LocalDateTime.of(LocalDate.now(), LocalTime.MIN)));
  }

  public ApiDateTime parseDateTime(String dateTime) {
    return KarateJavaWrapper.runWithErrorHandling(() -> ApiDateTime.parseDateTime(dateTime));
  }

  /**
   * Takes a source json object and a json object representing a delta. Merges the two into a resulting json object.
   */
  public Map<String, Object> applyJsonDelta(Map<String, Object> source, Map<String, Object> delta) {
    return KarateJavaWrapper.runWithErrorHandling(() -> JsonMerger.applyJsonDelta(source, delta, null));
  }

  /**
   * Matches a quoted placeholder such as "#(args.policyId)" and captures policyId; only this
   * quoted form counts as required.
   */
  private static final Pattern REQUIRED_ARG_PATTERN = Pattern.compile("\"#\\(args\\.([\\w\\d]+)\\)\"");
  /**
   * Matches args.name anywhere, quoted or not, so an argument used inside a larger expression
   * still counts as used.
   */
  private static final Pattern UNUSED_ARG_PATTERN = Pattern.compile("\\bargs\\.([\\w\\d]+)");
  /**
   * The name may not contain a dot, so "#(args.x)" never matches while "#(policyId)" is reported
   * as missing its prefix.
   */
  private static final Pattern NON_ARG_PATTERN = Pattern.compile("\"#\\(([\\w\\d]+)\\)\"");

  public void validateArguments(String fileName, String fileContents, Map<String, Object> args) {
    // Null contents skip every check; args must be non-null because its key set is used below.
    if (fileContents == null) {
      return;
    }
    KarateJavaWrapper.runWithErrorHandling(() -> {
      Matcher requiredArgMatcher = REQUIRED_ARG_PATTERN.matcher(fileContents);
      Set<String> requiredArgs = new HashSet<>();
      while (requiredArgMatcher.find()) {
        requiredArgs.add(requiredArgMatcher.group(1));
      }
      // Names left after removing the supplied keys are missing: with "#(args.a)" and "#(args.b)"
      // in the file and args {a: 1}, the error names b.
      requiredArgs.removeAll(args.keySet());
      if (!requiredArgs.isEmpty()) {
        throw new IllegalArgumentException("The required arguments [" + String.join(",", requiredArgs) + "] were not specified when reading the file " + fileName);
      }

      if (REPORT_UNUSED_SUBSTITUTIONS && _karate.getEngine().runtime.scenario.getSection().getScenarioOutline() == null) {
        // We will only check for unused arguments in a direct call to read(), not in an outline example.

        Matcher unusedArgMatcher = UNUSED_ARG_PATTERN.matcher(fileContents);

        // Starts from every supplied key and removes each one the text mentions; keys left over
        // were passed but never referenced.
        Set<String> unusedArgs = new HashSet<>(args.keySet());
        while (unusedArgMatcher.find()) {
          unusedArgs.remove(unusedArgMatcher.group(1));
        }
        if (!unusedArgs.isEmpty()) {
          throw new IllegalArgumentException("Unnecessary arguments [" + String.join(",", unusedArgs) + "] were specified when reading the file " + fileName);
        }
      }

      Matcher nonArgMatcher = NON_ARG_PATTERN.matcher(fileContents);
      List<String> errors = new ArrayList<>();
      while (nonArgMatcher.find()) {
        // Group 0 keeps the quotes and #( ), so the message shows each expression as written.
        errors.add(nonArgMatcher.group(0));
      }
      if (!errors.isEmpty()) {
        throw new IllegalArgumentException("The expressions [" + String.join(",", errors) + "] were found in " + fileName + " without the 'args.' prefix");
      }
      return null;
    });
  }

  /**
   * Javascript function allowing us to sort responses to 'example()' calls, where sortExpression is a comma-separated string of property paths,
   * whereby a property path may be preceded by a minus sign to indicate descending order.
   */
  public int sortExampleHelper(Map<String, Object> json1, Map<String, Object> json2, String sortExpression) {
    return KarateJavaWrapper.runWithErrorHandling(() -> {
      // Paths are tried left to right and the first non-zero comparison wins; with "-date,name",
      // ties on date fall back to name ascending.
      String[] sortPaths = sortExpression.split(",");
      for (int i = 0; i < sortPaths.length; i++) {
        int comp = compareValues(json1, json2, sortPaths[i]);
        if (comp != 0) {
          return comp;
        }
      }
      return 0;
    });
  }

  /**
   * Reads a file, using the specified map of arguments.
   */
  @SuppressWarnings("unchecked")
  public Map<String, Object> readWithArgs(String fileName, Map<String, Object> args) {
    // The cast assumes the file parses to a JSON object at its root.
    return KarateJavaWrapper.runWithErrorHandling(() -> (Map<String, Object>) readAsDocumentContextWithArgs(fileName, args).json());
  }

  /**
   * Reads a file, using the specified map of arguments.
   * In the specified file, all expressions that need substitutions should be written as "#(args.someProperty)".
   */
  public DocumentContext readAsDocumentContextWithArgs(String fileName, Map<String, Object> args) {
    return KarateJavaWrapper.runWithErrorHandling(() -> {
      // use the specified arguments when reading the file
      Object originalArgs = _karate.getEngine().vars.get("args");
      _karate.getEngine().setVariable("args", args);
      try {
        // Validation needs the raw text, where placeholders such as "#(args.x)" still appear as
        // written.
        String fileContentsString = _karate.readAsString(fileName);
        validateArguments(fileName, fileContentsString, args);
        Object fileJson = _karate.read(fileName);
        return JsonPath.parse(fileJson);
      } finally {
        // put the original "args" variable into context, also when the read or validation fails
        if (originalArgs == null) {
          _karate.getEngine().setVariable("args", null);
        } else {
          _karate.getEngine().setVariable("args", originalArgs);
        }
      }
    });
  }

  public String randomUserName() {
    return randomUserName(30);
  }

  public String randomUserName(int maxLength) {
    int minLength = 16;
    // This check runs outside runWithErrorHandling.
    if (maxLength < minLength) {
      throw new IllegalArgumentException("Argument \"maxLength\" must be at least " + minLength);
    }
    return KarateJavaWrapper.runWithErrorHandling(() -> {
      String username = RandomWordPair.get();
      // With maxLength 16, a 20-character pair keeps its first 16 characters; two pairs can
      // truncate to the same string, which the loop below rejects and redraws.
      username = username.substring(0, Math.min(username.length(), maxLength));
      while (!_alreadyUsedUserNames.add(username)) {
        username = RandomWordPair.get();
        username = username.substring(0, Math.min(username.length(), maxLength));
      }
      return username;
    });
  }

  private int compareValues(Map<String, Object> json1, Map<String, Object> json2, String sortPath) {
    boolean ascending = true;
    // A leading minus swaps the operands rather than negating the result.
    if (sortPath.startsWith("-")) {
      ascending = false;
      sortPath = sortPath.substring(1);
    }

    //noinspection unchecked,rawtypes
    Comparable value1 = evaluatePropertyPath(json1, sortPath);
    Comparable value2 = evaluatePropertyPath(json2, sortPath);

    //noinspection unchecked
    return ascending ? value1.compareTo(value2) : value2.compareTo(value1);
  }

  private Comparable<?> evaluatePropertyPath(Map<String, Object> json, String path) {
    // Each dot-separated segment is looked up in the previous level, so "address.city" reads
    // json.address.city; every level but the last must be a Map and the leaf must be Comparable.
    String[] parts = path.split("\\.");
    Object value = json;
    for (int i = 0; i < parts.length; i++) {
      value = ((Map) value).get(parts[i]);
    }
    return ((Comparable<?>) value);
  }
}
