/*
 * Draws and drives the in-game pause overlay, and stores one block of save data. pauseGame and
 * pauseIfRunning copy GameScreen.state into GameScreen.previousState before overwriting it with 5,
 * and resumeGame and closeMenu copy it back. Each opening call must therefore be matched by its
 * closing one before another opening call, or the saved state is lost. moveSelection and
 * runSelected share the static selection index, which paint also reads to place the selector.
 * loadRecord and saveRecord keep one record in the record store named moncter1, which they open
 * and close on each call.
 */
package gpig;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PauseMenu {

	private GameScreen game = null;
	private boolean paused = false;
	Random random = new Random();
	boolean menuOpen;
	/**
	 * Static, so the highlighted entry is shared by every PauseMenu instance; moveSelection keeps
	 * it within 0 to 3.
	 */
	static int selection;
	/**
	 * Field initialisers and the constructor read images from Assets when the menu is built, so
	 * those slots must already be loaded.
	 */
	Image cursorImage = Assets.getImage(31);
	Image menuImage;
	int menuWidth;
	int menuHeight;
	Image selectorImage;
	
	static RecordStore recordStore = null;
	
	public PauseMenu(GameScreen game) 
	{	
		menuImage = Assets.getImage(32);
		
		this.menuWidth = menuImage.getWidth();
		this.menuHeight = menuImage.getHeight();
		
		selectorImage = Assets.getImage(1);
		
		this.game = game;
	}
	
	/**
	 * Clears the game's thread reference, then switches to the existing menu screen with reuse
	 * true, so ShiHunMidlet's menuScreen must already be set.
	 */
	public final void returnToMenu() 
	{ 
		game.gameThread = null;
		System.gc(); 
		ShiHunMidlet.getInstance().switchScreen(1, true);
	}
	
	private void retryLevel() 
	{ 
		game.restart(game.level, true);
	}
	
	private void exit()
	{ 
		game.exitGame();
	}
	
	public final void pauseGame() {					
		GameScreen.previousState = GameScreen.state;
		GameScreen.state = 5;
		game.inputLocked = true;
		paused = true;
	}
	
	public final void resumeGame()
	{
		GameScreen.state = GameScreen.previousState;
		game.inputLocked = false;
		paused = false;
	}	
	
	/**
	 * Unlike pauseGame, this leaves input unlocked and opens the menu. It does nothing while
	 * already paused, or while state is -1, the value switchScreen sets when it shows the game
	 * screen.
	 */
	public final void pauseIfRunning() {
		if (paused || GameScreen.state == -1)
			return;
		
		menuOpen = true;
		GameScreen.previousState = GameScreen.state;
		GameScreen.state = 5;
	}
	
	public final void closeMenu() 
	{
		menuOpen = false;
		GameScreen.state = GameScreen.previousState;
		selection = 0;
	}
	
	/**
	 * Selections 0 to 3 run return to menu, close, retry and exit. closeMenu runs after the switch
	 * whatever was chosen, so the selection resets to 0 and the saved state is put back even after
	 * a retry.
	 */
	public final void runSelected() 
	{
		switch (selection) {
		case 0:
			returnToMenu();
			break;
		case 1:
			closeMenu();
			break;
		case 2:
			retryLevel();
			break;
		case 3:
			exit();
			break;
		}
		closeMenu();
	}
	
    /**
     * Wraps around four entries. From 0, a step of -1 gives -1, which becomes 3. From 3, a step of
     * +1 gives 4, which % 4 turns into 0.
     */
    public static void moveSelection(int i) {
    	selection += i;
    	if (selection < 0) selection = 3;
    	selection = selection % 4;
    }
    
    public final void paint(Graphics graphics) 
    {
    	// The cursor image is used as four stacked rows. Each corner is clipped to a strip a
    	// quarter of the image's height, and the image is shifted so that one row shows through.
    	// With a 40-pixel image on a 128 screen, the clip spans y 118 to 128 and the right image
    	// is drawn at 108, exposing its second row. When paused it is drawn at 98, exposing the
    	// third, and the left corner shows the first.
    	if (!menuOpen) 
    	{			
			if (!paused) 
			{
				graphics.setClip(Assets.screenWidth
						- cursorImage.getWidth(), Assets.screenHeight
						- (cursorImage.getHeight() / 4), cursorImage
						.getWidth(), cursorImage.getHeight() / 4);
				graphics.drawImage(cursorImage, Assets.screenWidth
						- cursorImage.getWidth(), Assets.screenHeight
						- ((2 * cursorImage.getHeight()) / 4),
						Graphics.LEFT | Graphics.TOP);

				graphics.setClip(0, Assets.screenHeight - cursorImage.getHeight() / 4,
						cursorImage.getWidth(), cursorImage.getHeight() / 4);
				graphics.drawImage(cursorImage, 0, Assets.screenHeight
						- cursorImage.getHeight() / 4, Graphics.LEFT | Graphics.TOP);
			}
			else 
			{
				graphics.setClip(Assets.screenWidth
						- cursorImage.getWidth(), Assets.screenHeight
						- (cursorImage.getHeight() / 4), cursorImage
						.getWidth(), cursorImage.getHeight() / 4);
				graphics.drawImage(cursorImage, Assets.screenWidth
						- cursorImage.getWidth(), Assets.screenHeight
						- ((3 * cursorImage.getHeight()) / 4),
						Graphics.LEFT | Graphics.TOP);
			}
		}
                         	           
		// The menu image is split into fifths. The top four are drawn centred as the entries, and
		// the selector moves down one fifth per selection. The bottom fifth is cut into two strips
		// a third as wide and drawn in the lower corners, 5 pixels in from each edge.
		if (menuOpen) 
		{
			graphics.setClip((Assets.screenWidth - menuWidth) / 2,
					(Assets.screenHeight - menuHeight) / 2,
					menuImage.getWidth(), menuImage.getHeight()
							- (menuImage.getHeight() / 5));
			graphics.drawImage(menuImage, (Assets.screenWidth - menuWidth) / 2,
					(Assets.screenHeight - menuHeight) / 2, Graphics.LEFT
							| Graphics.TOP);
			graphics.setClip((Assets.screenWidth - menuWidth) / 2, (Assets.screenHeight - menuHeight) / 2
					+ selection * menuImage.getHeight() / 5, selectorImage.getWidth(), selectorImage.getHeight());
			graphics.drawImage(selectorImage, (Assets.screenWidth - menuWidth) / 2, (Assets.screenHeight - menuHeight) / 2
					+ selection * menuImage.getHeight() / 5, Graphics.LEFT
					| Graphics.TOP);
			graphics.setClip(0, Assets.screenHeight -
					(menuImage.getHeight() / 5) + 5, menuImage.getWidth() / 3, menuImage.getHeight() / 5);
			graphics.drawImage(menuImage, -5, Assets.screenHeight
					- menuImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			graphics.setClip(Assets.screenWidth - (menuImage.getWidth()/ 3),
					Assets.screenHeight -
					(menuImage.getHeight() / 5) + 5, menuImage.getWidth() / 3, menuImage.getHeight() / 5);
			graphics.drawImage(menuImage, Assets.screenWidth - menuImage.getWidth() + 5, Assets.screenHeight
					- menuImage.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
    }

	/**
	 * Both bounds are inclusive. For 2 and 5 the range becomes 4, so nextInt() % 4 lies in -3 to
	 * 3, its absolute value in 0 to 3, and the result in 2 to 5. Equal bounds, or a lower bound
	 * above the upper, throw.
	 */
	public final int randomInRange(int lowerBound, int upperBound) {
		upperBound++;
		if (lowerBound >= upperBound - 1)
			throw new IllegalArgumentException();
		return Math.abs(random.nextInt() % (upperBound - lowerBound))
				+ (lowerBound);
	}
	/**
	 * Returns the first enumerated record. It returns an empty array when no stores exist, when
	 * the store is absent or has no records, or when any call throws. The store is opened without
	 * create, so reading never makes one.
	 */
	public static byte[] loadRecord()
	{
		try
		{
			String[] list = RecordStore.listRecordStores();
			if (list == null) return new byte[0];
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].equals("moncter1"))
				{
					recordStore = RecordStore.openRecordStore("moncter1", false);
				}
			}
			
			if (recordStore == null) return new byte[0];
			byte[] record = null;
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			if (re.hasNextElement()) 
			{
				record = re.nextRecord();
				return record;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (recordStore != null) recordStore.closeRecordStore();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}	
		return new byte[0];
	}
	
	/**
	 * Any existing store is deleted first, so after a successful save the store holds just this
	 * one record, which loadRecord reads back.
	 */
	public static void saveRecord(byte[] b)
	{
		try
		{
			String[] list = RecordStore.listRecordStores();
			if (list != null)
			{
				for (int i = 0; i < list.length; i++)
				{
					if (list[i].equals("moncter1")) RecordStore.deleteRecordStore("moncter1");
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Errors here are printed and swallowed, so the caller gets no sign that the save failed.
		try
		{
			recordStore = RecordStore.openRecordStore("moncter1", true);
			recordStore.addRecord(b, 0, b.length);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}	
	}
}
