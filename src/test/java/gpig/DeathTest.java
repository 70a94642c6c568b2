/*
 * Kills the player with two lightning strikes, then checks the two soft keys on the failure
 * ending. The left soft key reopens the level at full health. The right one ends the MIDlet and
 * leaves the difficulty as the saved record. A third case first reaches the victory text and
 * retries, then checks that a later death still ends without a win.
 */
package gpig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: health below 0 opens the failure ending, which retries or exits. */
public class DeathTest extends PhoneCase
{
    /**
     * Health 3 makes one strike leave exactly 0, and state stays 0 there, so 0 still counts as
     * alive. The second strike pushes health below 0 and opens state 4 with won false.
     */
    void dieByLightning() throws Exception
    {
        clearMonsters();
        arrange(() -> player().setHealth(3));
        strikeLightning();
        await("the lightning hits", () -> player().getHealth() == 0);
        pause(300);
        assertEquals("health 0 is not below 0", 0, GameScreen.state);
        strikeLightning();
        await("the failure ending", () -> GameScreen.state == 4);
        assertFalse(game().won);
    }

    @Test
    public void leftSoftKeyRetriesTheLevel() throws Exception
    {
        play();
        dieByLightning();
        press(LEFT_SOFT);
        assertEquals(-1, GameScreen.state);
        assertEquals(100, player().getHealth());
    }

    @Test
    public void rightSoftKeyExitsAndSaves() throws Exception
    {
        // Difficulty 1 is set before play, so the one-byte saved record must read {1}.
        GameScreen.difficulty = 1;
        play();
        dieByLightning();
        press(RIGHT_SOFT);
        await("the MIDlet ends", () -> ended());
        assertArrayEquals(new byte[] {1}, savedRecord());
    }

    @Test
    public void deathAfterRetryingFromVictoryShowsTheFailureText() throws Exception
    {
        GameScreen.difficulty = 3;
        play();
        toBoss();
        defeatBoss();
        await("level 2 opens", () -> game().level == 2 && GameScreen.state == -1);
        press(FIRE);
        await("play starts", () -> GameScreen.state == 0);
        toBoss();
        defeatBoss();
        await("the victory text", () -> GameScreen.state == 4);
        assertTrue(game().won);
        // Left soft key then fire leaves the victory text and restarts play, and dieByLightning
        // then asserts that won is false again after this death.
        press(LEFT_SOFT);
        press(FIRE);
        await("play starts again", () -> GameScreen.state == 0);
        dieByLightning();
    }
}
