/*
 * A boss sprite whose world position is offset by the screen scroll. While any part of it is on
 * screen and it is alive, it bobs vertically, fires bullets and draws a health bar. Firing
 * alternates between a slow mode and a rapid burst, each lasting a random number of frames. Shots
 * go into EntityManager, which moves them and calls damage when player bullets hit. Leaving the
 * screen clears all bullets once.
 */
package gpig;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shooter extends GameSprite {

    private final int startX;
    private final int startY;
    private int speed = 3;
    private int offset = 0;
    private int mDirection = 1;
    
    Image shotImg = Assets.getImage(15);
    /**
     * A shot fires when the timer exceeds this value, so the gap between shots is 21 or 3 frames.
     */
    int shotType = 20; // shot interval, 2 or 20 frames.
    int shotTimer  = 0;
    int shotTypeDuration = 100;
    int shotTypeTimer = 0;
    
    private boolean wasOnScreen = false;
    private int health;
    Random random;
    GameScreen game;
    private boolean isDead;

    public Shooter(Image image, int w, int h, int x, int y) {
        super(image, w, h);
        health = 200;
        random = new Random();
        game = null;
        isDead = false;
        startX = x;
        startY = y;
    }

    private void bounce() {

        // render recomputes the base position each frame, so offset holds the accumulated bob.
        // Direction 1 grows offset by 3 and moves the sprite up, and −1 moves it down. The
        // direction turns when the displaced sprite passes the top or bottom edge.
        if (this.getY() + this.getHeight() - offset > Assets.screenHeight) {
            mDirection = 1;
        }
        else if (this.getY() - offset < 0) {
            mDirection = -1;
        }
        offset += speed * mDirection;
        this.setPosition(this.getX(), (this.getY() - offset));
    }

    private void fireShot() {
        Bullet shot = null;
        // Slow mode uses a frame one third of the image width. Burst mode uses the whole image as
        // one frame and launches it one image width left of the shooter.
        if (shotType == 20) {
            shot = new Bullet(shotImg, shotImg.getWidth() / 3, shotImg.getHeight());
            shot.launch(this.getX() - 15, this.getY(), 0);
        }
        else if (shotType == 2) {
            shot = new Bullet(shotImg, shotImg.getWidth(), shotImg.getHeight());
            shot.launch(this.getX() - shotImg.getWidth(), this.getY(), 0);
        }
        // Team 0 makes EntityManager test the bullet against the player. It also pins the bullet's
        // y to this shooter's y plus the bullet's height minus the lift of 10.
        shot.setTeam(0);
        shot.setOwner(this);
        shot.setLift(10);
        EntityManager.getInstance().addProjectile(shot);
    }

    public final void render(Graphics g) {
        this.setPosition(startX - GameScreen.scrollX, startY - GameScreen.scrollY);
        if (this.getX() + this.getWidth() > 0 && this.getX() < Assets.screenWidth && !isDead) {

            shotTimer += 1;
            if (shotTimer > shotType) {
                shotTimer = 0;
                fireShot();
            }
            shotTypeTimer += 1;
            if (shotTypeTimer > shotTypeDuration) {
                // Burst mode lasts 10–20 frames and slow mode 100–140 frames, each drawn fresh at
                // every switch.
                if (shotType == 2) {
                    shotType = 20;
                    shotTypeDuration = randomInRange(100, 140);
                }
                else {
                    shotType = 2;
                    shotTypeDuration = randomInRange(10, 20);
                }
                shotTypeTimer = 0;
            }
            bounce();
            drawHealthBar(g);
            this.nextFrame();
            super.render(g);

            wasOnScreen = true;
        }
        else {
            // Clears every bullet in EntityManager, not only this shooter's, and only on the frame
            // it goes from on screen to off.
            if (wasOnScreen) {
                wasOnScreen = false;
                EntityManager.getInstance().clearProjectiles();
            }
        }
    }

    public final void setHealth(int value) {
        health = value;
    }

    public final void setDead(boolean value) {
        isDead = value;
    }

    private void drawHealthBar(Graphics g) {
        g.setColor(255, 255, 255);
        
        g.setClip(this.getX() + 10, this.getY() - 10, 25, 5);
        g.fillRect(this.getX() + 10, this.getY() - 10, 25, 5);
        g.setColor(0, 255, 0);
        // The green width is health/8, so 200 fills all 25 px and 100 gives 12 px.
        g.fillRect(this.getX() + 10, this.getY() - 10, health / 8, 5);
    }

    private int randomInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException();
        }
        // The range includes max. For (10, 20), the range is 11 and the remainder lies in −10..10.
        // Taking the absolute value gives 0..10, so the results fall in 10..20.
        int range = max - min + 1;
        return Math.abs(random.nextInt() % range) + min;
    }

    public final void setGame(GameScreen value) {
        game = value;
    }

    public final void damage(int val) {
        if (health > 0) {
            health -= val;
            // setGame must have been called first, or reaching zero fails on game.
            if (health <= 0) {
                health = 0;
                isDead = true;
                GameScreen.showEffect(true, this.getX(), this.getY());
                game.shaking = true;
            }
        }
    }
 

}
