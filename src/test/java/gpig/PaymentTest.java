/*
 * Opens the payment prompt, state 6, in two ways and checks how it closes. One is a monster death
 * at difficulty 0, the other the end of level 1 at difficulty 1. The right soft key sends an SMS
 * that fails unless Connection.accept is true, and a paid send raises the difficulty by one.
 */
package gpig;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Job 6: the payment prompt stays up unpaid; a paid SMS raises the difficulty and resumes play. */
public class PaymentTest extends PhoneCase
{
    @Test
    public void monsterDeathAtDifficulty0OpensPromptThatOnlyAPaidSmsCloses() throws Exception
    {
        play();
        lastMonster();
        press(FIRE);
        pause(400);
        press(FIRE);
        await("the payment prompt opens", () -> GameScreen.state == 6);

        // Unpaid, the right soft key leaves the prompt at state 6 and the difficulty at 0.
        press(RIGHT_SOFT);
        pause(300);
        assertEquals(6, GameScreen.state);
        assertEquals(0, GameScreen.difficulty);

        Connection.accept = true;
        press(RIGHT_SOFT);
        assertEquals(1, GameScreen.difficulty);
        await("play resumes", () -> GameScreen.state == 0);
    }

    @Test
    public void endOfLevel1AtDifficulty1OpensPromptWhoseLeftSoftKeyLeadsToMenu() throws Exception
    {
        GameScreen.difficulty = 1;
        play();
        nearEnd(6);
        hold(RIGHT, 2000);
        await("the payment prompt opens", () -> GameScreen.state == 6);
        // The left soft key leaves for the main menu without changing the difficulty.
        press(LEFT_SOFT);
        await("the main menu shows", () -> display().getCurrent() == menu());
        assertEquals(1, GameScreen.difficulty);
    }
}
