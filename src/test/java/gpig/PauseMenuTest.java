/*
 * Presses the soft keys during play to check pause state 5 with input locked, and that the right
 * soft key also closes the in-game menu that the left soft key opens. The second test moves
 * through the menu's four entries, wrapping at both ends. It then uses close to keep playing and
 * retry to restart at the mission dialog with scroll and score at 0.
 */
package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: pause, and the in-game menu whose entries wrap and whose "close" and "retry" play on. */
public class PauseMenuTest extends PhoneCase
{
    @Test
    public void rightSoftKeyPausesResumesAndClosesTheMenu() throws Exception
    {
        play();
        press(RIGHT_SOFT);
        assertEquals(5, GameScreen.state);
        assertTrue(game().inputLocked);
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.state);
        assertFalse(game().inputLocked);

        // The left soft key opens the menu, also state 5, and the right soft key closes it back to
        // play.
        press(LEFT_SOFT);
        assertEquals(5, GameScreen.state);
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.state);
    }

    @Test
    public void menuEntriesWrapAndCloseAndRetryPlayOn() throws Exception
    {
        play();
        press(LEFT_SOFT);
        // UP from 0 wraps to 3 and DOWN from 3 wraps to 0. One more DOWN then selects 1, the entry
        // that closes the menu.
        press(UP);
        assertEquals(3, PauseMenu.selection);
        press(DOWN);
        assertEquals(0, PauseMenu.selection);
        press(DOWN);
        press(FIRE);
        assertEquals(0, GameScreen.state);
        hold(RIGHT, 600);
        assertTrue("scrolled after close", GameScreen.scrollX > 0);

        // Score 4 is set before retry so that the reset to 0 can be seen.
        arrange(() -> player().setScore(4));
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        assertEquals(2, PauseMenu.selection);
        press(FIRE);
        assertEquals(-1, GameScreen.state);
        assertEquals(0, GameScreen.scrollX);
        assertEquals(0, player().getScore());
        press(FIRE);
        await("play starts again", () -> GameScreen.state == 0);
        hold(RIGHT, 600);
        assertTrue("scrolled after retry", GameScreen.scrollX > 0);
    }
}
