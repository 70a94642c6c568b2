/*
 * Drives the in-game screen on its own thread. Each tick of about 70 ms turns held direction keys
 * into a camera centre and a player move, clamps the scroll to the level, undoes the move if the
 * player overlaps a visible path tile during play, then paints the current state into the
 * off-screen buffer and flushes it. The static state field selects what is painted and how keys
 * act (-1 opening dialog, 0 play, 1 wipe transition, 2 boss area, 4 ending, 5 pause, 6 payment
 * prompt), and previousState tells the transition where to go next. Key callbacks set held flags,
 * change state or act on the pause menu, and the tick consumes the flags. Enemies, pickups and the
 * player are shared with EntityManager and the player, so the same Vector objects are refilled
 * rather than replaced, and restart rebuilds a level in place.
 */
package gpig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The canvas is also the Runnable for its own thread. Nothing ticks until startThread is called,
 * and the loop stops once gameThread no longer refers to the running thread.
 */
public final class GameScreen extends GameCanvas implements Runnable
{

    /**
     * Besides the pause overlay, supplies the random source and randomInRange used to place
     * enemies, drops, pickups and the lightning.
     */
    private PauseMenu pauseMenu;

    /**
     * World-to-screen offset in pixels, subtracted from world positions when path tiles are drawn
     * and collided. It is static and package-visible, so it outlives a single screen unless
     * resetScroll or restart zeroes it. scrollTo recomputes it from the camera centre every tick.
     */
    static int scrollX;
    static int scrollY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Camera centre in world pixels. It starts at the screen middle, moves only while updateInput
     * finds the scroll inside its band, and is restored by run when a move collides.
     */
    private int centerX;
    private int centerY;
    /**
     * Pixels per tick for the player, the camera and the lightning drift, and at half this value
     * for the ground parallax. It starts at 5 and is raised by increaseSpeed.
     */
    private int moveSpeed;
    int level;
    /**
     * Off-screen buffer from getGraphics, taken once and reused by every paint; run pushes it to
     * the display with flushGraphics.
     */
    Graphics graphics;

    private Shooter boss;

    Turret player;
    Image playerImage;

    Vector enemies;
    Image dropImage;
    Image dropImage2;

    /**
     * Compared with each hidden drop's index in drawPickups to reveal that drop; starts at -1.
     */
    int killedIndex;


    /**
     * Holds two kinds of Monster: free pickups in state 2 from initPickups and hidden drops in
     * state 1 appended by initEnemies. Because initPickups empties the list, it has to run before
     * initEnemies.
     */
    Vector pickups;
    int pickupCount;

    private GameSprite effect;

    Image effectImage;

    Thread gameThread;
    private boolean collided;
    /**
     * 1 while updateInput lets the camera scroll, and 0 at either end of the level or outside
     * play. drawGround and drawLevin shift things only in state 1, so they follow the world rather
     * than the player.
     */
    private int movingState;
    Image hudBarImage;
    Image hudBgImage;

    Image hpIconImage;
    int hpIconWidth;
    int hpIconHeight;
    Image hpBarImage;
    int hpBarWidth;
    int hpBarHeight;
    private Image coinSheetImage;
    GameSprite coinSprite;
    int coinWidth;

    Image coinImage;

    Image bgTileImage;
    int bgTileWidth;
    int bgTileHeight;
    /**
     * Palette of RGB triples, one row per 20 px horizontal band. drawBackground picks the level's
     * normal set, and drawLevin swaps in another set while the lightning is up.
     */
    private int[][] groundColors;

    /**
     * Horizontal parallax shift of the ground tile, kept between 0 and the tile width by
     * drawGround.
     */
    int bgOffset;

    int bgTileStride;

    /**
     * Static so that any class can start the hit effect through showEffect; the frame counter is
     * per instance.
     */
    private static boolean effectActive = false;
    private static int effectX;
    private static int effectY;
    private int effectFrames;
    private int effectFrame;

    /**
     * Path tiles as rows of world x, y and a third value: the Assets path followed by a copy
     * shifted 1140 px right. The 2280 px level width used by the scroll clamps is twice that
     * shift.
     */
    private int[][] mapPositions;

    int mapTileHeight;
    int mapTileWidth;
    Image mapImage;
    Image mapImage2;

    /**
     * Index range of path tiles near the screen, set by drawMap and read by checkCollision on the
     * next tick. drawMap runs only in states -1, 0 and 5, and collisions count only in state 0.
     */
    int firstVisible;
    int lastVisible;
    boolean rightHeld;
    boolean leftHeld;
    boolean upHeld;
    boolean downHeld;
    private boolean soundOn;
    /**
     * A sixth of the screen width: the width of one wipe cell and the starting value of wipeWidth.
     * For a 176 px screen it is 29, by integer division.
     */
    private final int stepWidth;
    private int wipeWidth;

    int wipeTimer;

    /**
     * Source of the state 1 transition: 0 leads to the boss area, 2 leads back to the path, and 3
     * (set after the shake) leads to the next level or the ending. drawBackground also reads it to
     * keep the dark palette on an ending reached from the boss area.
     */
    static int previousState = 0;
    /**
     * -1：开场提示  0：游戏中  1：转场界面  2：boss界面
     * 4：结局界面  5：暂停界面  6：付费提示
     */
    static int state = -1;

    /**
     * While shaking is true, updateShake flips shakeOffset between +3 and -3 each tick, and
     * drawGround adds that offset to the ground's y.
     */
    int shakeDir;
    boolean shaking;
    int shakeOffset;
    int shakeDuration;
    private int shakeCounter;

    /**
     * Blocks direction and fire handling in keyPressed. It is set while the opening dialog shows,
     * during the shake, through setPaused, and on the won ending.
     */
    boolean inputLocked;
    boolean won;

    Image levinImage;
    /**
     * Height of the lightning image revealed so far, used both as the draw clip and as the height
     * of the damage rectangle.
     */
    int levinY;
    private boolean levinShowing;
    private int levinInterval;
    private int levinCounter;
    private int levinX;
    private int dialogCounter;
    private int dialogWidth;
    private int dialogMaxWidth;
    private int dialogHeight;

    boolean dialogShowing;
    private int footerOffset;
    Image footerImage;
    Image footerBgImage;
    /**
     * Raised by one on each successful SMS in the payment prompt (0 to 1, 1 to 2, 2 to 3) and
     * saved as a single byte by exitGame and hideNotify. run sends the level-1 exit to the prompt
     * when it is 1 and the level-2 exit when it is 2.
     */
    static int difficulty = 0;

    public final void increaseSpeed()
    {
        // Adds one pixel per tick while speed is under 7, so starting from 5 it stops at 7. While
        // milestoneCount is exactly 4, every call adds one more with no limit.
        if (this.moveSpeed < 7 || this.player.milestoneCount == 4)
        {
            this.moveSpeed++;
        }
    }

