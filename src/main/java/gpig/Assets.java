/*
 * Holds shared static data: the screen size, five-step RGB colour tables, a list of x,y path
 * points and a table of images looked up by index. allocateImages must run before loadImage or
 * getImage, because the table is null until then. Calling it again replaces the table and drops
 * every image already loaded.
 */
package gpig;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Assets
{
	
  static
  {
    new Random();
  }
	
  public static int screenWidth = 128;
  public static int screenHeight = 128;
  
  public final static int[][] darkColors = {{96, 0, 0}, {72, 0, 0}, {54, 0, 0}, {41, 0, 0}, {0, 0, 0}};
  public final static int[][] blueDarkColors = {{0, 92, 164}, {0, 80, 142}, {0, 67, 119}, {0, 57, 101}, {0, 49, 86}};
  public final static int[][] blueColors = {{45, 163, 255}, {35, 143, 227}, {29, 123, 196}, {26, 108, 172}, {23, 96, 152}};
  
  public final static int[][] brownColors = {{191, 99, 2}, {164, 85, 2}, {140, 73, 2}, {125, 68, 8}, {114, 31, 8}};
  public final static int[][] orangeColors = {{231, 141, 47}, {213, 130, 44}, {186, 114, 39}, {164, 100, 33}, {164, 57, 28}};
  
  public final static int[][] pathPoints = {{6, 20}, {9, 188}, {96, 116}, {134, 176}, {172, 1}, {264, 74}, {296, 203}, {329, 148}, {391, 75}, {480, 1}, {494, 148}, {613, 115}, {648, 41}, {675, 188}, {744, 114}, {807, 1}, {959, 81}, {982, 176} };

  private static int imageCount = 0;
  private static Image[] images;

  public Assets()
  {
  }

  public static void allocateImages(int count)
  {
    imageCount = count;
    images = new Image[imageCount];
  }

  /**
   * A load that throws only prints the trace and leaves that slot null, so a later getImage for it
   * returns null.
   */
  public static void loadImage(int index, String path)
  {
    try
    {
      images[index] = Image.createImage(path);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static Image getImage(int index)
  {
    return images[index];
  }
  
  /**
   * Slots are cleared up to imageCount, the size last allocated. The array itself is kept, so
   * indexes stay valid but return null until they are loaded again.
   */
  public static void releaseImages()
  {
	  for(int i = 0; i < imageCount; i++)
	  {
		  images[i] = null;
	  }
	  
	  System.gc();
  }
}
