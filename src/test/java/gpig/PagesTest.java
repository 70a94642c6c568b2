package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 2: the credits and help pages, the help text's scrolling and the way back. */
public class PagesTest extends PhoneCase
{
    @Test
    public void creditsAndHelpOpenScrollAndReturn() throws Exception
    {
        toMenu();
        press(RIGHT);
        press(FIRE);
        assertEquals(5, menu().scene);
        assertSame(menu().creditsText, menu().text);
        press(BACK);
        assertEquals(2, menu().scene);

        press(RIGHT);
        press(FIRE);
        assertEquals(3, menu().scene);
        assertSame(menu().aboutText, menu().text);
        press(DOWN);
        press(DOWN);
        assertEquals(-28, menu().scrollY);
        press(UP);
        assertEquals(-14, menu().scrollY);
        press(-BACK);
        assertEquals(2, menu().scene);
        assertEquals(0, menu().scrollY);
    }

    @Test
    public void helpScrollStaysWithinMinus800AndZero() throws Exception
    {
        toMenu();
        press(LEFT);
        press(LEFT);
        press(FIRE);
        assertEquals(3, menu().scene);
        press(UP);
        assertEquals(0, menu().scrollY);
        menu().scrollY = -790;
        press(DOWN);
        assertEquals(-800, menu().scrollY);
        press(DOWN);
        assertEquals(-800, menu().scrollY);
    }
}
