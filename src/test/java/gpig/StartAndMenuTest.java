/*
 * Checks the menu canvas from the MIDlet's start. The intro scene shows its lightning, and any key
 * or about ten seconds lead to the main menu. Its entries wrap from 3 to 0 going right and from 0
 * to 3 going left.
 */
package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 1: logo, intro with lightning, then the main menu whose entries wrap both ways. */
public class StartAndMenuTest extends PhoneCase
{
    @Test
    public void introLeadsToMenuOnAnyKeyAndEntriesWrap() throws Exception
    {
        assertSame(menu(), display().getCurrent());
        await("the intro shows", () -> menu().scene == 1);
        // levinY rising above 0 is taken as the lightning flashing.
        await("the lightning flashes", () -> menu().levinY > 0);
        press(KEY_0);
        await("the main menu shows", () -> menu().scene == 2);

        // Four RIGHTs from index 0 step through 1, 2 and 3, then wrap to 0.
        int[] expected = {1, 2, 3, 0};
        for (int i = 0; i < expected.length; i++)
        {
            press(RIGHT);
            assertEquals(expected[i], menu().menuIndex);
        }
        press(LEFT);
        assertEquals(3, menu().menuIndex);
    }

    @Test
    public void introGivesWayToMenuAfterAboutTenSeconds() throws Exception
    {
        await("the intro shows", () -> menu().scene == 1);
        long start = System.currentTimeMillis();
        await("the main menu shows", () -> menu().scene == 2);
        long waited = System.currentTimeMillis() - start;
        // Allows 3 s either way around 10 s, since the timer starts only once the intro is seen
        // and await polls every 20 ms.
        assertEquals("ms of intro", 10000, waited, 3000);
    }
}