    public GameScreen()
    {
        // GameCanvas with key-event suppression off, so keyPressed and keyReleased are delivered.
        super(false);
        this.pauseMenu = new PauseMenu(this);
        this.screenWidth = Assets.screenWidth;
        this.screenHeight = Assets.screenHeight;
        this.centerX = this.screenWidth >> 1;
        this.centerY = this.screenHeight >> 1;
        this.moveSpeed = 5;
        this.level = 1;/* 关卡编号，1 或 2 */
        new Placeholder();
        this.playerImage = Assets.getImage(9);//主角图像
        this.enemies = new Vector();//怪物集合
        this.dropImage = Assets.getImage(1);
        this.dropImage2 = Assets.getImage(27);
        this.killedIndex = -1;
        this.pickups = new Vector();
        this.pickupCount = 4;
        this.effect = null;
        this.effectImage = Assets.getImage(8);
        this.collided = false;
        this.movingState = 0;
        this.hudBarImage = Assets.getImage(13);
        this.hudBgImage = Assets.getImage(26);
        this.hpIconImage = Assets.getImage(3);
        this.hpIconWidth = this.hpIconImage.getWidth();
        this.hpIconHeight = this.hpIconImage.getHeight();
        this.hpBarImage = Assets.getImage(5);
        this.hpBarWidth = this.hpBarImage.getWidth();
        this.hpBarHeight = this.hpBarImage.getHeight();
        this.coinSheetImage = Assets.getImage(16);
        // The coin sheet holds four frames side by side, so each frame is a quarter of its width.
        this.coinSprite = new GameSprite(this.coinSheetImage, this.coinSheetImage.getWidth() / 4, this.coinSheetImage.getHeight());
        this.coinWidth = this.coinSprite.getWidth();
        this.coinImage = Assets.getImage(33);
        this.bgTileImage = Assets.getImage(18);
        this.bgTileWidth = this.bgTileImage.getWidth();
        this.bgTileHeight = this.bgTileImage.getHeight();
        this.groundColors = null;
        this.bgOffset = 0;
        this.bgTileStride = this.bgTileImage.getWidth();
        this.effectFrames = 4;
        this.effectFrame = 0;
        this.mapTileHeight = 25;
        this.mapTileWidth = 147;
        this.mapImage = Assets.getImage(0);
        this.mapImage2 = Assets.getImage(21);
        this.stepWidth = this.screenWidth / 6;
        this.wipeWidth = this.stepWidth;
        this.wipeTimer = 40;
        this.shakeDir = 1;
        this.shakeOffset = 0;
        this.shakeDuration = 40;
        this.shakeCounter = 0;
        this.levinImage = Assets.getImage(20);
        this.levinY = 0;
        this.levinShowing = false;
        this.levinInterval = 200;
        this.levinX = 95;
        this.dialogCounter = 0;
        this.dialogWidth = 0;
        this.dialogMaxWidth = 120;
        this.dialogHeight = 40;
        this.dialogShowing = true;
        this.footerImage = Assets.getImage(29);
        this.footerBgImage = Assets.getImage(30);
        this.setFullScreenMode(true);
        this.graphics = this.getGraphics();
        // Order matters here. initPath builds the tile positions that initPickups and initEnemies
        // hand to Monster. initPickups empties the pickup list before initEnemies appends drops to
        // it. initBoss picks its sheet from level.
        this.initPath();
        this.initPlayer();
        this.initPickups();
        this.initEnemies();
        this.initEffect();
        this.initBoss();
        // The player and EntityManager keep these same Vector objects, so later rebuilds that
        // empty and refill them stay visible to both.
        this.player.setPickups(this.pickups);
        this.player.setMonsters(this.enemies);
        EntityManager.getInstance().createParticles();
        EntityManager.getInstance().setTargets(this.enemies);
        EntityManager.getInstance().setPlayer(this.player);
        EntityManager.getInstance().setGame(this);
    }

    public static void resetScroll()
    {
        // Zeroes the shared camera offset without touching any camera centre; the next scrollTo
        // recomputes the offset from the centre.
        GameScreen.scrollX = 0;
        GameScreen.scrollY = 0;
    }

    public final Shooter getBoss()
    {
        return this.boss;
    }

    private void initBoss()
    {
        Image bossSheet = Assets.getImage(14);
        // Level 1 uses a four-frame sheet and level 2 a three-frame sheet mirrored horizontally.
        // Both get the same constructor numbers. restart calls this again, so each level gets a
        // new boss object.
        if (this.level == 1) //第一种boss
        {
            this.boss = new Shooter(bossSheet, bossSheet.getWidth() / 4, bossSheet.getHeight(), 2220, 70);
        } else //第二种boss
        {
            Image otherBossSheet = Assets.getImage(24);
            this.boss = new Shooter(otherBossSheet, otherBossSheet.getWidth() / 3, otherBossSheet.getHeight(), 2220, 70);
            this.boss.setTransform(Sprite.TRANS_MIRROR);//图片水平镜像
        }
        this.boss.setGame(this);
    }

    private void initPlayer()
    {
        // The player sheet has six frames side by side.
        this.player = new Turret(this.playerImage, this.playerImage.getWidth() / 6, this.playerImage.getHeight());
        this.player.setFrame(0);//设置显示图像序列中的帧在0索引帧处
        this.player.setTransform(Sprite.TRANS_NONE);//不做变换
        // Starts 20 px left of the centred x that restart and the transitions use.
        this.player.setX(this.screenWidth / 2 - this.player.getWidth() / 2 - 20);
        this.player.setY(this.screenHeight / 2 - (this.playerImage.getHeight() / 4 + 10));
        this.player.setGame(this);
        this.player.setHitOffsetX(8);//偏移
        this.player.setHitOffsetY(10);
        this.player.setHitPadH(-18);
        this.player.setHitPadW(-22);
    }

    public final Turret getPlayer()
    {
        return this.player;
    }

    private void initEnemies()
    {
        // Monster receives the tile table before any placeAt call below.
        Monster.setPositions(this.mapPositions);
        // Emptied rather than replaced, since the player and EntityManager hold this Vector.
        this.enemies.removeAllElements();
        Image walkImage;
        int otherImageIndex;
        if (this.level == 1)
        {
            walkImage = Assets.getImage(10);
            otherImageIndex = 4;
        } else
        {
            walkImage = Assets.getImage(23);
            otherImageIndex = 22;
        }
        Image otherImage = Assets.getImage(otherImageIndex);

        // Twelve monsters, each placed on a random index from randomInRange(i*3, i*3+2). For
        // example, monster 4 draws from 12 to 14, so the windows of different monsters do not
        // overlap.
        for (int i = 0; i < 12; ++i)
        {
            Monster monster;
            int phase;
            // A positive random value picks the second image with state 3 and phase 1; otherwise
            // the walking image is used with state 0 and phase 0.
            if (this.pauseMenu.random.nextInt() > 0)
            {
                monster = new Monster(otherImage, otherImage.getWidth() / 4, otherImage.getHeight());
                monster.setState(3);
                monster.setFrameDelay(3);
                phase = 1;
            } else
            {
                monster = new Monster(walkImage, walkImage.getWidth() / 4, walkImage.getHeight());
                monster.setState(0);
                monster.setFrameDelay(3);
                phase = 0;
            }

            monster.setPhase(phase);
            monster.setFrame(0);
            int position = this.pauseMenu.randomInRange(i * 3, i * 3 + 2);
            monster.placeAt(position);
            monster.setOwner(this);
            this.enemies.addElement(monster);
            // With a roll above 1, a hidden drop is added at the same position as the monster.
            // drawPickups shows it only when its index matches killedIndex.
            int dropRoll = this.pauseMenu.randomInRange(1, 4);
            if (dropRoll > 1)
            {
                Monster drop;
                if (this.level == 1)
                {
                    drop = new Monster(this.dropImage, this.dropImage.getWidth(), this.dropImage.getHeight());
                } else
                {
                    drop = new Monster(this.dropImage2, this.dropImage.getWidth(), this.dropImage.getHeight());
                }

                drop.setFrame(0);
                drop.setState(1);
                drop.placeAt(position);
                drop.setVisible(false);
                this.pickups.addElement(drop);
            }
        }

    }

