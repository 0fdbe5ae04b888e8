/*
 * Checks ISLogCorrelationReportUtil against fixture Cucumber XML reports and Karate logs kept
 * under src/test/java/gw/gtapi/util/verify/report. The fixture path is resolved from the working
 * directory. Each test discards the constructed instance and then calls static methods, so it
 * relies on the constructor to configure them. Test names fix the execution order A to E, and
 * testD inspects the file that testC rewrites.
 */
package gw.gtapi.util.report;

import static gw.gtapi.util.report.ISLogCorrelationReportUtil.collectTestCaseNames;
import static gw.gtapi.util.report.ISLogCorrelationReportUtil.getTestCaseCount;
import static gw.gtapi.util.report.ISLogCorrelationReportUtil.insertCorrelationInfoIntoResult;
import static org.apache.commons.lang.StringUtils.countMatches;
import static org.apache.commons.lang.StringUtils.substringAfter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name-ascending order runs A, B, C, D, E. testD builds nothing itself, so it depends on testC
 * having run first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ISLogCorrelationReportUtilTest {

  @Test
  public void testEVerifyTestCaseCount(){
    new ISLogCorrelationReportUtil(
            getUserDir() + "/src/test/java/gw/gtapi/util/verify/report/",
            "CucumberReportForTestCount.xml",
            "","");
    Assert.assertEquals("TestCase count should be 4.", 4, getTestCaseCount().intValue());
  }

  @Test
  public void testBVerifyTestCaseLineNumber(){
    Integer TESTCASE_COUNT = 4;
    new ISLogCorrelationReportUtil(
            getUserDir() + "/src/test/java/gw/gtapi/util/verify/report/",
            "CucumberReportForTestCount.xml",
            "","");
    String[] testCases = collectTestCaseNames(TESTCASE_COUNT);
    Integer[] insertLineNumbers = {10, 15, 20, 25};
    for(int i = 0; i < TESTCASE_COUNT; i++) {
      // Adds i to the number after "$", so the fixture's names must carry 10, 14, 18 and 22 to
      // produce 10, 15, 20 and 25.
      int lineNumber = Integer.valueOf(substringAfter(testCases[i], "$")) + (i * 1);
      Assert.assertEquals("Insert line number should be: " + insertLineNumbers[i],
              (int) insertLineNumbers[i], lineNumber);
    }
  }

  @Test
  public void testCVerifyPropertiesTagFormat() throws IOException {
    String resultLoc = "/src/test/java/gw/gtapi/util/verify/report/";
    String resultFile = "CucumberReportPropertiesTagResult.xml";
    String karateLogFile = "karateReportForPropertiesTag.log";
    new ISLogCorrelationReportUtil(
            getUserDir() + resultLoc,
            resultFile,
            getUserDir() + resultLoc,
            karateLogFile);
    // Rewrites the result file in place. The following assertion then compares it with the
    // expected file as lists of lines.
    insertCorrelationInfoIntoResult();
    Assert.assertEquals("Properties tag and other content from XML file should match: ",
            readFile(new File(getUserDir() + resultLoc + "CucumberReportPropertiesTagExpected.xml")),
            readFile(new File(getUserDir() + resultLoc + resultFile)));
  }

  @Test
  public void testDVerifyLogCorrelationInfoFromCucumberReport(){
    String resultLoc = "/src/test/java/gw/gtapi/util/verify/report/";
    String resultFile = "CucumberReportPropertiesTagResult.xml";
    Assert.assertEquals( "There should be 4 api calls for TestCase2.", 4,
            countMatches(readLineFromFile(resultLoc, resultFile, 19),
                    "callSequence"));
  }

  @Test
  public void testAVerifyServerHealthCheckIsSkippedInE2EAPICallsList(){

    String rLoc = "/src/test/java/gw/gtapi/util/verify/report/";
    String rFile = "CucumberReportPropertiesTagSkip.xml";
    String logFile = "karateReportForPropertiesTagSkip.log";

    new ISLogCorrelationReportUtil(
            getUserDir() + rLoc,
            rFile,
            getUserDir() + rLoc,
            logFile);
    insertCorrelationInfoIntoResult();

    Assert.assertEquals( "Log correlation should skip health checks and there " +
            "should be 1 API call made for TestCase1.", 1,
            countMatches(readLineFromFile(rLoc, rFile, 11),"callSequence"));

    Assert.assertEquals( "Log correlation should skip health checks and there " +
            "should be 4 API call made for TestCase2", 4,
            countMatches(new ISLogCorrelationReportUtilTest().readLineFromFile(rLoc, rFile, 19),"callSequence"));
  }

  private String readLineFromFile(String dir, String file, Integer lineNumber){
    try (Stream<String> lines =
                 Files.lines(Paths.get(getUserDir() + dir + file))) {
      // Skipping lineNumber - 1 lines makes the number 1-based. A file shorter than that makes
      // get() throw NoSuchElementException, which the IOException catch does not cover.
      return lines.skip(lineNumber - 1).findFirst().get();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // A missing file ends here, so countMatches returns 0 and the assertion fails with its
    // message.
    return "";
  }

  private List<String> readFile(File file) throws IOException {
    return FileUtils.readLines(file, StandardCharsets.UTF_8);
  }

  private String getUserDir(){
    // Fixture paths assume the tests run with the module root as the working directory.
    return FileSystems.getDefault().getPath("").toAbsolutePath().toString();
  }

}
