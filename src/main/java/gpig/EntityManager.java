/*
 * Keeps one shared list of in-flight bullets plus the current targets, player and game screen.
 * Each frame, drawAll first runs the particle burst, then moves, draws and resolves every bullet.
 * Player bullets (team 1) damage monsters or the boss, other bullets damage the player, and a
 * bullet that hits or leaves the screen is removed. createParticles must run before drawAll or
 * reset. setTargets, setPlayer and setGame must also be called first, because the particle step
 * casts the player to Turret and player bullets scan the target list.
 */
package gpig;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EntityManager {

    // Singleton
    private static final EntityManager instance = new EntityManager();
    /**
     * Bullets from every side share this list, and drawAll both draws and removes from it while
     * iterating.
     */
    private Vector mProjectiles = new Vector();
    private Vector mTargets;
    private GameSprite player = null;
    private GameScreen game;
    
    /**
     * createParticles splits this sheet into four equal-width frames for each particle sprite.
     */
    Image particleImg = Assets.getImage(16);
    
    Vector particleSprites = null;
    
    /**
     * The hold timer is bumped once per particle sprite, so eight times per frame. With a duration
     * of 50, all eight sprites stay parked for six frames. On the seventh frame, sprites 0 and 1
     * (timer 49 and 50) still hold while the rest start to move.
     */
    private int particleHoldDuration = 50;
    private int particleHoldTimer = 0;
    
    /**
     * This is the per-frame travel. A straight step moves along one axis. A diagonal step moves 9
     * px on both axes, about 12.7 px in total.
     */
    private int particleStraightStep = 11;
    private int particleDiagonalStep = 9;
    
    private EntityManager() {
    }

    public static EntityManager getInstance() {
        return instance;
    }

    public final void addProjectile(Bullet p) {
        mProjectiles.addElement(p);
    }

    public final void setTargets(Vector t) {
        mTargets = t;
    }

    public final void setPlayer(GameSprite p) {
        player = p;
    }

    public final void setGame(GameScreen value) {
        this.game = value;
    }
    
    
    public final void createParticles() {
        // Replaces any earlier list. Index order fixes each sprite's direction in updateParticles:
        // index 0 goes up, and the rest follow clockwise through up-right, right and so on to
        // up-left.
        particleSprites = new Vector();
        for(int i = 0; i < 8; i++)
        {
            GameSprite sprite = new GameSprite(particleImg, particleImg.getWidth()/4, particleImg.getHeight());
            particleSprites.addElement(sprite);
        }
    }
    
    /**
     * Set by activate and cleared by updateParticles once every particle has left the screen.
     */
    private boolean particlesActive = false;
    
    public final void activate() {
    	particlesActive = true;
    }
    
    private void updateParticles(Graphics g) {
    	// The burst only runs when the Turret has at least one milestone, activate has been
    	// called, and its ammo is exactly 4.
    	Turret t = ((Turret) player);
        if (t.milestoneCount >= 1) {
            if(particlesActive)
            {
            	if(t.ammo == 4){
            		// The game stays paused while sprite 0 is held and resumes on the first frame
            		// that sprite 0 moves.
            		game.setPaused(true);
            		// x, y is the player's centre. Straight sprites start 40 px from it, and
            		// diagonal ones start 28 px away on each axis.
            		int x = player.getX() + player.getWidth() / 2;
                int y = player.getY() + player.getHeight() / 2;
                GameSprite ps = (GameSprite) particleSprites.elementAt(0);
                if(++particleHoldTimer <= particleHoldDuration) ps.setPosition(x ,y - 40);
                else {
                    game.setPaused(false);
                    ps.setPosition(ps.getX(), ps.getY() - particleStraightStep);
                }
                ps.nextFrame();
                ps.render(g);
                
                ps = (GameSprite) particleSprites.elementAt(1);
                if(++particleHoldTimer <= particleHoldDuration) ps.setPosition(x + 28, y - 28);
                else ps.setPosition(ps.getX() + particleDiagonalStep, ps.getY() - particleDiagonalStep);
                ps.nextFrame();
                ps.render(g);
                
                ps = (GameSprite) particleSprites.elementAt(2);
                if(++particleHoldTimer <= particleHoldDuration) ps.setPosition(x + 40, y);
                else ps.setPosition(ps.getX() + particleStraightStep, ps.getY());
                ps.nextFrame();
                ps.render(g);
                
                ps = (GameSprite) particleSprites.elementAt(3);
                if(++particleHoldTimer <= particleHoldDuration) ps.setPosition(x + 28, y + 28);
                else ps.setPosition(ps.getX() + particleDiagonalStep, ps.getY() + particleDiagonalStep);
                ps.nextFrame();
                ps.render(g);
                
                ps = (GameSprite) particleSprites.elementAt(4);
                if(++particleHoldTimer <= particleHoldDuration) ps.setPosition(x, y + 40);
                else ps.setPosition(ps.getX(), ps.getY() + particleStraightStep);
                ps.nextFrame();
                ps.render(g);
                
                ps = (GameSprite) particleSprites.elementAt(5);
                if(++particleHoldTimer <= particleHoldDuration) ps.setPosition(x - 28, y + 28);
                else ps.setPosition(ps.getX() - particleDiagonalStep, ps.getY() + particleDiagonalStep);
                ps.nextFrame();
                ps.render(g);
                
                ps = (GameSprite) particleSprites.elementAt(6);
                if(++particleHoldTimer <= particleHoldDuration) ps.setPosition(x - 40, y);
                else ps.setPosition(ps.getX() - particleStraightStep, ps.getY());
                ps.nextFrame();
                ps.render(g);
                
                ps = (GameSprite) particleSprites.elementAt(7);
                if(++particleHoldTimer <= particleHoldDuration) ps.setPosition(x - 28, y - 28);
                else ps.setPosition(ps.getX() - particleDiagonalStep, ps.getY() - particleDiagonalStep);
                ps.nextFrame();
                ps.render(g);
                
                boolean particleOnScreen = false;
                
                for(int j = 0; j < particleSprites.size(); j++) {
                    GameSprite g2 = (GameSprite) particleSprites.elementAt(j);
                    // A particle that is wholly past any edge is skipped for hits and does not
                    // keep the burst alive.
                    if(g2.getX() + g2.getWidth() < 0 || g2.getX() > Assets.screenWidth || 
                            g2.getY() + g2.getHeight() < 0 || g2.getY() > Assets.screenHeight) 
                        continue;
                    else {
                        particleOnScreen = true;
                    }
                    
                    // Off-screen enemies are skipped. Each particle hits at most one enemy per
                    // frame and hits it twice.
                    for(int i = 0; i < mTargets.size(); i++)
                    {
                        Monster enemy = (Monster) mTargets.elementAt(i);
                        if(enemy.getY() + enemy.getHeight() < 0 || enemy.getY() > Assets.screenHeight || 
                                enemy.getX() + enemy.getWidth() <= 0 || enemy.getX() >= Assets.screenWidth)
                            continue;
                        // Particles are plain GameSprites, so this uses the offset and padded box
                        // test, which reports 7 on a hit.
                        if(g2.collide(enemy) > 0)
                        {
                            enemy.hit();
                            enemy.hit();
                            break;
                        }
                    }
                    
                    // Also hit the shooter if we're in boss mode.
                    if(GameScreen.state == 2) {
                        // Particles are never removed on a hit, so one that overlaps the boss
                        // deals 10 damage on every such frame.
                        int shooterHit = g2.collide(game.getBoss());
                        if(shooterHit > 0) {
                            game.getBoss().damage(10);
                        }
                    }
                }
                
                // Once no particle is on screen, the burst ends and the hold timer restarts for
                // the next activation. The Turret's ammo is set to 0, so the ammo == 4 check keeps
                // the burst from running again until ammo returns to 4.
                if(!particleOnScreen) {
                	particlesActive = false;
                	particleHoldTimer = 0;
                	t.ammo = 0;
                }
            	}
            }
        }
    }

    public final void drawAll(Graphics g) {
    	updateParticles(g);
        
        bullets:
        for (int i = 0; i < mProjectiles.size(); i++) {
            Bullet p =  (Bullet) mProjectiles.elementAt(i);
            
            if (p.getTeam() != 1) {
                // Bullets not fired by the player follow their owner's height.
                p.setY(p.getOwnerY() + p.getHeight() - p.getLift());
            }
            // Clips to the bullet's rectangle so only its current frame is drawn.
            g.setClip(p.getX(), p.getY(), p.getWidth(), p.getHeight());
            p.render(g);
            p.nextFrame();
            
            // Direction 0 travels left 10 px per frame, or 17 px while the game reports right
            // held. Outside state 2, its transform is also reset to none on each frame.
            if (p.getDirection() == 0) {
                if (GameScreen.state != 2) {
                    p.setTransform(Sprite.TRANS_NONE);
                }
                p.setX(game.isRightHeld() ? p.getX() - 10 - 7 : p.getX() - 10);
                
            }
            if (p.getDirection() == 1) {
                p.setX(p.getX() + 10);
            }

            // Removal uses i-- so the bullet shifted into slot i is not skipped on the next pass.
            if (p.getX() + p.getWidth() < 0 || p.getX() > Assets.screenWidth) {
                mProjectiles.removeElementAt(i--);
                continue;
            }

            if (p.getTeam() == 1) {
                
                // Monsters are checked in list order. The first overlap removes the bullet and
                // jumps to the next bullet, so one bullet hits at most one monster.
                for (int j = 0; j < mTargets.size(); j++) {
                    Monster enemy = (Monster) mTargets.elementAt(j);
                    if (p.collide(enemy) > 0) {
                        // A monster is hit twice per bullet.
                        mProjectiles.removeElementAt(i--);
                         enemy.hit();
                         enemy.hit();
                        continue bullets;
                    }
                }

                // A bullet that hit no monster hits the boss if we're in boss mode.
                if (GameScreen.state == 2) {
                    Shooter enemy = game.getBoss();
                    if (p.collide(enemy) > 0) {
                        mProjectiles.removeElementAt(i--);
                        enemy.damage(10);
                    }
                }
            } else if (player != null && p.collide(player) > 0) {
                mProjectiles.removeElementAt(i--);
                ((Turret) player).takeDamage(20);
            }
        }
    }

    public final void clearProjectiles() {
        // Particles and references are left untouched. Shooter calls this once when it goes off
        // screen.
        mProjectiles.removeAllElements();
    }

    public final void reset() {
        // Needs createParticles to have run, since it empties the particle list. After reset,
        // setTargets and setPlayer must be called again before drawAll.
        mProjectiles.removeAllElements();
        particleSprites.removeAllElements();
        particleHoldTimer = 0;
        mTargets = null;
        player = null;
    }

}
