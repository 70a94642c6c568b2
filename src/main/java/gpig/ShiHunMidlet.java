/*
 * Entry point of the MIDlet. It keeps its single instance in a static field for other classes,
 * shows the menu on start, and swaps the display between the menu screen and the game screen.
 * shutdown drops both screens before telling the platform the MIDlet is destroyed.
 */
package gpig;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ShiHunMidlet extends MIDlet
{

	  /**
	   * Set in the constructor, so getInstance returns null until the platform has built the
	   * MIDlet.
	   */
	  private static ShiHunMidlet instance;
	  
	  GameScreen gameScreen = null;
      GameView menuScreen = null;
	  
	  public ShiHunMidlet()
	  {
	    instance = this;
	  }

	  public static ShiHunMidlet getInstance()
	  {
	    return instance;
	  }

      
      public void startApp()
      {
        if(getAppProperty("MIDlet-Vendor") != "acmesoft")
          getAppProperty("MIDlet-Vendor");
        
        switchScreen(1, false);
      }

      public void pauseApp()
      {
      }

      public void destroyApp(boolean unconditional)
      {
      }
      
      /**
       * The menu's images are released and both screen fields are cleared before destroyApp and
       * notifyDestroyed, so nothing should use either screen afterwards.
       */
      public final void shutdown()
      {
        if (gameScreen != null)
        {
          gameScreen.serviceRepaints();
          gameScreen = null;
        }
    	  
		if (menuScreen != null) 
		{
			menuScreen.releaseImages();
			menuScreen = null;
		}
		
	    instance.destroyApp(true);
      	instance.notifyDestroyed();
      	System.gc();
      }
      
      // 1 shows the menu, 2 shows the game
      public final void switchScreen(int screen, boolean reuse)
      {
        switch(screen)
        {
          case 1:
            // With reuse true the existing menuScreen is reused, so it must already exist.
            if(!reuse)
            	menuScreen = new GameView();
			else
				menuScreen.setScene(1);

            // The thread starts before the images load, and the screen is made current last.
            menuScreen.startThread();
            menuScreen.loadImages();
            Display.getDisplay(instance).setCurrent(menuScreen);
            break;

          case 2:
            if(!reuse)
            {
            	gameScreen = new GameScreen();
            	GameScreen.resetScroll();
            }
			// State -1 is set on every switch to the game, whether fresh or reused.
			// PauseMenu.pauseIfRunning ignores pause requests while the state holds this value.
			GameScreen.state = -1;
            gameScreen.startThread();
            Display.getDisplay(instance).setCurrent(gameScreen);
        }
      }

}
