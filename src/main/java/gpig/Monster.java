package gpig;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Enemy sprite that patrols around its entry in the shared positions table. In states 0 and 3 it
 * shoots on animation frame 3. Once hit() fires, it plays a death animation and then removes
 * itself from its owner.
 */
public final class Monster extends GameSprite {
  private static int[][] positions;
  private static Random random = new Random();

  int index = 0;
  int wallWidth = Assets.getImage(0).getWidth();
  int baseX;
  int baseY;
  /**
   * nextInt() is negative about half the time, so the starting facing is 1 or -1 at random.
   */
  int direction = (random.nextInt() < 0) ? 1 : -1;
  int offset = 0;
  int speed = 1;
  private int frameDelay = 3;
  private int frameCounter = 0;
  private int hitLimit = 2;
  private int hitCounter = 0;
  private int state = 0;
  private boolean dying = false;
  private boolean triggered = false;
  private GameScreen owner;
  Image deathImage = Assets.getImage(7);
  /**
   * The death strip is split into five equal-width frames.
   */
  GameSprite deathSprite = new GameSprite(deathImage, deathImage.getWidth() / 5, deathImage.getHeight());
  private int phase;

  int stepX = 1;
  int stepY = 1;
  int shootDelay = 2;
  int shootCounter = 0;

  Image bulletImage = Assets.getImage(2);
  Image fireballImage = Assets.getImage(12);

  public Monster(Image image, int frameWidth, int frameHeight) {
    super(image, frameWidth, frameHeight);
  }

  public final void setBaseX(int x) {
    baseX = x;
  }

  public final void setBaseY(int y) {
    baseY = y;
  }

  /**
   * setPositions must already have been called, and pos must be a row with an x and a y. Example:
   * entry (100, 200), width 32, height 24 gives baseX 116 and baseY 181.
   */
  public final void placeAt(int pos) {
    index = pos;
    baseX = positions[index][0] + wallWidth / 4 + 8;
    baseY = positions[index][1] - getHeight() + 5;
    deathSprite.setVisible(false);
  }

  /**
   * After hitLimit calls this awards 2 points and starts the death animation. The triggered flag
   * keeps both from happening again.
   */
  public final void hit() {
    hitCounter++;
    if (hitCounter >= hitLimit && !triggered) {
      Turret player = owner.getPlayer();
      player.setScore(player.getScore() + 2);
      triggered = true;
      setDying(true);
    }
  }

  public final void setState(int pose) {
    state = pose;
  }

  public final int getState() {
    return state;
  }

  /**
   * Shows the death sprite at the monster's current screen position and hides the monster. From
   * then on render plays the death frames instead of the monster.
   */
  private void setDying(boolean on) {
    dying = on;
    deathSprite.setPosition(getX(), getY());
    deathSprite.setVisible(true);
    setVisible(false);
  }

  public final void setOwner(GameScreen parent) {
    owner = parent;
  }

  /**
   * Advances one death frame per call. When the frame wraps back to 0, the monster leaves
   * owner.enemies and hands its index to owner.killedIndex. Nulling deathSprite stops render
   * from calling this again.
   */
  private void finishDeath() {
    deathSprite.nextFrame();
    if (deathSprite.getFrame() == 0) {
      owner.enemies.removeElement(this);
      owner.killedIndex = index;
      deathImage = null;
      deathSprite = null;
    }
  }

  /**
   * The screen position is the world base minus the scroll, plus the accumulated offset.
   */
  private void patrol() {
    offset += speed * direction;
    setPosition(baseX - GameScreen.scrollX + offset, baseY - GameScreen.scrollY);
    if (phase == 0) {
      setTransform((direction == 1) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    } else {
      setTransform((direction == 1) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }
    // Both sides are in screen coordinates. The walk turns back at 10 px left of the entry's x or
    // wallWidth/2 px right of it.
    if (getX() < positions[index][0] - GameScreen.scrollX - 10
        || getX() > positions[index][0] - GameScreen.scrollX + wallWidth / 2) {
      direction *= -1;
    }
  }

  public final void setFrameDelay(int delay) {
    frameDelay = delay;
  }

  public final void setPhase(int mode) {
    phase = mode;
  }

  /**
   * Only a sprite overlapping the screen animates, shoots or advances its death. Off-screen, it is
   * just repositioned.
   */
  public final void render(Graphics canvas) {
    if (state == 0 || state == 3) {
      if (!dying) {
        patrol();
      }
    } else {
      setPosition(baseX - GameScreen.scrollX, baseY - GameScreen.scrollY);
    }

    if (getY() + getHeight() > 0 && getY() < Assets.screenHeight) {
      if (getX() + getWidth() > 0 && getX() < Assets.screenWidth) {
        frameCounter++;
        if (frameCounter > frameDelay && state != 2) {
          frameCounter = 0;
          nextFrame();
          if (state == 3 && getFrame() == 3) {
            shoot();
          }
          if (state == 0 && getFrame() == 3) {
            shoot();
          }
        }

        if (state == 2) {
          // The post-increment compares the old value, so with shootDelay 2 this fires on every
          // fourth call.
          if (shootCounter++ > shootDelay) {
            shootCounter = 0;
            baseY += stepY * stepX;
          }
        }

        if (!dying) {
          // Clips to the sprite's own bounds so only the current frame is drawn.
          canvas.setClip(getX(), getY(), getWidth(), getHeight());
          super.render(canvas);
        } else if (deathSprite != null) {
          if (GameScreen.difficulty == 0) {
            GameScreen.state = 6;
          }
          deathSprite.render(canvas);
          finishDeath();
        }
      }
    }
    updateFlash();
  }

  /**
   * Only reached from render in state 0 or 3, which are the only states that create a bolt. The
   * fireball uses the whole image as one frame, and the bullet image holds three frames. The bolt
   * leaves the right edge when direction is 1 and the left edge otherwise.
   */
  private void shoot() {
    Bullet bolt = null;
    if (state == 0) {
      hurtPlayerOnContact();
      bolt = new Bullet(fireballImage, fireballImage.getWidth(), fireballImage.getHeight());
      bolt.setLift(fireballImage.getHeight() - 15);
    } else if (state == 3) {
      hurtPlayerOnContact();
      bolt = new Bullet(bulletImage, bulletImage.getWidth() / 3, bulletImage.getHeight());
      bolt.setLift(10);
    }

    if (direction == 1) {
      bolt.launch(getX() + getWidth(), getY(), 1);
    } else {
      bolt.launch(getX(), getY(), 0);
    }
    bolt.setTeam(0);
    bolt.setOwner(this);
    EntityManager.getInstance().addProjectile(bolt);
  }

  private void hurtPlayerOnContact() {
    // Deals 5 damage only while this sprite overlaps the player and the player's state is not 1.
    if (collide(owner.getPlayer()) > 0 && owner.getPlayer().state != 1) {
      owner.getPlayer().takeDamage(5);
    }
  }

  /**
   * One table shared by every monster. It must be set before any placeAt or patrol.
   */
  public static void setPositions(int[][] coords) {
    positions = coords;
  }
}
