/*
 * Exercises combat at difficulty 3, so a monster's death does not open the payment prompt. Most
 * tests use lastMonster to keep one still monster in front of the player. They then fire, or
 * change scores, ammo and positions through arrange while paused, and assert score, ammo, health
 * and which lists still hold the sprite. The last two tests put hand-built bullets into the shared
 * EntityManager to check that the bullet listed after one that leaves or hits still moves.
 */
package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 5: attacks, monster deaths, drops, melons, milestones and the burst. */
public class FightTest extends PhoneCase
{
    /** The trial limit is passed before play: difficulty 3 is what three paid prompts leave. */
    void playPaid() throws Exception
    {
        GameScreen.difficulty = 3;
        play();
    }

    @Test
    public void secondFlashKillsMonsterOnceAndUncoversItsDrop() throws Exception
    {
        playPaid();
        final Monster monster = lastMonster();
        final Monster drop = dropOf(monster);

        // The first fire does not kill: score stays 0 and the monster remains. The second kills it
        // for 2 points, and a third fire at nothing adds none, so the kill counts once.
        press(FIRE);
        pause(500);
        assertEquals(0, player().getScore());
        assertTrue(game().enemies.contains(monster));
        press(FIRE);
        await("the monster dies", () -> !game().enemies.contains(monster));
        assertEquals(2, player().getScore());
        press(FIRE);
        pause(500);
        assertEquals(2, player().getScore());

        // The drop stays hidden until its monster dies. Placed 5, 12 from the player it overlaps
        // and is taken, bringing the score to 4 and adding one orb.
        await("the drop shows", () -> drop.isVisible());
        arrange(() -> place(drop, 5, 12));
        await("the drop is taken", () -> !game().pickups.contains(drop));
        assertEquals(4, player().getScore());
        assertEquals(1, player().orbCount);
    }

    @Test
    public void fireShootsABulletWhileThereIsAmmo() throws Exception
    {
        playPaid();
        final Monster monster = lastMonster();
        // With ammo 1 and the monster 70 px to the right, fire shoots a bullet that kills it,
        // using the last ammo and scoring 2.
        arrange(() -> {
            player().ammo = 1;
            place(monster, 70, 4);
        });
        press(FIRE);
        await("the bullet kills the monster", () -> !game().enemies.contains(monster));
        assertEquals(0, player().ammo);
        assertEquals(2, player().getScore());
    }

    @Test
    public void melonHealsFifteen() throws Exception
    {
        playPaid();
        clearMonsters();
        Monster melon = null;
        // Scans pickups from index 0 for the first sprite in state 2, which this test takes as the
        // melon.
        for (int i = 0; melon == null || melon.getState() != 2; i++)
        {
            melon = (Monster) game().pickups.elementAt(i);
        }
        final Monster pickup = melon;
        // Health 50 leaves room for the whole heal: 50 + 15 = 65, and the score stays 0 because a
        // melon gives no points.
        arrange(() -> {
            player().setHealth(50);
            place(pickup, 5, 12);
        });
        await("the melon is taken", () -> !game().pickups.contains(pickup));
        assertEquals(65, player().getHealth());
        assertEquals(0, player().getScore());
    }

    @Test
    public void milestonesAt10_30_60_100() throws Exception
    {
        playPaid();
        clearMonsters();
        // Reads the private moveSpeed by reflection, to check that the first milestone raises it
        // by one.
        int speed = get(game(), "moveSpeed");
        arrange(() -> {
            player().setHealth(40);
            player().setScore(10);
        });
        // Score 10 reaches the first milestone: ammo becomes 4, health goes from 40 to 100, and
        // speed rises by 1.
        await("the first milestone", () -> player().milestoneCount == 1);
        assertEquals(4, player().ammo);
        assertEquals(100, player().getHealth());
        assertEquals(speed + 1, get(game(), "moveSpeed"));

        // Score and expected milestone count in pairs: 20 adds none, 30, 60 and 100 add one each,
        // and 150 adds none past the fourth.
        int[] scores = {20, 30, 60, 100, 150};
        int[] counts = {1, 2, 3, 4, 4};
        for (int i = 0; i < scores.length; i++)
        {
            final int score = scores[i];
            arrange(() -> player().setScore(score));
            pause(300);
            assertEquals("milestones at score " + score, counts[i], player().milestoneCount);
        }
        // Ammo emptied to 0 refills to 4 without any firing.
        arrange(() -> player().ammo = 0);
        await("the ammo recharges", () -> player().ammo == 4);
    }

