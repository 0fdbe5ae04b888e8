/*
 * Round-trips a JSON object through a temporary file and checks how a source path is built for a
 * package inside a module.
 */
package gw.gtapi.util.fileio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.FileSystems;

import org.jose4j.json.internal.json_simple.JSONObject;
import org.junit.Test;

public class FileIOUtilsTest {

    @Test
    public void savesAndReadsJsonTestData() throws Exception {
        File file = File.createTempFile("test-data", ".json");
        // deleteOnExit cleans up the file if an assertion fails before the explicit delete below.
        file.deleteOnExit();
        JSONObject data = new JSONObject();
        data.put("accountId", "7");
        FileIOUtils.saveDataToFile(data, file.getPath());
        assertEquals("7", FileIOUtils.readJSONFile(file.getPath()).get("accountId"));

        assertTrue(file.delete());
        // Reading a file that no longer exists gives an empty object instead of an exception.
        assertTrue(FileIOUtils.readJSONFile(file.getPath()).isEmpty());
    }

    @Test
    public void setPathBuildsThePackagePathUnderTheSourceModule() {
        String userDirectory = FileSystems.getDefault().getPath("").toAbsolutePath().toString();
        // The first argument has no effect on the result; the path is the working directory, then
        // the module name, then "src/main/java", then the package with its dots turned into
        // slashes.
        assertEquals(userDirectory + "/tests/src/main/java/gw/gtapi/data",
                FileIOUtils.setPath("../unused", "tests", "gw.gtapi.data"));
    }
}
