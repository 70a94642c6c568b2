/*
 * Moves through the main menu to the credits and help pages. It checks the scene number, the text
 * each page shows, the help scroll's steps and limits, and that back returns to scene 2 with the
 * scroll reset. The last test paints the menu into an off-screen image and looks for pixels unlike
 * the fill colour where the first line is drawn.
 */
package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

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
        // RIGHT from index 0 selects the credits, scene 5. After back, a second RIGHT selects
        // help, scene 3.
        assertEquals(5, menu().scene);
        assertSame(menu().creditsText, menu().text);
        press(BACK);
        assertEquals(2, menu().scene);

        press(RIGHT);
        press(FIRE);
        assertEquals(3, menu().scene);
        assertSame(menu().aboutText, menu().text);
        // Each DOWN moves the text 14 px up: two give -28, and one UP brings it back to -14.
        press(DOWN);
        press(DOWN);
        assertEquals(-28, menu().scrollY);
        press(UP);
        assertEquals(-14, menu().scrollY);
        // The negative BACK code also leaves the page, and scrollY is reset to 0.
        press(-BACK);
        assertEquals(2, menu().scene);
        assertEquals(0, menu().scrollY);
    }

    @Test
    public void helpScrollStaysWithinMinus800AndZero() throws Exception
    {
        toMenu();
        // Two LEFTs from index 0 wrap to index 2, the help entry.
        press(LEFT);
        press(LEFT);
        press(FIRE);
        assertEquals(3, menu().scene);
        press(UP);
        assertEquals(0, menu().scrollY);
        // From -790 one DOWN would give -804, so the scroll clamps at -800 and stays there.
        menu().scrollY = -790;
        press(DOWN);
        assertEquals(-800, menu().scrollY);
        press(DOWN);
        assertEquals(-800, menu().scrollY);
    }

    @Test
    public void pageShowsItsFirstLine() throws Exception
    {
        toMenu();
        press(RIGHT);
        press(FIRE);
        Image page = Image.createImage(Assets.screenWidth, Assets.screenHeight);
        menu().paint(page.getGraphics());
        int[] firstLine = new int[90 * 14];
        // Reads a 90 x 14 pixel block starting at 10, 10, where the first line of text is
        // expected.
        page.getRGB(firstLine, 0, 90, 10, 10, 90, 14);
        boolean ink = false;
        for (int i = 0; i < firstLine.length; i++)
        {
            // Text is drawn over the page's fill colour.
            ink |= (firstLine[i] & 0xFFFFFF) != 16767934;
        }
        assertTrue("the first line is drawn", ink);
    }
}
