package gpig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 9: health below 0 opens the failure ending, which retries or exits. */
public class DeathTest extends PhoneCase
{
    void dieByLightning() throws Exception
    {
        play();
        clearMonsters();
        arrange(() -> player().setHealth(3));
        strikeLightning();
        await("the lightning hits", () -> player().getHealth() == 0);
        pause(300);
        assertEquals("health 0 is not below 0", 0, GameScreen.state);
        strikeLightning();
        await("the failure ending", () -> GameScreen.state == 4);
        assertFalse(game().failed);
    }

    @Test
    public void leftSoftKeyRetriesTheLevel() throws Exception
    {
        dieByLightning();
        press(LEFT_SOFT);
        assertEquals(-1, GameScreen.state);
        assertEquals(100, player().getHealth());
    }

    @Test
    public void rightSoftKeyExitsAndSaves() throws Exception
    {
        GameScreen.difficulty = 1;
        dieByLightning();
        press(RIGHT_SOFT);
        await("the MIDlet ends", () -> ended());
        assertArrayEquals(new byte[] {1}, savedRecord());
    }
}
