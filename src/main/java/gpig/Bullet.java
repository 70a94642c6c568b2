/*
 * A projectile sprite that carries a direction, a team, an owner and a lift. EntityManager moves
 * it each frame and tests it against targets using the overlap rule defined here.
 */
package gpig;

import javax.microedition.lcdui.Image;

public final class Bullet extends GameSprite {
    
    private int dir;
    private GameSprite owner = null;
    private int team = 0;
    private int lift = 0;
    
    public Bullet(Image image, int w, int h) {
        super(image, w, h);
    }
    
    public final void setLift(int value) {
        this.lift = value;
    }
    
    public final int getLift() {
        return lift;
    }
    
    public final void setTeam(int team) {
        this.team = team;
    }
    
    public final int getTeam() {
        return team;
    }
    
    public final void launch(int x, int y, int direction) {
        this.dir = direction;
        // Raises the sprite by its own height, so the bullet's bottom edge sits at the given y.
        this.setPosition(x, y - this.getHeight());
    }
    
    public final void setOwner(GameSprite o) {
        this.owner = o;
    }
    
    public final int getOwnerY() {
        // With no owner, the reference height falls back to 0.
        if (owner == null) {
            return 0;
        }
        return owner.getY();
    }
    
    public final int getDirection() {
        return dir;
    }
    
    public final int collide(GameSprite other) { // 1 if the bullet overlaps the other sprite
        // The horizontal spans must overlap strictly. Vertically, a hit counts only if the
        // bullet's top or bottom edge lies strictly inside the other sprite's span. The GameSprite
        // hit-box offsets and pads are not used here.
        if ((this.getX() + this.getWidth() > other.getX() && this.getX() < other.getX() + other.getWidth())
            && (this.getY() > other.getY() && this.getY() < other.getY() + other.getHeight()
            || ((this.getY() + this.getHeight()) > other.getY() && (this.getY() + this.getHeight()) < other.getY() + other.getHeight()))) {
        	return 1;
        }
        return 0;
    }
    
}
