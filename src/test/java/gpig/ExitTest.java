/*
 * Checks three ways out of the game and one way back to the main menu. After each, the record
 * store must hold exactly one record: the difficulty set beforehand, or 0 when the test sets none.
 */
package gpig;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Job 10: each way out saves the difficulty as the one record of "moncter1". */
public class ExitTest extends PhoneCase
{
    @Test
    public void menuExitEntrySavesAndEnds() throws Exception
    {
        GameScreen.difficulty = 2;
        toMenu();
        // LEFT from the first entry wraps to the last, index 3, which fire then chooses to end the
        // MIDlet.
        press(LEFT);
        press(FIRE);
        await("the MIDlet ends", () -> ended());
        assertArrayEquals(new byte[] {2}, savedRecord());
    }

    @Test
    public void backKeyOnTheMenuSavesAndEnds() throws Exception
    {
        toMenu();
        // Back is sent here as a negative key code, and with no difficulty set the record must
        // read {0}.
        press(-BACK);
        await("the MIDlet ends", () -> ended());
        assertArrayEquals(new byte[] {0}, savedRecord());
    }

    @Test
    public void inGameExitEntrySavesAndEnds() throws Exception
    {
        GameScreen.difficulty = 3;
        play();
        press(LEFT_SOFT);
        // UP from the in-game menu's first entry wraps to index 3, the entry that ends the MIDlet.
        press(UP);
        press(FIRE);
        await("the MIDlet ends", () -> ended());
        assertArrayEquals(new byte[] {3}, savedRecord());
    }

    @Test
    public void leavingTheGameScreenForTheMenuSaves() throws Exception
    {
        GameScreen.difficulty = 1;
        play();
        press(LEFT_SOFT);
        press(FIRE);
        await("the main menu shows", () -> display().getCurrent() == menu());
        assertArrayEquals(new byte[] {1}, savedRecord());
    }
}
