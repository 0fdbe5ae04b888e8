/*
 * Indexes Karate feature files and finds scenarios in them, either by 'featureName.scenarioId' or
 * by scenario name. The single instance is built lazily by the first get, scanning 'classpath:' by
 * default or the path given to get(path). After that, get(path) ignores its argument and
 * setKarateExecutionFeatureFilesPath only appends more features. It also records at construction
 * whether the run is a load test. getFeatureName reduces a path to a feature name, and
 * isGtApiScenario checks step text for known keywords.
 */
package com.gw.execution;

import com.intuit.karate.FileUtils;
import com.intuit.karate.core.Feature;
import com.intuit.karate.resource.ResourceUtils;

import gw.gtapi.util.KarateJavaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class KarateExecutionHelper {

    private static KarateExecutionHelper instance;
    private List<KarateFeature> executionFeatures = new ArrayList<>();
    private final boolean isGatlingExecution;
    public static boolean isCucumberExecution;
    /**
     * Written lowercase, without spaces and with single quotes, because isGtApiScenario normalises
     * step text that way before matching.
     */
    private final List<String> gtApiKeywords = new ArrayList(Arrays.asList(
            "*def",
            "step(",
            "*configureheaders",  // lower case conversion is done on step text before searching
            "givenurl",
            "givenpath",
            "whenmethodpost",
            "whenmethodget",
            "whenmethodput",
            "whenmethodpatch",
            "whenmethoddelete",
            "andrequest"
    ));

    private KarateExecutionHelper() {
        this("classpath:");
    }

    private KarateExecutionHelper(String classPathParam) {
        // Computed once, so later changes to the property or the environment variable are not
        // seen.
        isGatlingExecution = isLoadTest();
        findKarateFeatureFiles(classPathParam).forEach(feature -> executionFeatures.add(
                new KarateFeature(feature.getResource())));
    }

    public static KarateExecutionHelper get() {
        if (instance == null) {
            instance = new KarateExecutionHelper();
        }
        return instance;
    }

    public static KarateExecutionHelper get(String path) {
        if (instance == null) {
            instance = new KarateExecutionHelper(path);
        }
        return instance;
    }

    /**
     * Only the first call to either get decides the scan path; once the instance exists, this call
     * does nothing.
     */
    public static void setKarateFeatureDirLocation(String classPathParam) {
        get(classPathParam);
    }

    public enum SearchBy {
        ID("By Id"),
        NAME("By Name");

        private final String value;

        SearchBy(String value) {
            this.value = value;
        }

        @Override
        public String toString() { return value; }
    }

    public boolean isGatlingExecution() {
        return isGatlingExecution;
    }

    private boolean isLoadTest() {
        // A system property takes precedence over an environment variable of the same name, and
        // any value other than 'true', ignoring case, gives false.
        if (System.getProperties().containsKey("isLoadTest")) {
            return Boolean.parseBoolean(System.getProperties().get("isLoadTest").toString());
        }
        if (System.getenv().containsKey("isLoadTest")) {
            return Boolean.parseBoolean(System.getenv().get("isLoadTest"));
        }
        return false;
    }

    public List<Feature> findKarateFeatureFiles(String featureFilesPath) {
        return KarateJavaWrapper.runWithErrorHandling( () -> ResourceUtils.findFeatureFiles(
                FileUtils.WORKING_DIR, Arrays.asList(featureFilesPath)));
    }

    /**
     * Appends without removing earlier entries, so a feature found by two scans is listed twice,
     * and searches return the first match.
     */
    public void setKarateExecutionFeatureFilesPath(String featureFilesPath) {
        findKarateFeatureFiles(featureFilesPath).forEach(feature -> executionFeatures.add(
                new KarateFeature(feature.getResource())));
    }

    public KarateScenario findKarateExecutionScenario(String searchCriteria, SearchBy searchType) {
        return KarateJavaWrapper.runWithErrorHandling(() -> {
            List<KarateFeature> features = getSearchFeatures(searchCriteria, searchType);
            Predicate<KarateScenario> predicate = getSearchFilter(searchCriteria, searchType);
            // Scenarios are searched feature by feature in list order, and the first match is
            // returned.
            KarateScenario executionScenario = features.stream()
                    .flatMap(feature -> feature.getScenariosList().stream())
                    .filter(predicate)
                    .findFirst()
                    .orElse(null);
             if (executionScenario == null) {
                 throw new RuntimeException("KarateExecutionHelper.findExecutionScenario():  Failed to find " +
                         "scenario matching search criteria '" + searchCriteria + "' (Search type: " +
                         searchType.toString() + ").");
             }
            return executionScenario;
        });
    }

    private List<KarateFeature> getSearchFeatures(String searchCriteria, SearchBy searchType) {
        switch (searchType)
        {
            case ID:
                // By id, only features whose hasName accepts the part before the last dot are
                // searched; by name, every feature is searched.
                return getExecutionScenarioFeatures(getScenarioIdMatcher(searchCriteria));
            case NAME:
                return executionFeatures;
            default:
                throw new RuntimeException("Invalid scenario search type:  " + searchType.toString());
        }

    }

    private Predicate<KarateScenario> getSearchFilter (String searchCriteria, SearchBy searchType) {
        switch (searchType)
        {
            case ID:
                // Example: 'orders.42' searches features named 'orders' for a scenario whose id is
                // '42', with both parts trimmed.
                return scenarioWithId(getScenarioIdMatcher(searchCriteria).group(3).trim());
            case NAME:
                return scenarioWithName(searchCriteria);
            default:
                throw new RuntimeException("Invalid scenario search type:  " + searchType.toString());
        }
    }

    private Matcher getScenarioIdMatcher(String scenarioId) {
        // The greedy first group makes the split fall at the last dot, so 'a.b.c' gives feature
        // 'a.b' and id 'c'; a string without a dot throws.
        Pattern pattern = Pattern.compile("(.*)(\\.)(.*)");
        Matcher idMatcher = pattern.matcher(scenarioId);
        if (!idMatcher.find()) {
            throw new RuntimeException("KarateExecutionHelper.getScenarioIdMatcher():  Incorrect scenario" +
                    " specification syntax : '" + scenarioId + "'. The " +
                    "scenario specification format is 'featureName.scenarioId'");
        }
        return idMatcher;
    }

    private List<KarateFeature> getExecutionScenarioFeatures(Matcher matcher) {
        List<KarateFeature> executionScenarioFeatures =  executionFeatures
            .stream()
            .filter(featuresWithName(matcher.group(1).trim()))
            .collect(Collectors.toList());

        if (executionScenarioFeatures.isEmpty()) {
            throw new RuntimeException("KarateExecutionHelper.getExecutionScenarioFeature():  Failed to find " +
                    "execution scenario.  Feature file '" + matcher.group(1).trim() + "' not found.");
        }
        return executionScenarioFeatures;
    }

    private Predicate<KarateFeature> featuresWithName(String name) {
        return (KarateFeature feature) -> (feature.hasName(name));
    }

    public Predicate<KarateScenario> scenarioWithId(String Id) {
        return (KarateScenario scenario) -> (scenario.hasId(Id));
    }

    public Predicate<KarateScenario> scenarioWithName(String name) {
        return (KarateScenario scenario) -> (scenario.hasName(name));
    }

    public String getFeatureName(String featurePath) {
        // For example, "classpath:x//y/orders.feature" and "classpath:orders.feature" give "orders".
        String[] pathParts = featurePath.split("[/:]+");
        // The replace removes every '.feature' in the last segment, not only a trailing one.
        return pathParts[pathParts.length - 1].replace(".feature", "");
    }

    public boolean isGtApiScenario(List<String> scenarioSteps) {
        boolean isGtApi = false;
        // Normalises each step, so "Given url 'x'" becomes "givenurl'x'", which contains the
        // keyword 'givenurl'.
        List<String> steps = scenarioSteps.stream()
                .map(text -> text.replace("\"", "'").replace(" ", "").toLowerCase())
                .collect(Collectors.toList());
        for (String step : steps) {
            for (String keyword : gtApiKeywords) {
                if (step.contains(keyword)) {
                    isGtApi = true;
                    // Leaves only the keyword loop; the remaining steps are still scanned, but the
                    // result stays true, and an empty step list gives false.
                    break;
                }
            }
        }
        return isGtApi;
    }
}