    private void initPickups()
    {
        // Cleared first, which also discards any drops left from initEnemies. The callers run
        // initEnemies afterwards to add new ones.
        this.pickups.removeAllElements();
        Monster.setPositions(this.mapPositions);

        // pickupCount items (4) are placed at a random world x from 80 to 2200 and y from 0 to
        // 200, by raw coordinates rather than by path index.
        for (int i = 0; i < this.pickupCount; ++i)
        {
            Image pickupImage = Assets.getImage(6);
            Monster pickup = new Monster(pickupImage, pickupImage.getWidth(), pickupImage.getHeight());
            pickup.setState(2);
            pickup.setBaseX(this.pauseMenu.randomInRange(80, 2200));
            pickup.setBaseY(this.pauseMenu.randomInRange(0, 200));
            this.pickups.addElement(pickup);
        }

    }

    private void initEffect()
    {
        // Four-frame effect sheet. The position set here is replaced by drawEffect before every
        // draw.
        this.effect = new GameSprite(this.effectImage, this.effectImage.getWidth() / 4, this.effectImage.getHeight());
        this.effect.setX(this.screenWidth / 3);
        this.effect.setY(this.screenHeight / 3);
    }

    public final void startThread()
    {
        // Starts the loop in run. gameThread also acts as the loop's stop switch: setting it to
        // null, as releaseResources does, ends the loop at its next check.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    private boolean checkCollision()
    {
        // Uses the current level's path image size as the box for every tile, then tests the
        // player against tiles firstVisible to lastVisible in screen coordinates. Any positive
        // collideRect result counts as a hit. The first assignment covers levels other than 1 and
        // 2.
        int width = this.mapImage.getWidth();
        int height = this.mapImage.getHeight();
        if (this.level == 1)
        {
            width = this.mapImage.getWidth();
            height = this.mapImage.getHeight();
        } else if (this.level == 2)
        {
            width = this.mapImage2.getWidth();
            height = this.mapImage2.getHeight();
        }

        for (int i = this.firstVisible; i <= this.lastVisible; ++i)
        {
            int hit = this.player.collideRect(this.mapPositions[i][0] - scrollX, this.mapPositions[i][1] - scrollY, width, height);
            if (hit > 0)
            {
                return true;
            }
        }

        return false;
    }

    public final void run()
    {
        try
        {
            // Runs until gameThread is replaced or nulled. Any exception escaping a tick also ends
            // the loop, because the catch sits outside it.
            while (this.gameThread == Thread.currentThread())
            {
                // Camera centre and scroll are saved before input is applied, so a colliding move
                // can be rolled back whole.
                int oldCenterX = this.centerX;
                int oldCenterY = this.centerY;
                int oldScrollX = scrollX;
                int oldScrollY = scrollY;
                this.updateInput();
                // Scroll is derived from the centre first. updateCamera then reads it to decide
                // whether the player sprite or the camera moves.
                this.scrollTo(this.centerX, this.centerY);
                int oldX = this.player.getX();
                int oldY = this.player.getY();
                this.updateCamera();
                // The collision undo applies only in state 0. In other states the move stands and
                // collided is cleared, which lets drawGround keep its parallax step.
                if (!this.checkCollision() || state != 0)
                {
                    this.collided = false;
                } else
                {
                    this.player.setX(oldX);
                    this.player.setY(oldY);
                    this.centerX = oldCenterX;
                    this.centerY = oldCenterY;
                    this.collided = true;
                    scrollX = oldScrollX;
                    scrollY = oldScrollY;
                }

                // The player update runs after any rollback and before the shake, so paint sees
                // the final positions for this tick.
                this.player.update();
                this.updateShake();
                this.paintState(this.graphics);


                this.flushGraphics();
                // Reaching the right screen edge ends the level only once orbCount is at least
                // 6. Below that, the "not enough orbs" dialog is reopened instead.
                if (null != this.player && this.player.getX() >= this.screenWidth - this.player.getWidth() && state == 0)
                {
                    if (this.player.orbCount >= 6)
                    {
                        // A finished level can first go to the payment prompt: level 1 when
                        // difficulty is 1, level 2 when it is 2. After a payment, difficulty has
                        // risen, so the same edge check on the next tick falls through to the
                        // transition. For example, difficulty 1 becomes 2, and level 1 then
                        // reaches state 1.
                        if (difficulty == 1 && this.level == 1)
                        {
                            state = 6;
                        } else if (difficulty == 2 && this.level == 2)
                        {
                            state = 6;
                        } else
                        {
                            previousState = state;
                            state = 1;
                        }
                    } else
                    {
                        this.dialogShowing = true;
                    }
                }

                // Fixed 70 ms pause after each tick's work, so a tick takes at least 70 ms. Frame
                // counts elsewhere (dialog, lightning, wipe, shake) are counted in these ticks.
                sleep(70);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void sleep(int delay)
    {
        try
        {
            // Interruptions are only logged.
            Thread.sleep(delay);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateInput()
    {
        // The camera centre moves only in play and while scrollX is strictly between 0 and 2280
        // minus the screen width. At either end, updateCamera moves the player sprite instead.
        // movingState records which case applies, for the parallax and the lightning.
        if (scrollX > 0 && scrollX < 2280 - this.screenWidth && state == 0)
        {
            this.movingState = 1;
            if (this.leftHeld)
            {
                this.centerX -= this.moveSpeed;
            }

            if (this.rightHeld)
            {
                this.centerX += this.moveSpeed;
            }
        } else
        {
            this.movingState = 0;
        }

        // Vertical camera band between screenHeight-195 and 195-screenHeight. The band is empty
        // when the screen is taller than 195 px: a 208 px screen gives 13 and -13, so the centre
        // then never moves vertically and only the sprite does.
        if (scrollY > this.screenHeight - 195 && scrollY < 195 - this.screenHeight)
        {
            if (this.upHeld)
            {
                this.centerY -= this.moveSpeed;
            }

            if (this.downHeld)
            {
                this.centerY += this.moveSpeed;
            }
        }

    }


    private void updateCamera()
    {
        // At the left end, or anywhere in the boss area, the sprite itself moves. Left is clamped
        // at x 0, and reaching x 0 in the boss area starts the transition back to the path.
        if (scrollX <= 0 || state == 2)
        {
            if (this.leftHeld)
            {
                this.player.setX(this.player.getX() - this.moveSpeed > 0 ? this.player.getX() - this.moveSpeed : 0);
                if (this.player.getX() == 0 && state == 2)
                {
                    previousState = state;
                    state = 1;
                }
            }

            if (this.rightHeld && state == 0)
            {
                this.player.setX(this.player.getX() + this.moveSpeed);
                // Moving right from the left end walks the sprite to the centre, then pins it
                // there and nudges scrollX to 1. The next updateInput then sees the scroll inside
                // the band and the camera takes over, and scrollTo replaces the nudge with a value
                // from centerX.
                if (this.player.getX() >= this.screenWidth / 2 - this.player.getWidth() / 2)
                {
                    this.player.setX(this.screenWidth / 2 - this.player.getWidth() / 2);
                    ++scrollX;
                }
            }
        }

        // Mirror of the left end. Right is clamped at the screen edge minus the sprite width, the
        // same edge run tests for leaving the level. Moving left past the centre hands control
        // back to the camera by pulling scrollX one below the end.
        if (scrollX >= 2280 - this.screenWidth || state == 2)
        {
            if (this.rightHeld)
            {
                this.player.setX(this.player.getX() + this.moveSpeed > this.screenWidth - this.player.getWidth() ? this.screenWidth - this.player.getWidth() : this.player.getX() + this.moveSpeed);
            }

            if (this.leftHeld && state == 0)
            {
                this.player.setX(this.player.getX() - this.moveSpeed);
                if (this.player.getX() <= this.screenWidth / 2 - this.player.getWidth() / 2)
                {
                    this.player.setX(this.screenWidth / 2 - this.player.getWidth() / 2);
                    --scrollX;
                }
            }
        }

        // Up is clamped at y 0. Moving down past the sprite's start line bumps scrollY, which
        // scrollTo recalculates on the next tick.
        if (scrollY <= this.screenHeight - 195)
        {
            if (this.upHeld)
            {
                this.player.setY(this.player.getY() - this.moveSpeed > 0 ? this.player.getY() - this.moveSpeed : 0);
            }

            if (this.downHeld)
            {
                this.player.setY(this.player.getY() + this.moveSpeed);
                if (this.player.getY() >= this.screenHeight / 2 - (this.player.getHeight() / 4 + 10))
                {
                    ++scrollY;
                }
            }
        }

        // Down is clamped so the sprite stays fully on screen.
        if (scrollY >= 195 - this.screenHeight)
        {
            if (this.downHeld)
            {
                this.player.setY(this.player.getY() + this.moveSpeed > this.screenHeight - this.player.getHeight() ? this.screenHeight - this.player.getHeight() : this.player.getY() + this.moveSpeed);
            }

            if (this.upHeld)
            {
                this.player.setY(this.player.getY() - this.moveSpeed);
                if (this.player.getY() <= this.screenHeight / 2 - (this.player.getHeight() / 4 + 10))
                {
                    --scrollY;
                }
            }
        }

    }

    private void paintState(Graphics graphics )
    {
        // Each case paints a whole frame for one state. State 3 paints nothing; in this class it
        // is only ever assigned to previousState.
        switch (state)
        {
        case -1:
            this.drawBackground(graphics);
            this.drawMap(graphics);
            this.player.render(graphics);
            // In the opening state, syncInputLock switches to play as soon as the mission dialog
            // closes, whether by timeout or by fire.
            this.syncInputLock();
            if (this.level == 1)
            {
                this.drawDialog(graphics, "任务是收集六颗", "风魂珠剿灭炼血门", 80, 10, 0);
            } else
            {
                this.drawDialog(graphics, "任务是收集六颗", "雷魂珠铲除鬼王", 80, 10, 0);
            }
            break;
        case 0:
            // Draw order sets the layering: background and path, enemies, player, lightning,
            // drops, hit effect, EntityManager's entities, HUD, menu, and the dialog on top.
            this.drawBackground(graphics);
            this.drawMap(graphics);
            this.drawEnemies(graphics);
            this.player.render(graphics);
            this.drawLevin(graphics);
            this.drawPickups(graphics);
            this.drawEffect(graphics);
            EntityManager.getInstance().drawAll(graphics);
            this.drawHud(graphics);
            this.pauseMenu.paint(graphics);
            // This dialog shows only while dialogShowing is true, which run sets when the player
            // reaches the exit without six orbs.
            if (this.level == 1)
            {
                this.drawDialog(graphics, "未收集够六颗魂珠不能进", "入炼血谷", 80, 30, 0);
            } else if (this.level == 2)
            {
                this.drawDialog(graphics, "未收集够六颗魂珠不能进", "入鬼王谷", 80, 30, 0);
            }
            break;
        case 1:
            this.drawTransition(graphics);
            break;
        case 2:
            this.drawBackground(graphics);
            // The boss area skips the path tiles and enemies. A failing boss render is logged, so
            // the rest of the frame still paints.
            EntityManager.getInstance().drawAll(graphics);

            try
            {
                this.boss.render(graphics);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            this.player.render(graphics);
            this.drawEffect(graphics);
            this.drawHud(graphics);
            this.pauseMenu.paint(graphics);
            break;
        case 3:
        default:
            break;
        case 4:
            this.drawBackground(graphics);
            this.player.render(graphics);
            String line1;
            // won is set only when the transition after the shake ends the second level, and
            // restart clears it.
            if (!this.won)
            {
                line1 = "道行太浅，";
            } else
            {
                line1 = "完成任务，";
            }

            String line2;
            if (!this.won)
            {
                line2 = "没能完成师傅交给的任务";
            } else
            {
                line2 = "消灭鬼王";
            }

            this.drawDialog(graphics, line1, line2, 80, 30, 0);
            this.drawFooter(graphics);
            break;
        case 5:
            this.drawBackground(graphics);
            this.drawMap(graphics);
            this.player.render(graphics);
            this.pauseMenu.paint(graphics);
            break;
        case 6:
            // Payment prompt: a black box with three lines chosen by difficulty, then a bottom bar
            // whose right label reads send SMS and whose left label reads return to menu.
            // keyPressed handles ±7 by sending the SMS and ±6 by going back to the menu.
            fillBlack(20, 80, 140, 78, graphics);
            switch (difficulty)
            {
            case 0:
                graphics.setColor(16777215);
                graphics.drawString("欲知主角如何消", 25, 90, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("灭邪魔，点击确定", 25, 107, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("1.5元继续游戏", 25, 124, Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                graphics.setColor(16777215);
                graphics.drawString("欲知主角怎样消灭大", 25, 90, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("BOSS？点击确定1.5", 25, 107, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("元即知", 25, 124, Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
                graphics.setColor(16777215);
                graphics.drawString("缴灭邪魔的大战胜利", 25, 90, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("在即!点击确定1.5", 25, 107, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("元即可玩至通关", 25, 124, Graphics.LEFT | Graphics.TOP);
                break;
            default:
                break;
            }

            graphics.setClip(0, this.screenHeight - 20, this.screenWidth, 22);
            graphics.setColor(136, 129, 69);
            graphics.fillRect(0, this.screenHeight - 20, this.screenWidth, 22);
            graphics.setColor(16777215);
            graphics.drawString("发送短信", this.screenWidth - 48, this.screenHeight - 15, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("返回菜单", 5, this.screenHeight - 15, Graphics.LEFT | Graphics.TOP);
            break;
        }


        graphics.setClip(88, 102, 50, 15);
        graphics.setColor(255, 255, 255);
    }

    private void drawHud(Graphics graphics)
    {
        graphics.setClip(0, 0, this.hudBarImage.getWidth(), this.hudBarImage.getHeight());
        graphics.drawImage(this.hudBarImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The HUD background is cut 5 px shorter for each orb. For example, orbCount 6
        // hides its bottom 30 px.
        graphics.setClip(0, 0, this.hudBgImage.getWidth(), this.hudBgImage.getHeight() - this.player.orbCount * 5);
        graphics.drawImage(this.hudBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // Milestone icons run rightward at y 5, starting from the bar's height minus 2 plus a 2 px
        // gap, one icon per milestoneCount.
        int iconX = this.hudBarImage.getHeight() - 2;
        for (int i = 0; i < this.player.milestoneCount; ++i)
        {
            graphics.setClip(iconX + i * this.hpIconWidth + 2, 5, this.hpIconWidth, this.hpIconHeight);
            graphics.drawImage(this.hpIconImage, iconX + i * this.hpIconWidth + 2, 5, Graphics.LEFT | Graphics.TOP);
        }

        int barX = iconX + 5;
        // The health bar sits below the icon row once any icon is shown; otherwise it sits at y 5.
        int barY = this.player.milestoneCount >= 1 ? this.hpIconHeight + 10 : 5;
        graphics.setClip(barX, barY, this.hpBarWidth, this.hpBarHeight);
        graphics.drawImage(this.hpBarImage, barX, barY, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(255, 0, 0);
        // Red fill of health/3 + 2 px: full health of 100 gives 35 px, and zero gives 2 px.
        graphics.fillRect(barX + 3, barY + 3, this.player.getHealth() / 3 + 2, 4);
        int coinX = this.screenWidth - 60;
        graphics.setClip(coinX, 3, this.coinImage.getWidth(), this.coinImage.getHeight());
        graphics.drawImage(this.coinImage, coinX, 3, Graphics.LEFT | Graphics.TOP);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The clip limits the score text to 28 px.
        graphics.setClip(coinX + 18, 6, 28, 15);
        graphics.setColor(255, 255, 255);
        graphics.drawString(":" + this.player.getScore(), coinX + 20, 6, Graphics.LEFT | Graphics.TOP);

        // One animated coin per ammo, in a row at y 25 starting near the coin icon. All coins
        // share one sprite, which advances a frame for every coin drawn.
        for (int i = 0; i < this.player.ammo; ++i)
        {
            this.coinSprite.setX(coinX + i * this.coinWidth + 2);
            this.coinSprite.setY(25);
            this.coinSprite.nextFrame();
            this.coinSprite.render(graphics);
        }

    }

    /**
     * The palette is reset to the level's normal colours here, except while the lightning is
     * on screen, which swaps in its own palette. The boss state, and the ending reached from the
     * boss, always use the dark palette.
     */
    private void drawBackground(Graphics graphics)
    {
        // Only these two levels have palettes. levinShowing holds back the reset, so the lightning
        // palette stays while the lightning is visible.
        if (this.level == 1 && !this.levinShowing)
        {
            this.groundColors = Assets.blueDarkColors;
        }

        if (this.level == 2 && !this.levinShowing)
        {
            this.groundColors = Assets.brownColors;
        }

        // A flat fill over the top 235 px comes first, so any gap between bands shows this colour.
        graphics.setClip(0, 0, this.screenWidth, 235);
        graphics.setColor(136, 129, 69);
        graphics.fillRect(0, 0, this.screenWidth, 235);
        // With the view scrolled up, the top 70 px get the first band's colour, covering the space
        // left above the bands, which are shifted down by -scrollY.
        if (scrollY < 0)
        {
            if (state == 2 || previousState == 2 && state == 4)
            {
                graphics.setColor(Assets.darkColors[0][0], Assets.darkColors[0][1], Assets.darkColors[0][2]);
            } else
            {
                graphics.setColor(this.groundColors[0][0], this.groundColors[0][1], this.groundColors[0][2]);
            }

            graphics.fillRect(0, 0, this.screenWidth, 70);
        }

        // Bands of 20 px, one per palette row, move with the vertical scroll. For example, at
        // scrollY -13 row 2 starts at y 53.
        if (state == 2 || previousState == 2 && state == 4)
        {
            for (int i = 0; i < Assets.darkColors.length; ++i)
            {
                graphics.setColor(Assets.darkColors[i][0], Assets.darkColors[i][1], Assets.darkColors[i][2]);
                graphics.fillRect(0, i * 20 - scrollY, this.screenWidth, 20);
            }
        } else
        {
            for (int i = 0; i < this.groundColors.length; ++i)
            {
                graphics.setColor(this.groundColors[i][0], this.groundColors[i][1], this.groundColors[i][2]);
                graphics.fillRect(0, i * 20 - scrollY, this.screenWidth, 20);
            }
        }

        this.drawGround(graphics);
    }

    private void drawGround(Graphics graphics)
    {
        int oldOffset = this.bgOffset;
        // Parallax: the ground moves at half the speed with integer halving (speed 5 gives 2 px),
        // only while the camera scrolls, and wraps within one tile width in either direction.
        if (this.rightHeld && this.movingState == 1)
        {
            this.bgOffset += this.moveSpeed / 2;
            if (this.bgOffset >= this.bgTileImage.getWidth())
            {
                this.bgOffset = 0;
            }
        } else if (this.leftHeld && this.movingState == 1)
        {
            this.bgOffset -= this.moveSpeed / 2;
            if (this.bgOffset <= 0)
            {
                this.bgOffset = this.bgTileImage.getWidth();
            }
        }
        // The ground tile is centred vertically on the screen and follows the vertical scroll.
        int tileY = (this.screenHeight - this.bgTileHeight) / 2 - scrollY;

        // On a collided tick the shift is undone, so the ground stays still like the rolled-back
        // camera.
        if (this.collided)
        {
            this.bgOffset = oldOffset;
        }

        // Two copies of the tile, the second one stride further right, form a continuous strip.
        // The second clip is 15 + bgOffset wide.
        graphics.setClip(-this.bgOffset, tileY + this.shakeOffset, this.bgTileWidth, this.bgTileHeight);
        graphics.drawImage(this.bgTileImage, -this.bgOffset, tileY + this.shakeOffset, Graphics.LEFT | Graphics.TOP);

        graphics.setClip(this.bgTileStride - this.bgOffset, tileY + this.shakeOffset, 15 + this.bgOffset, this.bgTileHeight);
        graphics.drawImage(this.bgTileImage, this.bgTileStride - this.bgOffset, tileY + this.shakeOffset, Graphics.LEFT | Graphics.TOP);
    }

    private void drawEnemies(Graphics graphics)
    {
        for (int i = 0; i < this.enemies.size(); ++i)
        {
            Monster monster = (Monster) this.enemies.elementAt(i);
            monster.render(graphics);
        }

    }

    private void drawPickups(Graphics graphics)
    {
        for (int i = 0; i < this.pickups.size(); ++i)
        {
            Monster pickup = (Monster) this.pickups.elementAt(i);
            // Drops are switched on here, and nothing in this class switches them off again after
            // creation, so a revealed drop stays shown.
            if (pickup.getState() == 1 && pickup.index == this.killedIndex)
            {
                pickup.setVisible(true);
            }

            pickup.render(graphics);
        }

    }

    public static void showEffect(boolean active, int x, int y)
    {
        // Lets any caller play the hit effect centred on x, y; passing false cancels a running
        // one.
        effectX = x;
        effectY = y;
        effectActive = active;

    }

    private void drawEffect(Graphics graphics)
    {
        if (effectActive)
        {
            // While the player's own effect is active, the request is dropped without drawing.
            if (this.player.isEffectActive())
            {
                effectActive = false;
            } else
            {
                // The frame counter advances before the check, so the frame that wraps it is still
                // drawn. With 4 frames, the effect draws on four ticks.
                ++this.effectFrame;
                if (this.effectFrame >= this.effectFrames)
                {
                    this.effectFrame = 0;
                    effectActive = false;
                }

                this.effect.setX(effectX - this.effect.getWidth() / 2);
                this.effect.setY(effectY - this.effect.getHeight() / 2);
                this.effect.nextFrame();
                this.effect.render(graphics);
            }
        }

    }

    private void scrollTo(int x, int y)
    {
        // Scroll is the centre minus half the screen, clamped horizontally to 0 through 2280 minus
        // the screen width. Vertically the lower limit is applied first and the upper one last, so
        // the upper limit wins if the two cross.
        scrollX = x - this.screenWidth / 2;
        scrollY = y - this.screenHeight / 2;
        if (scrollX < 0)
        {
            scrollX = 0;
        }

        if (scrollX > 2280 - this.screenWidth)
        {
            scrollX = 2280 - this.screenWidth;
        }

        if (scrollY < this.screenHeight - 195)
        {
            scrollY = this.screenHeight - 195;
        }

        if (scrollY > 195 - this.screenHeight)
        {
            scrollY = 195 - this.screenHeight;
        }

    }

    private void initPath()
    {
        // The rows of the first half are the same int[] objects as in Assets.pathPoints, because
        // System.arraycopy copies references. The second half keeps the fresh rows allocated here.
        this.mapPositions = new int[Assets.pathPoints.length * 2][3];
        System.arraycopy(Assets.pathPoints, 0, this.mapPositions, 0, Assets.pathPoints.length);

        // 第二段路径是第一段向右平移 1140
        for (int i = Assets.pathPoints.length; i < Assets.pathPoints.length * 2; ++i)
        {
            // Only x and y are set for the shifted copy, so its third column stays 0.
            this.mapPositions[i][0] = this.mapPositions[i - Assets.pathPoints.length][0] + 1140;
            this.mapPositions[i][1] = this.mapPositions[i - Assets.pathPoints.length][1];
        }

    }

    private void drawMap(Graphics graphics)
    {
        // The visible range is recomputed on every paint from the horizontal scroll only, and tile
        // size comes from the level's image.
        this.firstVisible = this.findStartIndex(scrollX);
        this.lastVisible = this.findEndIndex(scrollX);
        if (this.level == 1)
        {
            this.mapTileHeight = this.mapImage.getHeight();
            this.mapTileWidth = this.mapImage.getWidth();
        } else
        {
            this.mapTileHeight = this.mapImage2.getHeight();
            this.mapTileWidth = this.mapImage2.getWidth();
        }

        for (int i = this.firstVisible; i <= this.lastVisible; ++i)
        {
            int tileX = this.mapPositions[i][0] - scrollX;
            int tileY = this.mapPositions[i][1] - scrollY;
            graphics.setClip(tileX, tileY, this.mapTileWidth, this.mapTileHeight);


            if (this.level == 1)
            {
                graphics.drawImage(this.mapImage, tileX, tileY, Graphics.LEFT | Graphics.TOP);
            } else
            {
                graphics.drawImage(this.mapImage2, tileX, tileY, Graphics.LEFT | Graphics.TOP);
            }
        }

    }

    private int findStartIndex(int offsetX)
    {
        int result = 0;

        // First tile, in array order, whose right edge lies past the left screen edge; 0 if there
        // is none.
        for (int i = 0; i < this.mapPositions.length; ++i)
        {
            if (offsetX < this.mapPositions[i][0] + this.mapTileWidth)
            {
                result = i;
                break;
            }
        }

        return result;
    }

    private int findEndIndex(int offsetX)
    {
        int result = 0;

        int i;
        // Finds the first tile that starts past the right screen edge, so one tile just off screen
        // is included in the range.
        for (i = 0; i < this.mapPositions.length; ++i)
        {
            if (this.mapPositions[i][0] > offsetX + this.screenWidth)
            {
                result = i;
                break;
            }
        }

        // When no tile starts past the right edge, the loop ends with i at the array length and
        // the last tile is used. The same result comes when the match is the last tile.
        if (i >= this.mapPositions.length - 1)
        {
            result = this.mapPositions.length - 1;
        }

        return result;
    }

    public final boolean isRightHeld()
    {
        return rightHeld;
    }


    public final void exitGame()
    {
        // The save record is a single byte holding the difficulty value.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try
        {
            dataStream.writeByte(difficulty);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        PauseMenu.saveRecord(byteStream.toByteArray());
        this.releaseResources();
        ShiHunMidlet.getInstance().shutdown();
    }

    private void releaseResources()
    {
        // Waits for pending repaints first, so no paint runs against the fields nulled below.
        this.serviceRepaints();
        this.boss = null;
        this.player = null;
        if (this.enemies != null)
        {
            this.enemies.removeAllElements();
            this.enemies = null;
        }

        if (this.pickups != null)
        {
            this.pickups.removeAllElements();
            this.pickups = null;
        }

        // Nulling gameThread makes run's loop condition fail on its next check.
        this.gameThread = null;
        EntityManager.getInstance().reset();
        this.footerOffset = 0;
        this.playerImage = null;
        this.levinImage = null;
        this.footerImage = null;
        this.footerBgImage = null;
        this.dropImage = null;
        this.dropImage2 = null;
        this.hudBarImage = null;
        this.hudBgImage = null;
        this.effectImage = null;
        this.hpIconImage = null;
        this.hpBarImage = null;
        this.coinSheetImage = null;
        this.coinSprite = null;
        this.coinImage = null;
        this.bgTileImage = null;
        this.groundColors = null;
        this.mapImage = null;
        this.mapImage2 = null;
        this.levinImage = null;
        Assets.releaseImages();
        gcAndWait();
    }

    private static void gcAndWait()
    {
        // Requests a collection, then yields twice and sleeps 50 ms to give the collector time;
        // any interruption is ignored.
        System.gc();
        Thread.yield();
        Thread.yield();

        try
        {
            Thread.sleep(50L);
        } catch (Exception e)
        {
            ;
        }

    }

    public final void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        // In the payment prompt only ±7 and ±6 are handled; direction keys and fire do nothing.
        if (state == 6)
        {
            if (Math.abs(keyCode) == 7)
            {
                int nextDifficulty;
                // Each accepted payment moves difficulty up one step. A failed send returns and
                // leaves the prompt up, and a value of 3 or more does nothing.
                switch (difficulty)
                {
                case 0:
                    if (sendSms())
                    {
                        nextDifficulty = 1;
                    } else
                    {
                        return;
                    }
                    break;
                case 1:
                    if (sendSms())
                    {
                        nextDifficulty = 2;
                    } else
                    {
                        return;
                    }
                    break;
                case 2:
                    if (sendSms())
                    {
                        nextDifficulty = 3;
                    } else
                    {
                        return;
                    }
                    break;
                default:
                    return;
                }

                // Play resumes in state 0 with the player still at the exit, so the next tick's
                // edge check decides again using the new value.
                difficulty = nextDifficulty;
                state = 0;
            } else if (Math.abs(keyCode) == 6)
            {
                this.releaseResources();
                this.pauseMenu.returnToMenu();
            }

        } else
        {
            // Key code -11 saves and quits from any state other than the prompt.
            if (keyCode == -11)
            {
                this.exitGame();
            }

            if (Math.abs(keyCode) == 7)
            {
                // On the ending screen, ±7 quits and ±6 replays the same level with progress
                // reset.
                if (state == 4)
                {
                    this.exitGame();
                    return;
                }

                // With the menu closed, ±7 resumes from pause or otherwise pauses; with the menu
                // open, it closes the menu.
                if (!this.pauseMenu.menuOpen)
                {
                    if (state == 5)
                    {
                        this.pauseMenu.resumeGame();
                    } else
                    {
                        this.pauseMenu.pauseGame();
                    }
                } else
                {
                    this.pauseMenu.closeMenu();
                }
            }

            if (Math.abs(keyCode) == 6)
            {
                if (state == 4)
                {
                    this.restart(this.level, true);
                    return;
                }

                // With the menu closed, ±6 pauses if the game is running. With the menu open and
                // entry 0 selected, resources are freed before the menu acts.
                if (!this.pauseMenu.menuOpen)
                {
                    this.pauseMenu.pauseIfRunning();
                    return;
                } else if (PauseMenu.selection == 0)
                {
                    this.releaseResources();
                    this.pauseMenu.runSelected();
                }
            }

            // The 1 key flips soundOn regardless of the input lock.
            if (KEY_NUM1 == keyCode)
            {
                this.soundOn = !this.soundOn;
            }

            // Movement and fire are ignored while input is locked. Held flags set here are
            // consumed by the next tick and cleared on any key release.
            if (!this.inputLocked)
            {
                int action = this.getGameAction(keyCode);
                // While the menu is open, up and down move the selection instead.
                switch (action)
                {
                case UP:
                    if (!this.pauseMenu.menuOpen)
                    {
                        this.upHeld = true;
                    } else
                    {
                        PauseMenu.moveSelection(-1);
                    }
                    break;
                // Facing left mirrors the sprite and sets direction 0; facing right restores it
                // and sets direction 1.
                case LEFT: //点击左边键
                    this.leftHeld = true;
                    this.player.setTransform(Sprite.TRANS_MIRROR);
                    this.player.setDirection(0);
                    break;
                case 3:
                case 4:
                case 7:
                default:
                    break;
                case RIGHT://点击右边键
                    this.rightHeld = true;
                    this.player.setTransform(Sprite.TRANS_NONE);//精灵没有转换
                    this.player.setDirection(1);
                    break;
                case DOWN://点击下边键
                    if (!this.pauseMenu.menuOpen)
                    {
                        this.downHeld = true;
                    } else
                    {
                        PauseMenu.moveSelection(1);
                    }
                    break;
                case FIRE:
                    // Fire sets player state 1 unless the menu is open or the player is charging.
                    if (!this.pauseMenu.menuOpen && !this.player.charging)
                    {
                        this.player.setState(1);//发射子弹
                    }
                }

            }
        }
    }

    public final void keyReleased(int code)
    {
        super.keyReleased(code);
        // Any key release clears all four held directions. Releasing one key while another is held
        // therefore stops movement until a key is pressed again.
        this.clearKeys();
        // The 3 key triggers the special effect only when ammo is at least 4.
        if (code == KEY_NUM3 && this.player.ammo >= 4)
        {
            EntityManager.getInstance().activate();
        }

        switch (this.getGameAction(code))
        {
        case FIRE:
            if (!this.pauseMenu.menuOpen)
            {
                // In the opening state, fire skips the mission dialog and starts play. In play, it
                // closes the dialog that run opened at the exit.
                if (state == -1 && this.dialogShowing)
                {
                    previousState = state;
                    state = 0;
                    this.inputLocked = false;
                    this.dialogShowing = false;
                    this.dialogWidth = 0;
                }

                if (state == 0 && this.dialogShowing)
                {
                    this.dialogShowing = false;
                    this.dialogWidth = 0;
                    return;
                }
                break;
            }

            // Reached only when the menu is open: fire runs the selected menu entry. Only entry 0,
            // which leaves for the main menu, frees resources first; exit frees them itself.
            if (PauseMenu.selection == 0)
            {
                this.releaseResources();
            }
            this.pauseMenu.runSelected();
        }

    }

    private void clearKeys()
    {
        this.rightHeld = false;
        this.leftHeld = false;
        this.downHeld = false;
        this.upHeld = false;
    }

    private void drawTransition(Graphics graphics)
    {
        // Each transition frame starts from a black screen, and both wipe counters count down by
        // one per frame.
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.wipeWidth > 0)
        {
            --this.wipeWidth;
        }

        if (this.wipeTimer > 0)
        {
            --this.wipeTimer;
        }

        // The transition ends when either counter reaches 0; on a 176 px screen wipeWidth gets
        // there first, 29 frames against 40. Each branch refills both counters so the next
        // transition starts in full.
        if ((this.wipeTimer == 0 || this.wipeWidth == 0) && state == 1)
        {
            if (previousState == 0)
            {
                // Into the boss area: enemies, projectiles and pickups are cleared, and the player
                // starts at the left edge.
                state = 2;
                this.enemies.removeAllElements();
                EntityManager.getInstance().clearProjectiles();
                this.pickups.removeAllElements();
                this.player.setX(0);
                this.player.setY(this.screenHeight / 2 - (this.player.getHeight() / 4 + 10));
                this.wipeWidth = this.stepWidth;
                this.wipeTimer = 40;
                return;
            }

            // Back from the boss area: the player is centred and fresh pickups and enemies are
            // placed. Pickups come first, because initPickups empties the shared list.
            if (previousState == 2)
            {
                state = 0;
                previousState = 0;
                this.wipeWidth = this.stepWidth;
                this.wipeTimer = 40;
                this.player.setX(this.screenWidth / 2 - this.player.getWidth() / 2);
                this.player.setY(this.screenHeight / 2 - (this.player.getHeight() / 4 + 10));
                EntityManager.getInstance().clearProjectiles();
                this.initPickups();
                this.initEnemies();
                return;
            }

            // After the shake, level 1 restarts as level 2, keeping score, ammo, milestones and
            // speed; level 2 instead shows the won ending with input locked.
            if (previousState == 3)
            {
                if (this.level == 1)
                {
                    this.restart(2, false);
                    return;
                }

                previousState = state;
                state = 4;
                this.dialogShowing = true;
                this.inputLocked = true;
                this.won = true;
                return;
            }
        }

        graphics.setColor(10, 103, 255);
        // Blue cells form a 3 by 3 grid in each quarter, wipeWidth wide and wipeTimer tall, and
        // shrink each frame.
        for (int column = 0; column < 3; ++column)
        {
            for (int row = 0; row < 3; ++row)
            {
                graphics.fillRect(column * this.stepWidth, row * 40, this.wipeWidth, this.wipeTimer);
                // Right-hand copies are shifted by the width already lost, so they shrink toward
                // their right edge. Lower copies are offset by half the screen width plus the
                // height lost, so they shrink toward their bottom edge.
                graphics.fillRect(column * this.stepWidth + this.screenWidth / 2 + (this.stepWidth - this.wipeWidth), row * 40, this.wipeWidth, this.wipeTimer);
                graphics.fillRect(column * this.stepWidth, row * 40 + this.screenWidth / 2 + (40 - this.wipeTimer), this.wipeWidth, this.wipeTimer);
                graphics.fillRect(column * this.stepWidth + this.screenWidth / 2 + (this.stepWidth - this.wipeWidth), row * 40 + this.screenWidth / 2 + (40 - this.wipeTimer), this.wipeWidth, this.wipeTimer);
            }
        }

    }

    private void updateShake()
    {
        if (this.shaking)
        {
            // The offset alternates +3, -3, +3 as shakeDir flips each tick, and input stays locked
            // throughout.
            this.shakeOffset = 3;
            this.shakeOffset *= this.shakeDir;
            this.shakeDir *= -1;
            this.inputLocked = true;
            // The counter is compared before it is incremented, so with a duration of 40 the shake
            // lasts 41 ticks before it hands off to the transition with previousState 3.
            if (this.shakeCounter++ >= this.shakeDuration)
            {
                this.shaking = false;
                this.shakeOffset = 0;
                this.shakeCounter = 0;
                previousState = 3;
                state = 1;
                this.inputLocked = false;
            }
        }

    }

    public final void setPaused(boolean paused)
    {
        // Only input is affected; the game thread keeps ticking.
        this.inputLocked = paused;
    }

    /**
     * Every levinInterval (200) frames, about 14 s at 70 ms per frame, the lightning drops in 30 px
     * per frame. It then hides and reappears at a random x between 50 and 150.
     */
    private void drawLevin(Graphics graphics)
    {
        // The counter counts ticks in play. On the tick it passes levinInterval, the lightning
        // starts and the palette swaps to the level's lightning colours.
        if (++this.levinCounter > this.levinInterval)
        {
            this.levinShowing = true;
            this.levinCounter = 0;
            if (this.level == 1)
            {
                this.groundColors = Assets.blueColors;
            }

            if (this.level == 2)
            {
                this.groundColors = Assets.orangeColors;
            }
        }

        if (this.levinShowing)
        {
            // Once fully revealed, the lightning hides, resets its height and picks a new x for
            // the next strike.
            if (this.levinY < this.levinImage.getHeight())
            {
                this.levinY += 30;
            } else
            {
                this.levinShowing = false;
                this.levinY = 0;
                this.levinX = this.pauseMenu.randomInRange(50, 150);
            }

            // While the map scrolls, the lightning moves against the player's direction so that it
            // stays fixed to the world.
            if (this.movingState == 1)
            {
                if (this.leftHeld)
                {
                    this.levinX += this.moveSpeed;
                } else if (this.rightHeld)
                {
                    this.levinX -= this.moveSpeed;
                }
            }

            graphics.setClip(this.levinX, 0, this.levinImage.getWidth(), this.levinY);
            graphics.drawImage(this.levinImage, this.levinX, 0, Graphics.LEFT | Graphics.TOP);
            // Each frame of overlap with the revealed part of the lightning costs the player 3
            // health.
            if (this.player.collideRect(this.levinX, 0, this.levinImage.getWidth(), this.levinY) > 0)
            {
                this.player.takeDamage(3);
            }

        }
    }

    /**
     * The dialog closes once dialogCounter passes duration. For example, 80 keeps it up for 81
     * frames, about 5.7 s. Its width grows by speed per frame until it reaches dialogMaxWidth:
     * with speed 30 it goes 30, 60, 90, 120, and it can overshoot if speed does not divide 120.
     * Clipping to dialogWidth makes the box appear to slide in.
     */
    private void drawDialog(Graphics graphics, String content1, String content2, int duration, int speed, int y)
    {
        // Counter and width are shared by every dialog. The counter resets only on timeout here,
        // while closing by fire in keyReleased resets only the width.
        if (this.dialogShowing)
        {
            if (++this.dialogCounter > duration)
            {
                this.dialogShowing = false;
                this.dialogCounter = 0;
                this.dialogWidth = 0;
            }

            if (this.dialogWidth < this.dialogMaxWidth)
            {
                this.dialogWidth += speed;
            }

            graphics.setColor(136, 129, 69);
            graphics.setClip(0, y, this.dialogWidth, this.dialogHeight);
            graphics.fillRect(0, y, this.dialogMaxWidth, this.dialogHeight);
            graphics.setColor(0, 0, 0);
            if (content1 != null)
            {
                graphics.drawString(content1, 5, 4 + y, Graphics.LEFT | Graphics.TOP);
            }

            if (content2 != null)
            {
                graphics.drawString(content2, 5, 20 + y, Graphics.LEFT | Graphics.TOP);
            }


            // A mirrored copy of the HUD bar image is drawn at the box's current right edge, so it
            // travels with the box as it grows.
            int width = this.hudBarImage.getWidth();
            int height = this.hudBarImage.getHeight();
            graphics.setClip(this.dialogWidth, y, this.hudBarImage.getWidth(), this.hudBarImage.getHeight());
            graphics.drawRegion(this.hudBarImage, 0, 0, width, height, Sprite.TRANS_MIRROR, this.dialogWidth, y, Graphics.LEFT | Graphics.TOP);
        }

    }

    private void syncInputLock()
    {
        // Runs every frame of the opening state: it locks input while the dialog shows and moves
        // to play once the dialog closes.
        if (!this.dialogShowing)
        {
            previousState = state;
            state = 0;
            this.inputLocked = false;
        } else
        {
            this.inputLocked = true;
        }

    }

    /**
     * This resets position, health and the boss for the given level. With resetProgress false,
     * score, ammo, milestones and speed carry over, as happens when level 1 continues into level 2.
     */
    public final void restart(int level, boolean resetProgress)
    {
        // Both state and previousState become -1, and the wipe counters are refilled so the next
        // transition starts in full.
        state = -1;
        previousState = state;
        this.dialogShowing = true;
        this.wipeWidth = this.stepWidth;
        this.wipeTimer = 40;
        scrollX = 0;
        scrollY = 0;
        this.centerX = this.screenWidth >> 1;
        this.centerY = this.screenHeight >> 1;
        this.player.setX(this.screenWidth / 2 - this.player.getWidth() / 2);
        this.player.setY(this.screenHeight / 2 - (this.player.getHeight() / 4 + 10));
        // Orbs and health are reset whether or not progress is kept.
        this.player.orbCount = 0;
        this.player.setHealth(100);
        if (resetProgress)
        {
            this.player.milestoneCount = 0;
            this.player.ammo = 0;
            this.player.setScore(0);
            this.player.nextMilestone = 10;
            this.player.ammoRechargeTime = 200;
            this.moveSpeed = 5;
        }

        // Projectiles are cleared before the level changes. Pickups are rebuilt before enemies,
        // and the boss after level is set, since initBoss picks its sheet by level.
        EntityManager.getInstance().clearProjectiles();
        this.level = level;
        this.initPickups();
        this.initEnemies();
        this.initBoss();//刚开始时，设置boss;
        // The new boss gets 200 health and is marked alive.
        this.boss.setHealth(200);
        this.boss.setDead(false);
        this.inputLocked = false;
        this.won = false;
        this.footerOffset = 0;
    }

    private void drawFooter(Graphics graphics)
    {
        // Footer background at each bottom corner: the left copy shows its top half pushed 3 px
        // down, and the right copy shows its bottom half.
        graphics.setClip(0, Assets.screenHeight - this.footerBgImage.getHeight() / 2, this.footerBgImage.getWidth(), this.footerBgImage.getHeight() / 2);
        graphics.drawImage(this.footerBgImage, 0, Assets.screenHeight - this.footerBgImage.getHeight() / 2 + 3, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(Assets.screenWidth - this.footerBgImage.getWidth(), Assets.screenHeight - this.footerBgImage.getHeight() / 2, this.footerBgImage.getWidth(), this.footerBgImage.getHeight() / 2);
        graphics.drawImage(this.footerBgImage, Assets.screenWidth - this.footerBgImage.getWidth(), Assets.screenHeight - this.footerBgImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        // Slides the footer image up 10 px per frame until it reaches the middle. On a 208 px
        // screen, y goes 188, 178 and so on down to 98, the first y at or above the middle line of
        // 104.
        int footerY = Assets.screenHeight - 20 - this.footerOffset;
        if (footerY > Assets.screenHeight / 2)
        {
            this.footerOffset += 10;
        }

        graphics.setClip(Assets.screenWidth / 2 - this.footerImage.getWidth() / 2, footerY, this.footerImage.getWidth(), this.footerImage.getHeight());
        graphics.drawImage(this.footerImage, Assets.screenWidth / 2 - this.footerImage.getWidth() / 2, footerY, Graphics.LEFT | Graphics.TOP);
    }


    private static boolean sendSms()
    {
        MessageConnection connection = null;

        boolean sent;
        try
        {
            // Sends one text message and reports success only if opening, building and sending all
            // complete without an exception; the finally block closes the connection whenever one
            // was opened.
            connection = (MessageConnection) Connector.open("sms://55501");
            TextMessage message;
            (message = (TextMessage) connection.newMessage("text")).setPayloadText("BILLING_CODE");
            connection.send(message);
            sent = true;
        } catch (Exception e)
        {
            sent = false;
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (Exception e)
                {
                    ;
                }
            }

        }


        return sent;
    }

    private static void fillBlack(int startX, int startY, int width, int height, Graphics graphics)
    {
        // Colour 0 is black; the clip is left set to the box.
        graphics.setColor(0);
        graphics.setClip(startX, startY, width, height);
        graphics.fillRect(startX, startY, width, height);
    }

    protected final void hideNotify()
    {
        // Writes the same one-byte difficulty record as exitGame each time the platform hides the
        // canvas.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try
        {
            dataStream.writeByte(difficulty);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        PauseMenu.saveRecord(byteStream.toByteArray());
    }
}
