/*
 * Builds US addresses under an en-US default locale and checks that the excluded states never
 * appear. Under a German locale the no-argument constructor must throw.
 */
package gw.gtapi.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class USAddressMakerTest {

    @Test
    public void makesUSAddressesOnlyUnderTheUSLocale() {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so the finally block restores it for the tests that run
        // later.
        try {
            Locale.setDefault(new Locale("en", "US"));
            for (int i = 0; i < 10; i++) {
                // The list names states to leave out; ten tries give repeated chances to catch one
                // slipping through.
                USAddressMaker address = new USAddressMaker(List.of("NY", "CA"));
                assertFalse(List.of("NY", "CA").contains(address.getState()));
                assertTrue(address.getState().matches("[A-Z]{2}"));
                assertNotNull(address.getCounty());
                assertNotNull(address.getStreetAddress());
            }
            Locale.setDefault(Locale.GERMANY);
            // The constructor checks the default locale and refuses anything other than US.
            assertThrows(UnsupportedOperationException.class, USAddressMaker::new);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