    @Test
    public void burstNeedsAMilestoneAndFullAmmo() throws Exception
    {
        playPaid();
        final Monster monster = lastMonster();
        arrange(() -> player().setScore(10));
        await("the first milestone", () -> player().milestoneCount == 1);
        // KEY_3 with a milestone but only 3 ammo does nothing. With 4 ammo but no milestone it
        // also does nothing and ammo stays 4. Only both together fire the burst, which kills the
        // monster, spends all ammo and leaves input unlocked when it ends.
        arrange(() -> player().ammo = 3);
        press(KEY_3);
        pause(800);
        assertTrue(game().enemies.contains(monster));
        arrange(() -> {
            player().milestoneCount = 0;
            player().ammo = 4;
        });
        press(KEY_3);
        pause(800);
        assertTrue(game().enemies.contains(monster));
        assertEquals(4, player().ammo);

        arrange(() -> player().milestoneCount = 1);
        press(KEY_3);
        await("the burst kills the monster", () -> !game().enemies.contains(monster));
        await("the burst ends", () -> player().ammo == 0);
        assertFalse(game().inputLocked);
    }

    /** A player bullet, moving right, with its top left corner at x, y. */
    static Bullet bullet(int x, int y)
    {
        Image image = Assets.getImage(15);
        Bullet bullet = new Bullet(image, image.getWidth(), image.getHeight());
        bullet.launch(x, y + bullet.getHeight(), 1);
        bullet.setTeam(1);
        return bullet;
    }

    /**
     * Flies bullet a, placed by setup, between two bullets that start side by side at the left
     * edge, and checks that the one listed after a keeps pace with the one listed before it once a
     * is gone.
     */
    void bulletsKeepPaceAround(final Bullet a, final Runnable setup) throws Exception
    {
        // Before and after start at x 0, 20 px apart. Adding before, a, after puts a between them
        // in the projectile list.
        final Bullet before = bullet(0, 0), after = bullet(0, 20);
        arrange(() -> {
            setup.run();
            EntityManager.getInstance().clearProjectiles();
            EntityManager.getInstance().addProjectile(before);
            EntityManager.getInstance().addProjectile(a);
            EntityManager.getInstance().addProjectile(after);
        });
        // An empty arrange resumes play, lets frames run until the next pause, then resumes again.
        // By then before has moved right, and after must have moved the same distance.
        arrange(() -> {});
        assertTrue(before.getX() > 0);
        assertEquals(before.getX(), after.getX());
    }

    @Test
    public void bulletsBehindOneThatLeavesOrHitsStillMove() throws Exception
    {
        playPaid();
        Monster monster = lastMonster();
        // First a starts one pixel past the right edge of the screen, so it leaves. Then it starts
        // 5 px left of the monster, so it hits.
        bulletsKeepPaceAround(bullet(Assets.screenWidth + 1, 40), () -> {});
        bulletsKeepPaceAround(bullet(monster.getX() - 5, monster.getY() + 2), () -> {});
    }

    @Test
    public void aBulletOnAMonsterAndTheBossHitsOnlyTheMonster() throws Exception
    {
        playPaid();
        final Monster monster = (Monster) game().enemies.elementAt(0);
        toBoss();
        final Shooter boss = game().getBoss();
        final Bullet a = bullet(0, 0);
        // The boss screen empties enemies, so the monster is added back onto the boss's position
        // with a just left of both. Only the monster is hit: score 2, and the boss's private
        // health stays 200.
        bulletsKeepPaceAround(a, () -> {
            game().enemies.addElement(monster);
            monster.setPosition(boss.getX(), boss.getY());
            a.setPosition(boss.getX() - 5, boss.getY() + 2);
        });
        assertEquals(2, player().getScore());
        assertEquals(200, get(boss, "health"));
    }
}
