/*
 * Holds arrow keys for set times and checks the scroll position, the player's screen position, the
 * ground offset and health. The map is 2280 px wide: scrolling stops at 2280 minus the screen
 * width, and after that the player walks on to the right edge of the screen.
 */
package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: the arrows move the player, the map and ground scroll, walls block, lightning hurts. */
public class MoveTest extends PhoneCase
{
    @Test
    public void arrowsMovePlayerAndScrollMapAndGround() throws Exception
    {
        play();
        clearMonsters();
        int ground = game().bgOffset;
        hold(RIGHT, 1000);
        int scrolled = GameScreen.scrollX;
        assertTrue("scrolled " + scrolled, scrolled > 20);
        // While the map scrolls, the player stays centred at half the screen width minus half its
        // own width.
        assertEquals(Assets.screenWidth / 2 - player().getWidth() / 2, player().getX());
        assertNotEquals(ground, game().bgOffset);

        int y = player().getY();
        hold(UP, 150);
        assertTrue(player().getY() < y);

        // Three seconds of LEFT scroll the map back to 0 and then walk the player to x 0.
        hold(LEFT, 3000);
        assertEquals(0, GameScreen.scrollX);
        assertEquals(0, player().getX());
    }

    @Test
    public void mapStopsScrollingAtItsRightEnd() throws Exception
    {
        play();
        nearEnd(0);
        hold(RIGHT, 2000);
        assertEquals(2280 - Assets.screenWidth, GameScreen.scrollX);
        assertEquals(Assets.screenWidth - player().getWidth(), player().getX());
    }

    @Test
    public void wallUndoesTheMoveIntoIt() throws Exception
    {
        play();
        // At y 120 a wall stands to the right, so holding right scrolls less than 10 px and y
        // stays 120.
        arrange(() -> player().setY(120));
        hold(RIGHT, 1500);
        assertTrue("scrolled " + GameScreen.scrollX, GameScreen.scrollX < 10);
        assertEquals(120, player().getY());
    }

    @Test
    public void fallingLightningCostsHealthWhileOverlapping() throws Exception
    {
        play();
        clearMonsters();
        strikeLightning();
        // The await catches health at 97, three below the 100 that play starts with.
        await("the lightning hits", () -> player().getHealth() == 97);
    }
}
