/*
 * Writes a JSON object to a file, reads one back, and builds a source-tree directory path from the
 * working directory, a module name and a package name. saveDataToFile and readJSONFile form a
 * round trip. The write turns any IOException into a RuntimeException, while the read prints the
 * error and returns an empty object.
 */
package gw.gtapi.util.fileio;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystems;

import org.jose4j.json.internal.json_simple.JSONObject;
import org.jose4j.json.internal.json_simple.parser.JSONParser;
import org.jose4j.json.internal.json_simple.parser.ParseException;

public class FileIOUtils {

  public static void saveDataToFile(JSONObject obj, String fileName) {
    try {
      File file = new File(fileName);
      file.setReadable(true);
      file.setWritable(true);
      // FileWriter truncates an existing file, so each save replaces the previous contents instead
      // of appending.
      FileWriter fileWriter = new FileWriter(file);
      fileWriter.write(obj.toJSONString());
      fileWriter.flush();
      fileWriter.close();
    } catch (IOException e) {
      throw new RuntimeException("FileIOUtils.saveDataToFile(): Failed to save test data " + e.getMessage());
    }
  }

  public static JSONObject readJSONFile(final String fileName) {
    JSONParser jsonParser = new JSONParser();
    // Starting empty means a missing, unreadable or unparsable file yields an empty object rather
    // than null.
    JSONObject data = new JSONObject();
    try {
      File file = new File(fileName);
      if (file.exists() && file.canRead()) {
        try (FileReader reader = new FileReader(file)) {
          Object obj = jsonParser.parse(reader);
          data = (JSONObject) obj;
        }
      }
    } catch (IOException | ParseException e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * Get the full path to where the file should be saved.
   *
   * @param moduleName    The relative path of the sub project
   * @param packageName   The package of class where the file should be placed
   */
  public static String setPath(final String moduleName, String srcModuleName, String packageName) {
    String userDirectory = FileSystems.getDefault().getPath("").toAbsolutePath().toString();
    String testPackagePath = packageName.replace(".", "/");
    // Example: moduleName "../gt-api" becomes "gt-api". A working directory of "/work/gt-ui"
    // becomes "/work/gt-api" on the next line and then "/work/" after replaceFirst. With
    // srcModuleName "core" and package "a.b", the result is "/work//core/src/main/java/a/b".
    String moduleNameWithoutRoot = moduleName.contains("../") ? moduleName.replace("../", "") : moduleName;
    userDirectory = userDirectory.contains("gt-ui") ? userDirectory.replace("gt-ui", "gt-api") : userDirectory;
    // replaceFirst treats the module name as a regular expression and removes only its first
    // occurrence in the path.
    String baseDirectory = userDirectory.replaceFirst(moduleNameWithoutRoot, "");
    String testPath = baseDirectory + "/" + srcModuleName + "/src/main/java";
    return String.format("%s/%s", testPath, testPackagePath);
  }
}
