/*
 * Prints the scenario's variables, then the entries of its "fixture" variable, to standard output,
 * skipping names in BUILT_IN_VARS and rendering Map values as indented JSON.
 */
package gw.gtapi.util;

import com.intuit.karate.JsonUtils;
import com.intuit.karate.core.ScenarioBridge;
import com.intuit.karate.core.Variable;

import java.util.Map;
import java.util.Set;

public class KarateDebugUtil {

  private static final Set<String> BUILT_IN_VARS = Set.of(
      "fixture", "util", "auth", "openapi", "setup", "verify", "readWithArgs", "__arg", "__loop");

  public static void breakpoint(ScenarioBridge scenarioBridge) {
    dumpVariables(scenarioBridge);
    dumpFixture(scenarioBridge);
    Map<String, Variable> contextVars = scenarioBridge.getEngine().vars;
    // Keeps the engine's variable map in a local so it is in scope when execution is stopped at
    // this statement.
    String putABreakpointHere = "";
  }

  private static void dumpVariables(ScenarioBridge scenarioBridge) {
    System.out.println(">>> All current context variables:");
    dumpVariables(scenarioBridge.getEngine().vars);
  }

  private static void dumpFixture(ScenarioBridge scenarioBridge) {
    // Returns quietly when no fixture variable exists; otherwise its value is cast to a Map, so a
    // fixture that is not a map fails here.
    Variable fixture = scenarioBridge.getEngine().vars.get("fixture");
    if (fixture == null) {
      return;
    }
    System.out.println(">>> All current fixture variables:");
    dumpVariables((Map) fixture.getValue());
  }

  private static void dumpVariables(Map<String, ?> variables) {
    variables.forEach((key, value) -> {
      if (BUILT_IN_VARS.contains(key)) {
        return; // ignore built-in variables
      }
      // Engine variables arrive wrapped in Variable while fixture entries are raw values, so both
      // are unwrapped to the same form before printing.
      Object actualValue = value instanceof Variable ? ((Variable) value).getValue() : value;
      if (actualValue == null) {
        System.out.println(key + ": null");
      } else {
        System.out.println(key + ": (" + actualValue.getClass().getName() + ") " + valueToString(actualValue));
      }
    });
  }

  private static String valueToString(Object actualValue) {
    if (actualValue instanceof Map) {
      return JsonUtils.toJson(actualValue, true);
    }
    return actualValue.toString();
  }
}
