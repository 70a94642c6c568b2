/*
 * Models the player's turret sprite. update runs once per game tick and render once per paint, and
 * both act on the turret's state, ammo, score and flags. A tick plays the idle animation, fires a
 * bullet or a short-range flash when charging reaches frame 4, collects pickups, awards milestones
 * and recharges ammo. Rendering draws the sprite, the milestone effect with its rising image, and
 * the flash, which also damages whatever it touches. setGame and setMonsters must be called before
 * use, because milestones, negative health and the flash reach through them.
 */
package gpig;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Turret extends GameSprite
{
	int direction = 1;//0 faces left, 1 faces right; by default it will be facing right
	
	int state; // 0 idle, 1 charging, 2 hit
	
    private GameScreen game;	
    private int attackFrameLimit = 1;	
	private int attackFrame = 0;
		
	private Vector monsters = null;
	private int health = 100;
	
	private boolean flashing;
	
	private Vector pickups = null;
	private int idleInterval = 3;
	private int idleCounter = 0;
	
	int ammo = 0;
	/**
	 * Ticks per ammo point. Each milestone takes 60 off, giving 140, 80, 20 and then -40 after the
	 * fourth.
	 */
	int ammoRechargeTime = 200;
	int ammoTimer = 0;
		
	
	Image fireImage = Assets.getImage(16);
	
	private int chargeDuration = 0;
	private int chargeTimer = 0;
	boolean charging;
	
	int score;
	
	Image flashImage = Assets.getImage(25);
	
	private int flashDuration = 0;
	private int flashTimer = 0;
	
	Image effectImage = Assets.getImage(17);
	GameSprite effectSprite = new GameSprite(effectImage, effectImage.getWidth() / 4, effectImage.getHeight());
	private boolean effectActive = false;
	private int effectDuration = 20;
	private int effectTimer = 0;
	private int floatPauseLimit = 10;
	private int floatPauseTimer = 0;
	private boolean floating; 
	private boolean floatPausing; 
	private Image floatImage = Assets.getImage(19); 
	private int floatHeight = floatImage.getHeight();
	private int floatWidth = floatImage.getWidth();
	int floatOffset = 0; 
	private boolean milestoneReached = false; 
	int milestoneCount = 0;
	/**
	 * Score at which the next milestone fires. checkMilestone adds 10 times the new count plus
	 * one, so milestones come at scores 10, 30, 60 and 100.
	 */
	int nextMilestone = 10;
	int orbCount = 0;
	
	public Turret(Image image, int width, int height) throws IllegalArgumentException
	{
		super(image, width, height);
		
        state = 0;
	}
	
	public final void setState(int state) 
    {
        this.state = state;
    }
	   
    public final void setGame(GameScreen g) 
    {
		game = g;
	}

    public final void update()
    {
        updateIdle();
        updateCharge();
        updateAttackAnimation();
        collectPickups();
        checkMilestone();
        
        // Recharge starts only after the first milestone and stops at 4 ammo. Because of the
        // post-increment, ammo rises on the tick after ammoTimer reaches the limit: with 140 that
        // is every 141 ticks, and at -40 each tick adds one.
        if (ammo < 4)
        {
        	if (milestoneCount > 0) 
        	{
        		if (ammoTimer++ >= ammoRechargeTime) 
        		{
        			ammo++;
        			ammoTimer = 0;
        		}
        	}
        }
    }

    /**
     * Frame 5 is held while attackFrame counts past attackFrameLimit, so with the limit at 1 a hit
     * shows for two ticks before the state returns to idle.
     */
    private void updateAttackAnimation() 
    {
		if (state == 2) 
		{
			attackFrame++;
			if (attackFrame > attackFrameLimit) 
			{
				attackFrame = 0;
				state = 0;
			}
			setFrame( 5 );
		}
	} 

    public final void setMonsters(Vector vector)
    {
    	monsters = vector;
    }

	public final int getHealth() 
	{        
        return health;
    }

	/**
	 * Health is capped at 100. Only a negative result, not 0, ends play by setting GameScreen
	 * state 4 and locking input, and that path needs setGame to have run.
	 */
	public final void setHealth(int hp) 
	{	
		health = hp;
		if(health > 100)
			health = 100;
		if(health < 0)
		{
			game.previousState = GameScreen.state;
			GameScreen.state = 4;
            game.dialogShowing = true;
			game.inputLocked = true;
		}
	}
	
	private void startFlash() 
	{	
		flashing = true;
	}
	
    public final void setPickups(Vector pickups) 
    {
		this.pickups = pickups;
	}

    /**
     * Skips pickups off screen or on an edge. At most one hit is handled per tick, and the break
     * keeps the index valid after the removal. A state 2 pickup heals 15; any other scores 2 and
     * raises the orb count, up to 6.
     */
    private void collectPickups() 
    {
    	if (pickups == null) return;

		for (int i = 0; i < pickups.size(); i++) {
			Monster pickup = (Monster) pickups.elementAt(i);
			
			if (pickup.getX() <= 0 || pickup.getX() >= Assets.screenWidth ||
				pickup.getY() <= 0 || pickup.getY() >= Assets.screenHeight) continue;
			
			if (collide(pickup) > 0) 
			{
				pickups.removeElementAt(i);
				GameScreen.showEffect(true, pickup.getX(), pickup.getY());
				if (pickup.getState() == 2) {
					setHealth(getHealth() + 15);
				} else {
					setScore(getScore() + 2);
					
					if (orbCount < 6) orbCount++;
				}
				
				break;
			}
		}
	}
    

	/**
	 * The counter is checked before it is incremented, so the first idle frame change comes on the
	 * fourth tick and later ones come every third tick.
	 */
	private void updateIdle() 
	{        
        if (state != 0) return;
        
        if (idleCounter >= idleInterval) 
        {
            cycleFrame(0, 2);
            idleCounter = 0;
        }
        idleCounter++;
    }

	/**
	 * Wraps to startFrame only when the frame passes endFrame. A frame below startFrame is not
	 * lifted, so it climbs by one per call until it enters the range.
	 */
	private void cycleFrame(int startFrame, int endFrame) {
		nextFrame();
		if (getFrame() > endFrame)
			setFrame(startFrame);
	}

    /**
     * charging is set on every state 1 tick and, because chargeDuration is 0, cleared on the first
     * tick after state leaves 1. In state 1 the turret fires when the frame reaches 4, a bullet if
     * ammo remains or else the flash, and then returns to idle.
     */
    private void updateCharge() 
    {        
		if (charging) {
			chargeTimer++;
			if (chargeTimer >= chargeDuration) {
				charging = false;
				chargeTimer = 0;
			}
		}
        
        if (state != 1) return;
        charging = true;
        chargeTimer = 0;
        
        cycleFrame(3, 4);
        
        if (getFrame() == 4)
        {
	        if (ammo > 0) 
	        {
	        	shootBullet();
	        }
	        else
	        	startFlash();
	        
	        state = 0;
        }
    }

	/**
	 * The bullet starts at mid-height on the side the turret faces. It belongs to team 1, has this
	 * turret as owner, is handed to EntityManager, and costs one ammo.
	 */
	private void shootBullet() 
	{
		Bullet b = new Bullet(fireImage, fireImage.getWidth() / 4, fireImage.getHeight());
		if (direction == 0)
		{
			b.launch(getX(), getY() + getHeight() / 2, 0);
		}
		if (direction == 1)
		{
			b.launch(getX() + getWidth(), getY() + getHeight() / 2, 1);
		}
		b.setTeam(1);
		b.setOwner(this);
		EntityManager.getInstance().addProjectile(b);
		
		if (ammo > 0)
		{
			ammo--;
		}
	}

	/**
	 * Clearing milestoneReached lets checkMilestone award again once the score reaches the next
	 * threshold.
	 */
	public final void setScore(int i) {
		score = i;
		milestoneReached = false;
	}
	
	public final int getScore() {
		return score;
	}
	
	public final void setDirection(int dir)
	{
		direction = dir;
	}
	public final void render(Graphics g) 
    {
        super.render(g);
        
        paintEffect(g);
        paintFlash(g);
    }

	
	/**
	 * Hit tests run during painting, so damage follows the paint rate, for example 5 to the boss
	 * per frame. setMonsters must have run first. The flash lasts flashDuration + 1 frames.
	 */
	private void paintFlash(Graphics g) 
	{                  
        if(flashing)
        {
        	// flashSourceX is the left edge of the drawn flash, and it is reused as the hit box so
        	// that damage matches what is shown.
        	int flashSourceX = 0;
            if(direction == 0)
            {
        		g.setClip(getX() - flashImage.getWidth(), getY() + 6, flashImage.getWidth(), flashImage.getHeight());
            	g.drawRegion(flashImage, 0, 0, flashImage.getWidth(), flashImage.getHeight(), Sprite.TRANS_MIRROR, getX() - flashImage.getWidth(), getY() + 6, Graphics.LEFT | Graphics.TOP);
            	
            	flashSourceX = getX() - flashImage.getWidth();
            }
			else if(direction == 1)
            {
				g.setClip(getX() + getWidth(), getY() + 6, flashImage.getWidth(), flashImage.getHeight());
				g.drawImage(flashImage, getX() + getWidth(), getY() + 6, Graphics.LEFT | Graphics.TOP);
                
            	flashSourceX = getX() + getWidth();
            }
		
			// Monsters off screen or on its edge are skipped, with the same bounds collectPickups
			// uses.
			for (int i = 0; i < monsters.size(); i++) 
			{
				Monster monster = (Monster) monsters.elementAt(i);
				if (monster.getX() <= 0 || monster.getX() >= Assets.screenWidth ||
					monster.getY() <= 0 || monster.getY() >= Assets.screenHeight) continue;
				
				if (monster.collideRect(flashSourceX, getY() + 6, flashImage.getWidth(), flashImage.getHeight()) > 0)
				{
					monster.setFlashing(true);
					monster.hit();
				}
			}
			
			if (game.getBoss().collideRect(flashSourceX, getY() + 6, flashImage.getWidth(), flashImage.getHeight()) > 0) 
			{
				game.getBoss().damage(5);
			}
			
            flashTimer++;
			if(flashTimer > flashDuration)
			{
				flashTimer = 0;
				flashing = false;
			}
        }
	}
	
	public final boolean isEffectActive() {
		return effectActive;
	}
	
	private void paintEffect(Graphics g) 
	{		
		if(effectActive)
		{
			// The effect lasts effectDuration paints, 20 by default, and it is counted only while
			// it is drawn.
			effectTimer++;
			if(effectTimer >= effectDuration)
			{
				effectTimer = 0;
				effectActive = false;
			}
			
			// Centres the effect horizontally on the turret, shifted 5 pixels right, and
			// vertically on the turret's top edge.
			effectSprite.setPosition(getX() - (effectSprite.getWidth() / 2) + (getWidth() / 2) + 5,
					getY() - (effectSprite.getHeight() / 2));
			
			effectSprite.nextFrame();
			effectSprite.render(g);
		}
		if (floating)
		{
			// pause the rising image every 10 pixels
			if (floatOffset % 10 == 0 && floatPausing == false)
			{
				floatPausing = true;
			}
			
			if (floatPausing) 
			{
				if (++floatPauseTimer > floatPauseLimit) 
				{
					floatPausing = false;
					floatPauseTimer = 0;
					floatOffset++;
				}
			}
			else 
			{
				floatOffset++;
			}
			
			// The clip is a 10-pixel window just above the turret. Drawing the image higher by
			// floatOffset slides it up through the window until the offset reaches the image's
			// height.
			g.setClip(getX(), getY() - 10, floatWidth, 10);
			g.drawImage(floatImage, getX(), getY() - 10 - floatOffset, Graphics.LEFT | Graphics.TOP);

			if (floatOffset >= floatHeight)
			{ 
				floating = false;
				floatOffset = 0;
			}
		}
	}
		
	/**
	 * Awards at most four milestones. Each one refills health to 100 and ammo to 4, speeds up the
	 * game and shortens the recharge time. The flag stops repeat awards at the same score until
	 * setScore clears it.
	 */
	private void checkMilestone() { 
		if (score % nextMilestone == 0 && score != 0) { 
			if (!milestoneReached && milestoneCount < 4) {  
				effectActive = true;  
				milestoneReached = true;
				floating = true; 
				milestoneCount++; 
				game.increaseSpeed(); 
				ammoRechargeTime -= 60;  
				health = 100;  
				ammo = 4; 
				nextMilestone += (10 * (milestoneCount + 1)); 
			} 
		} 
	}
	
	/**
	 * Damage goes through setHealth, so it can end play, and then state 2 shows the hit frame.
	 */
	public final void takeDamage(int dmg)
	{
		setHealth(getHealth() - dmg);
		
		state = 2;
	}
}
