package gpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts gpig.ShiHunMidlet on MicroEmulator's headless phone before each test, as the phone starts
 * it, and drives it with the default phone's key codes.
 */
public abstract class PhoneCase
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int BACK = 22, KEY_0 = 48, KEY_3 = 51;

    ShiHunMidlet midlet;

    @Before
    public final void startPhone() throws Exception
    {
        // Each test starts the MIDlet anew in this JVM: these start as freshly loaded classes hold them.
        GameScreen.difficulty = 0;
        PauseMenu.recordStore = null;
        final ShiHunMidlet before = ShiHunMidlet.getInstance();
        Thread phone = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "gpig.ShiHunMidlet"}));
        phone.setDaemon(true);
        phone.start();
        await("the MIDlet starts", () -> ShiHunMidlet.getInstance() != before && ShiHunMidlet.getInstance().menuScreen != null);
        midlet = ShiHunMidlet.getInstance();
        await("the menu canvas shows", () -> display() != null && display().getCurrent() == menu());
    }

    @After
    public final void stopPhone()
    {
        org.microemu.cldc.sms.Connection.accept = false;
        if (midlet.menuScreen != null)
        {
            midlet.menuScreen.gameThread = null;
        }
        if (midlet.gameScreen != null)
        {
            midlet.gameScreen.gameThread = null;
        }
        if (!ended())
        {
            // Ends the MIDlet as the phone does, so that its hidden screen saves into this run's store.
            midlet.notifyDestroyed();
        }
        pause(150);
        if (midlet.gameScreen != null)
        {
            // Bullets in flight outlive the MIDlet in this JVM's shared EntityManager.
            EntityManager.getInstance().clearProjectiles();
        }
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    static void await(String what, Condition condition) throws Exception
    {
        for (long end = System.currentTimeMillis() + 15000; !condition.holds(); pause(20))
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting until " + what);
            }
        }
    }

    static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }

    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void hold(int key, long ms)
    {
        DisplayAccess display = display();
        display.keyPressed(key);
        pause(ms);
        display.keyReleased(key);
        pause(200);
    }

    void press(int key)
    {
        hold(key, 60);
    }

    GameView menu()
    {
        return midlet.menuScreen;
    }

    GameScreen game()
    {
        return midlet.gameScreen;
    }

    Turret player()
    {
        return midlet.gameScreen.player;
    }

    boolean ended()
    {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    void toMenu() throws Exception
    {
        await("the intro shows", () -> menu().scene == 1);
        press(KEY_0);
        await("the main menu shows", () -> menu().scene == 2);
    }

    /** Chooses "start" on the main menu and waits for the opening mission dialog. */
    void startGame() throws Exception
    {
        toMenu();
        press(FIRE);
        await("the game screen shows", () -> game() != null && display().getCurrent() == game() && GameScreen.state == -1);
    }

    void play() throws Exception
    {
        startGame();
        press(FIRE);
        await("play starts", () -> GameScreen.state == 0);
    }

    /** Changes the game while it is paused, where no frame walks its monsters or bullets. */
    void arrange(Runnable change) throws Exception
    {
        press(RIGHT_SOFT);
        await("the game pauses", () -> GameScreen.state == 5);
        change.run();
        press(RIGHT_SOFT);
        await("the game resumes", () -> GameScreen.state != 5);
    }

    /** Takes every monster off the map and clears the bullets in flight. */
    void clearMonsters() throws Exception
    {
        arrange(() -> {
            game().enemies.removeAllElements();
            EntityManager.getInstance().clearProjectiles();
        });
    }

    /** The hidden drop at a monster's place, or null when it has none. */
    Monster dropOf(Monster monster)
    {
        for (int i = 0; i < game().pickups.size(); i++)
        {
            Monster pickup = (Monster) game().pickups.elementAt(i);
            if (pickup.getState() == 1 && pickup.index == monster.index)
            {
                return pickup;
            }
        }
        return null;
    }

    /**
     * Keeps only one monster, one with a drop, standing still just in front of the player. It holds
     * its animation frame, so it never reaches the frame on which it fires.
     */
    Monster lastMonster() throws Exception
    {
        Monster chosen = (Monster) game().enemies.elementAt(0);
        for (int i = game().enemies.size() - 1; i >= 0; i--)
        {
            Monster monster = (Monster) game().enemies.elementAt(i);
            chosen = dropOf(monster) != null ? monster : chosen;
        }
        final Monster monster = chosen;
        clearMonsters();
        arrange(() -> {
            game().enemies.addElement(monster);
            monster.speed = 0;
            monster.offset = 0;
            monster.setFrameDelay(Integer.MAX_VALUE);
            place(monster, 34, 4);
        });
        return monster;
    }

    /** Puts a map sprite at the given distance from the player's top left corner. */
    void place(Monster sprite, int dx, int dy)
    {
        sprite.setBaseX(player().getX() + dx + GameScreen.scrollX);
        sprite.setBaseY(player().getY() + dy + GameScreen.scrollY);
    }

    /** Puts the player close to the right end of the map, in a band free of walls. */
    void nearEnd(final int orbs) throws Exception
    {
        arrange(() -> {
            player().orbCount = orbs;
            player().setY(150);
            set(game(), "centerX", 2280 - Assets.screenWidth / 2);
        });
    }

    /** Walks from near the right end, with six orbs, onto the boss screen. */
    void toBoss() throws Exception
    {
        nearEnd(6);
        hold(RIGHT, 2000);
        await("the boss screen", () -> GameScreen.state == 2);
    }

    /** Fires at the boss, left at 5 health, until it falls and the screen shakes. */
    void defeatBoss() throws Exception
    {
        final Shooter boss = game().getBoss();
        arrange(() -> boss.setHealth(5));
        for (int tries = 0; !game().shaking; tries++)
        {
            assertTrue("the boss is still up", tries < 20);
            arrange(() -> {
                player().setX(boss.getX() - player().getWidth() - 10);
                player().setY(boss.getY());
            });
            press(FIRE);
        }
    }

    /** Drops the lightning onto the player on the next frame. */
    void strikeLightning() throws Exception
    {
        arrange(() -> {
            set(game(), "levinX", player().getX() + 4);
            set(game(), "levinCounter", 200);
        });
    }

    static void set(Object target, String name, int value)
    {
        try
        {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(target, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    static int get(Object target, String name) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(target);
    }

    static byte[] savedRecord() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("moncter1", false);
        try
        {
            assertEquals("records in moncter1", 1, store.getNumRecords());
            return store.enumerateRecords(null, null, false).nextRecord();
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    static void saveRecord(byte[] data) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("moncter1", true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }
}
