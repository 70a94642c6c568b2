/*
 * Moves the player near the right end of the map with nearEnd and holds RIGHT, checking that the
 * orb count decides between the mission dialog and a wipe into the boss screen. The boss tests
 * force its shot-type timer and walk back onto the map. They also defeat the boss on both levels,
 * and at difficulty 2 a paid SMS is needed before the level 2 boss.
 */
package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Job 8: the right edge, the wipe, the boss fight and what follows a defeated boss. */
public class LevelEndTest extends PhoneCase
{
    @Test
    public void fewerThanSixOrbsReopenTheDialogAtTheRightEdge() throws Exception
    {
        play();
        nearEnd(5);
        // With five orbs, holding right keeps state 0 and shows the dialog again instead of
        // starting the wipe.
        hold(RIGHT, 2000);
        assertEquals(0, GameScreen.state);
        assertTrue(game().dialogShowing);
    }

    @Test
    public void sixOrbsWipeToBossWhoBouncesSwitchesFireAndLetsThePlayerBack() throws Exception
    {
        play();
        nearEnd(6);
        hold(RIGHT, 2000);
        await("the wipe", () -> GameScreen.state == 1);
        await("the boss screen", () -> GameScreen.state == 2);
        // The boss screen empties the enemies list, and walking back off its left edge restores
        // the 12 monsters.
        assertEquals(0, game().enemies.size());
        final Shooter boss = game().getBoss();
        final int y = boss.getY();
        await("the boss bounces", () -> boss.getY() != y);

        // Setting the timer to its duration forces the next switch: shot type 2 (rapid), then 20
        // (slow).
        boss.shotTypeTimer = boss.shotTypeDuration;
        await("rapid fire", () -> boss.shotType == 2);
        boss.shotTypeTimer = boss.shotTypeDuration;
        await("slow fire", () -> boss.shotType == 20);

        arrange(() -> player().setX(0));
        press(LEFT);
        await("back on the map", () -> GameScreen.state == 0);
        assertEquals(12, game().enemies.size());
    }

    @Test
    public void level1BossLeadsIntoLevel2AndLevel2BossToVictory() throws Exception
    {
        GameScreen.difficulty = 2;
        play();
        toBoss();
        defeatBoss();
        await("level 2 opens", () -> game().level == 2 && GameScreen.state == -1);
        press(FIRE);
        await("play starts", () -> GameScreen.state == 0);

        nearEnd(6);
        hold(RIGHT, 2000);
        await("the payment prompt opens", () -> GameScreen.state == 6);
        // With accept true the SMS send succeeds, so the prompt raises difficulty from 2 to 3
        // before the boss screen opens.
        Connection.accept = true;
        press(RIGHT_SOFT);
        assertEquals(3, GameScreen.difficulty);
        await("the boss screen", () -> GameScreen.state == 2);
        defeatBoss();
        await("the victory text", () -> GameScreen.state == 4);
        assertTrue(game().won);
    }
}
