/*
 * A Sprite subclass that adds an offset and padded hit box, clipped rendering, single-axis
 * position setters and a short visibility blink. Bullet and Shooter build on it.
 */
package gpig;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameSprite extends Sprite {
    
    /**
     * The offsets shift this sprite's hit box, and the pads grow its width and height. They apply
     * only to this sprite, not to the sprite it is tested against.
     */
    int hitOffsetX;
    int hitOffsetY;
    int hitPadW;
    int hitPadH;
    private boolean isFlashing = false;
    private int flashFrames = 5;
    private int flashCounter = 0;
    
    public GameSprite(Image image, int w, int h) throws IllegalArgumentException {
        super(image, w, h);
        // The reference pixel sits at the frame centre, so transforms pivot around the middle of
        // the frame.
        this.defineReferencePixel(this.getWidth() / 2, this.getHeight() / 2);
    }
    
    public final void setHitOffsetX(int val) {
        hitOffsetX = val;
    }
    
    public void render(Graphics g) {
        g.setClip(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        super.paint(g);
    }
    
    public final void setHitOffsetY(int val) {
        hitOffsetY = val;
    }
    
    public final void setHitPadW(int val) {
        hitPadW = val;
    }
    
    public final void setHitPadH(int val) {
        hitPadH = val;
    }
    
    public int collide(GameSprite other) {
        return collideRect(other.getX(), other.getY(), other.getWidth(), other.getHeight());
    }
    
    /**
     * Returns 7 on overlap and 0 otherwise, and callers only test for > 0. For example, a sprite
     * at (10,10) with a 20×20 frame, offsets of 2 and pads of −4 gets a box from (12,12) to
     * (28,28).
     */
    public final int collideRect(int left, int top, int width, int height) {
        int thisLeft = this.getX() + hitOffsetX;
        int thisTop = this.getY() + hitOffsetY;
        int thisRight = thisLeft + this.getWidth() + hitPadW;
        int thisBottom = thisTop + this.getHeight() + hitPadH;
        
        boolean collision = rectsOverlap(left, top,
            width + left, height + top, thisLeft,
            thisTop, thisRight, thisBottom);
        
        return collision ? 7 : 0;
    }
    
    private static boolean rectsOverlap(int rect1Left, int rect1Top,
                                        int rect1Right, int rect1Bottom, int rect2Left, int rect2Top,
                                        int rect2Right, int rect2Bottom) {
        // The comparisons are strict, so boxes that merely share an edge do not collide.
        if (rect2Left < rect1Right && rect2Top < rect1Bottom && rect2Right > rect1Left
            && rect2Bottom > rect1Top) {
            return true;
        }
        return false;
    }
    
    public final void setX(int x) {
        this.setPosition(x, this.getY());
    }
    
    public final void setY(int y) {
        this.setPosition(this.getX(), y);
    }
    
    public void setTransform(int transform) {
        super.setTransform(transform);
    }
    
    public final void setFlashing(boolean b) {
        isFlashing = b;
    }
    
    /**
     * Call once per frame after setFlashing(true). The first five calls toggle visibility, and the
     * sixth stops the flash and leaves the sprite visible.
     */
    public final void updateFlash() {
        if (isFlashing) {
            flashCounter += 1;
            if (flashCounter > flashFrames) {
                isFlashing = false;
                flashCounter = 0;
                this.setVisible(true);
            } else {
                this.setVisible(!this.isVisible());
            }
        }
    }
    
}
