/*
 * Pins the output formats of the Utilities helpers: scaled random numbers, generated names, phone
 * and official-id patterns, and ISO date strings. Each pattern is checked over many draws because
 * the values are random.
 */
package gw.gtapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void randomNumbersAndNames() {
        for (int i = 0; i < 100; i++) {
            int scaled = Utilities.getRandomNumberMinMaxScale(0, 10, 5);
            // With min 0, max 10 and scale 5 the result is a multiple of 5 from 5 to 50, so 0
            // never comes back even though min is 0.
            assertTrue(scaled >= 5 && scaled <= 50 && scaled % 5 == 0);
        }
        // After "testUser" come digits, and the name must end in the digit 1.
        assertTrue(Utilities.getTestDataUserName().matches("testUser\\d+1"));
        assertTrue(Utilities.getRandomNamePrefixSuffix("acc-", "-x").matches("acc-\\d+-x"));
        assertTrue(Utilities.getRandomLicenseNumber("L", 1).equals("L1"));
    }

    @Test
    public void phoneAndOfficialIdFormats() {
        for (int i = 0; i < 50; i++) {
            // The area and exchange groups use only the digits 1–7; the international form puts a
            // "+" and one more such group in front.
            assertTrue(Utilities.getRandomPhoneNumber(false).matches("[1-7]{3}-\\d{3}-\\d{4}"));
            assertTrue(Utilities.getRandomPhoneNumber(true).matches("\\+[1-7]{3}-[1-7]{3}-\\d{3}-\\d{4}"));
            // false gives a 3-2-4 grouping whose first digit is never zero; true gives a 2-7
            // grouping.
            assertTrue(Utilities.getRandomOfficialId(false).matches("[1-9]\\d{2}-\\d{2}-\\d{4}"));
            assertTrue(Utilities.getRandomOfficialId(true).matches("[1-9]\\d-\\d{7}"));
        }
    }

    @Test
    public void datesAsIsoText() throws Exception {
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        String tomorrow = Utilities.getDateWithDayOffset(1, true);
        assertTrue(tomorrow, tomorrow.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        assertTrue(Utilities.getCurrentDateTime().startsWith(today));
        // Adding one month to 31 January clamps to the last day of February in the leap year 2024.
        assertEquals("2024-02-29", Utilities.addMonthsToISODateString("2024-01-31", 1));
        LocalDate birthday = LocalDate.parse(Utilities.getRandomBirthday());
        // The birthday lies between 16 and 99 years ago, both ends included.
        assertTrue(!birthday.isAfter(LocalDate.now().minusYears(16)) && !birthday.isBefore(LocalDate.now().minusYears(99)));
    }
}
