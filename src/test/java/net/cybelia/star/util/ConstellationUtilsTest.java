/*
 * Runs under Robolectric to check that ConstellationUtils loads twelve constellations and that
 * getConstellationByDate returns the one for a given date, compared by data id so the objects need
 * not be the same instances.
 */
package net.cybelia.star.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.cybelia.star.data.Constellation;

@RunWith(RobolectricTestRunner.class)
public class ConstellationUtilsTest {

    @Test
    public void findsTheConstellationOfABirthDateFromTheXml() {
        Context context = RuntimeEnvironment.getApplication();
        List<Constellation> all = ConstellationUtils.getConstellations(context);
        assertEquals(12, all.size());
        // Aries is first in the xml, Capricorn tenth
        assertEquals(all.get(0).getDataId(), ConstellationUtils.getConstellationByDate(context, 4, 10).getDataId());
        // Capricorn runs from December into January, so this case covers a date range that wraps
        // past the year's end.
        assertEquals(all.get(9).getDataId(), ConstellationUtils.getConstellationByDate(context, 12, 25).getDataId());
    }
}
