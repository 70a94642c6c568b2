/*
 * Starts the game from the main menu with a saved record in place and checks what loading leaves.
 * A one-byte record sets the difficulty, loadStep reaches 10, image 31 is loaded and the mission
 * dialog is showing. A two-byte record is ignored, and the opening dialog also closes into play by
 * itself.
 */
package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: start loads the images, restores the difficulty and opens the mission dialog. */
public class LoadingTest extends PhoneCase
{
    @Test
    public void startLoadsGameRestoresDifficultyAndFireStartsPlay() throws Exception
    {
        saveRecord(new byte[] {2});
        startGame();
        assertEquals(2, GameScreen.difficulty);
        assertEquals(10, menu().loadStep);
        assertNotNull(Assets.getImage(31));
        assertTrue(game().dialogShowing);
        press(FIRE);
        await("play starts", () -> GameScreen.state == 0);
    }

    @Test
    public void recordOfAnotherLengthLeavesDifficulty() throws Exception
    {
        // Two bytes instead of one, so the stored 2 is not read and difficulty stays 0.
        saveRecord(new byte[] {2, 2});
        startGame();
        assertEquals(0, GameScreen.difficulty);
    }

    @Test
    public void openingDialogEndsIntoPlayByItself() throws Exception
    {
        startGame();
        await("the dialog ends and play starts", () -> GameScreen.state == 0 && !game().dialogShowing);
    }
}
