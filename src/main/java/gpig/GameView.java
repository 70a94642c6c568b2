/*
 * Runs the logo, intro, menu, text pages and loading screen that come before play. A thread
 * started by startThread ticks run every 100 ms, advancing the scene number and requesting
 * repaints. paint draws whichever scene is current, and keyPressed moves the menu cursor, scrolls
 * text pages or changes scene, so the scene number and timers are shared across these threads.
 * Choosing the first menu entry leads to scene 4, which frees the menu images, loads the game
 * images into Assets while a progress bar fills, restores the saved difficulty and hands control
 * to another screen.
 */
package gpig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
  Thread gameThread;

  String aboutText = "游戏简介：&时间：不明应该在&很早以前。&地点：神州浩土。&方今之世,正道大&昌邪魔退避。这个&故事，便从这里开&始。。。&&游戏规则:&游戏共分两关，每&关必须收集够六颗&魂珠，才能进入&boss场景，消灭&第二关boss魔王&才能通关。&&操作说明：&玩家控制键：&移动：四个方向键&攻击：确认键&必杀技：数字键（&当飞镖数满时可以&发出）3&暂停： 右软键&菜单： 左软键&";
  String creditsText = "发行:&示例发行方&PUBLISHER.EXAMPLE&电话：&000-0000-0000&&QQ:&10000001&10000002&Email:&service@publisher.example&";
  String text = "";
  int scrollY = 0;
  /**
   * Scene codes used below: 0 logo, 1 intro animation, 2 menu, 3 and 5 scrollable text pages, 4
   * loading.
   */
  int scene = 0;
  Image logoImage;
  Image menuImage;
  Image cursorImage;
  Image progressBack;
  Image progressFill;

  Image levinImage;
  Image bossBgImage;
  Image introImage;
  Image logoFullImage;

  int wobble = 0;
  int pressTimer = 0;
  /**
   * Tick counter shared by the intro timeout in scene 1 and the cursor wobble in scene 2.
   */
  int keyTimer = 0;
  int menuIndex = 0;
  boolean exitRequested = false;
  boolean menuLocked = false;
  int bossBgWidth;
  int bossBgHeight;
  int lastKey;
  /**
   * Colour rows for the background stripes, swapped by drawFlash between Assets.darkColors and
   * Assets.brownColors.
   */
  private int[][] palette;
  int levinY = 0;
  private boolean flashing = false;
  /**
   * Paint calls, counted from the start of the previous flash, before the next flash begins; it
   * grows by 20 after each flash.
   */
  private int flashDuration = 5;
  private int flashTimer;
  private int levinX = 45;
  private int introOffset;
  int loadStep = 0;


  public GameView() {
    super(false);
    palette = Assets.darkColors;
    setFullScreenMode(true);
    // The screen size goes into Assets first because the drawing methods centre images with it.
    Assets.screenWidth = getWidth();
    Assets.screenHeight = getHeight();
    try {
      initResources();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void setScene(int value) {
    scene = value;
    introOffset = 0;
    flashDuration = 5;
    levinY = 0;
  }

  private void initResources() throws Exception {
    loadImages();
  }

  public final void loadImages() {
    // An image is loaded only when its field is null, so a later call reloads just what
    // releaseImages dropped; an exception from one load skips every load after it.
    try {
      if (logoFullImage == null) {
        logoFullImage = Image.createImage("/logo.png");
      }
      if (logoImage == null) {
        logoImage = Image.createImage("/logo2.png");
      }
      if (menuImage == null) {
        menuImage = Image.createImage("/menuzi.png");
      }
      if (cursorImage == null) {
        cursorImage = Image.createImage("/cursor.png");
      }
      if (introImage == null) {
        introImage = Image.createImage("/intro.png");
      }
      if (levinImage == null) {
        levinImage = Image.createImage("/levin.png");
      }
      if (progressBack == null) {
        progressBack = Image.createImage("/progress1.png");
      }
      if (progressFill == null) {
        progressFill = Image.createImage("/progress2.png");
      }
      if (bossBgImage == null) {
        bossBgImage = Image.createImage("/bossbg.png");
      }
      bossBgWidth = bossBgImage.getWidth();
      bossBgHeight = bossBgImage.getHeight();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  final void releaseImages() {
    // Any pending paint finishes first, since paint dereferences these images.
    serviceRepaints();
    logoImage = null;
    menuImage = null;
    cursorImage = null;
    introImage = null;
    levinImage = null;
    logoFullImage = null;
    bossBgImage = null;
    progressBack = null;
    progressFill = null;
  }

  public final void paint(Graphics g) {
    g.setClip(0, 0, 128, 128);
    g.setColor(0);
    g.fillRect(0, 0, 128, 128);
    g.translate(0, 0);
    g.setClip(0, 0, 128, 128);

    switch (scene) {
      case 0:
        g.drawImage(logoFullImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        break;
      case 1:
        drawBackground(g);
        drawIntro(g);
        drawFlash(g);
        break;
      case 2:
        if (!menuLocked) {
          drawBackground(g);
          drawIntro(g);
          drawFlash(g);
          // Both cursors use a 13 px clip: the left shows columns 0 to 12 of cursorImage, while
          // the right is drawn 13 px left of its clip and shows columns 13 to 25. wobble shifts
          // them one pixel apart in opposite directions.
          g.setClip(18 - wobble, getHeight() - 22, 13, 20);
          g.drawImage(cursorImage, 18 - wobble, getHeight() - 22, Graphics.LEFT | Graphics.TOP);
          g.setClip(104 + wobble, getHeight() - 22, 13, 20);
          g.drawImage(cursorImage, 91 + wobble, getHeight() - 22, Graphics.LEFT | Graphics.TOP);
          // The clip is one 17 px row and the menu strip shifts up 16 px per menuIndex, so only
          // the selected entry shows.
          g.setClip(35, getHeight() - 22, 90, 17);
          g.drawImage(menuImage, 35, getHeight() - 22 - menuIndex * 16, Graphics.LEFT | Graphics.TOP);
        }
        break;
      case 3:
        drawFrame(g, 5, 5, 120, 120);
        drawPage(g);
        break;
      case 4:
        drawBackground(g);
        drawProgress(g, loadStep);
        break;
      case 5:
        drawFrame(g, 5, 5, 120, 120);
        drawPage(g);
        break;
    }
    g.setClip(0, 195, 128, 23);
  }

  private static void drawFrame(Graphics g, int x, int y, int width, int height) {
    g.setClip(0, 0, 128, 128);
    g.setColor(3670016);
    g.fillRect(x, y, width, height);
    g.setColor(11369272);
    g.drawRect(x + 1, y + 1, width - 3, height - 3);
    g.setColor(9261081);
    g.drawRect(x + 2, y + 2, width - 5, height - 5);
    g.setColor(16767934);
    g.fillRect(x + 4, y + 4, width - 8, height - 8);
  }

  private void drawPage(Graphics g) {
    drawWrappedText(g, 10, scrollY + 10, 90, 90);
  }

  private void drawWrappedText(Graphics g, int x, int y, int width, int height) {
    g.setClip(x, 10, width, height);
    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(0);
    System.gc();
    StringBuffer buffer = new StringBuffer(30);
    int lineNumber = 0;

    // '&' marks the end of a line
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        if (y + 15 * lineNumber > g.getClipY() - 25 && y + 15 * lineNumber < g.getClipY() + g.getClipHeight()) {
          g.drawString(buffer.toString(), x, y + 15 * lineNumber, Graphics.LEFT | Graphics.TOP);
        }
        lineNumber++;
        buffer.delete(0, 29);
      } else {
        buffer.append(text.charAt(i));
      }
    }
    System.gc();
  }

  private void saveProgress() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteStream);
    try {
      // The record is exactly one byte, the difficulty, and run reads it back only when its length
      // is 1.
      out.writeByte(GameScreen.difficulty);
    } catch (Exception e) {
      e.printStackTrace();
    }
    PauseMenu.saveRecord(byteStream.toByteArray());
    serviceRepaints();
    gameThread = null;
  }

  public final void run() {
    Thread current = Thread.currentThread();
    // The loop runs only while gameThread names this thread, so saveProgress nulling it ends the
    // loop.
    while (gameThread == current) {
      try {
        if (exitRequested) {
          saveProgress();
          ShiHunMidlet.getInstance().shutdown();
          return;
        }

        switch (scene) {
          case 0:
            // The logo lasts only until the first tick, which switches to scene 1 before
            // repainting.
            pressTimer = 0;
            scene = 1;
            break;
          case 1:
            keyTimer++;
            // keyTimer passes 100 after 101 ticks, about ten seconds; keyPressed sets it to 100 so
            // the next tick opens the menu.
            if (keyTimer > 100) {
              keyTimer = 0;
              scene = 2;
            }
            break;
          case 2:
            keyTimer++;
            // wobble flips every third tick, about every 300 ms.
            if (keyTimer > 2) {
              keyTimer = 0;
              wobble = (wobble + 1) % 2;
            }
            break;
          case 4:
            // Loading blocks this loop until it returns; the repaints requested inside it advance
            // the progress bar.
            clearImages();
            loadGameImages();
            byte[] record = PauseMenu.loadRecord();
            // A record of any other length leaves GameScreen.difficulty unchanged.
            if (record.length == 1) {
              GameScreen.difficulty = record[0];
            }
            ShiHunMidlet.getInstance().switchScreen(2, false);
            return;
        }

        repaint();
        serviceRepaints();
        Thread.sleep(100L);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  final void startThread() {
    gameThread = new Thread(this);
    gameThread.start();
  }

  protected final void keyPressed(int key) {
    // The code is compared as an absolute value, so -22 and 22 act the same.
    lastKey = Math.abs(key);
    if (scene == 1) {
      keyTimer = 100;
      return;
    }

    // Code 22 ends the game from the menu, or returns from a text page with its scroll reset.
    if (lastKey == 22) {
      if (scene == 2) {
        exitRequested = true;
      }
      if (scene == 3 || scene == 5) {
        scrollY = 0;
        scene = 2;
      }
      return;
    }

    switch (getGameAction(key)) {
      case DOWN:
        if (scene == 3 || scene == 5) {
          // Each press moves the text 14 px, kept within -800 to 0; DOWN moves it up.
          scrollY -= 14;
          if (scrollY < -800) {
            scrollY = -800;
          }
        }
        break;
      case UP:
        if (scene == 3 || scene == 5) {
          scrollY += 14;
          if (scrollY > 0) {
            scrollY = 0;
          }
        }
        break;
      case LEFT:
        if (scene == 2) {
          // Adding 3 mod 4 steps back one entry with wrap-around, so 0 goes to 3.
          menuIndex = (menuIndex + 3) % 4;
        }
        break;
      case RIGHT:
        if (scene == 2) {
          menuIndex = (menuIndex + 1) % 4;
        }
        break;
      case FIRE:
        if (scene == 2) {
          switch (menuIndex) {
            case 0:
              scene = 4;
              break;
            case 1:
              text = creditsText;
              scene = 5;
              break;
            case 2:
              text = aboutText;
              scene = 3;
              break;
            case 3:
              exitRequested = true;
              break;
          }
        }
        break;
    }
  }

  private void drawBackground(Graphics g) {
    g.setClip(0, 0, Assets.screenWidth, 235);
    g.setColor(136, 129, 69);
    g.fillRect(0, 0, Assets.screenWidth, 235);

    // Each palette row fills one 20 px band. The loop bound comes from darkColors even while
    // brownColors is in use.
    for (int i = 0; i < Assets.darkColors.length; i++) {
      g.setColor(palette[i][0], palette[i][1], palette[i][2]);
      g.fillRect(0, i * 20, Assets.screenWidth, 20);
    }

    int x = (Assets.screenWidth - bossBgWidth) / 2;
    int y = (Assets.screenHeight - bossBgHeight) / 2;
    g.setClip(x, y, bossBgWidth, bossBgHeight);
    g.drawImage(bossBgImage, x, y, Graphics.LEFT | Graphics.TOP);
    // The null check matters during loading, after clearImages drops logoImage.
    if (logoImage != null) {
      g.setClip((Assets.screenWidth - logoImage.getWidth()) / 2, 25, logoImage.getWidth(), logoImage.getHeight());
      g.drawImage(logoImage, (Assets.screenWidth - logoImage.getWidth()) / 2, 25, Graphics.LEFT | Graphics.TOP);
    }
  }

  private void drawFlash(Graphics g) {
    // flashTimer counts paint calls, not ticks.
    flashTimer++;
    if (flashTimer > flashDuration && !flashing) {
      palette = Assets.brownColors;
      flashing = true;
      flashTimer = 0;
    }
    if (!flashing) {
      return;
    }

    // Each call reveals 30 more pixels of the lightning image through the clip height. For a 100
    // px image the heights are 30, 60, 90, 120, and then the restoring call draws with height 0.
    if (levinY < levinImage.getHeight()) {
      levinY += 30;
    } else {
      palette = Assets.darkColors;
      flashing = false;
      flashDuration += 20;
      levinY = 0;
    }
    g.setClip(levinX, 0, levinImage.getWidth(), levinY);
    g.drawImage(levinImage, levinX, 0, Graphics.LEFT | Graphics.TOP);
  }

  private void drawIntro(Graphics g) {
    // Stops once the image bottom, starting at y 160 and rising 1 px per paint, passes the logo's
    // bottom edge.
    if (160 - introOffset + introImage.getHeight() < 20 + logoImage.getHeight()) {
      return;
    }
    introOffset++;
    int clipY = 160 - introOffset;
    // The clip top never rises above the logo's bottom edge, so the rising image never covers the
    // logo.
    if (clipY < 20 + logoImage.getHeight()) {
      clipY = 20 + logoImage.getHeight();
    }
    int visibleHeight = introOffset;
    if (visibleHeight > introImage.getHeight()) {
      visibleHeight = introImage.getHeight();
    }
    g.setClip((Assets.screenWidth - introImage.getWidth()) / 2, clipY, introImage.getWidth(), visibleHeight);
    g.drawImage(introImage, (Assets.screenWidth - introImage.getWidth()) / 2, 160 - introOffset - 20, Graphics.LEFT | Graphics.TOP);
  }

  private void loadGameImages() {
    // 34 slots cover indices 0 to 33 used below.
    Assets.allocateImages(34);
    Assets.releaseImages();

    // Steps 1 to 10 each fill a tenth of the bar in drawProgress.
    loadStep = 1;
    repaint();
    Assets.loadImage(0, "/wall.png");
    Assets.loadImage(1, "/fruit.png");
    Assets.loadImage(2, "/bgrand.png");
    loadStep = 2;
    repaint();
    Assets.loadImage(3, "/fgrand.png");
    Assets.loadImage(7, "/disapper.png");
    Assets.loadImage(4, "/bg2.png");
    Assets.loadImage(33, "/score.png");
    loadStep = 3;
    repaint();
    Assets.loadImage(5, "/bg3.png");
    Assets.loadImage(6, "/melon.png");
    Assets.loadImage(8, "/effect.png");
    loadStep = 4;
    repaint();
    Assets.loadImage(9, "/face.png");
    Assets.loadImage(10, "/monster.png");
    Assets.loadImage(12, "/blood.png");
    loadStep = 5;
    repaint();
    Assets.loadImage(13, "/force.png");
    Assets.loadImage(14, "/boss.png");
    Assets.loadImage(15, "/bbullet.png");
    loadStep = 6;
    repaint();
    Assets.loadImage(16, "/bullet2.png");
    Assets.loadImage(17, "/upgrade.png");
    Assets.loadImage(19, "/text.png");
    Assets.loadImage(32, "/menu1.png");
    Assets.loadImage(23, "/monster4.png");
    Assets.loadImage(24, "/boss2.png");
    Assets.loadImage(25, "/box.png");
    loadStep = 7;
    repaint();
    Assets.loadImage(21, "/wall2.png");
    Assets.loadImage(22, "/monster3.png");
    loadStep = 8;
    repaint();
    Assets.loadImage(26, "/force1.png");
    Assets.loadImage(27, "/lei.png");
    Assets.loadImage(29, "/gameover.png");
    Assets.loadImage(30, "/option.png");
    loadStep = 9;
    repaint();
    Assets.loadImage(20, "/levin.png");
    Assets.loadImage(18, "/bossbg.png");
    Assets.loadImage(31, "/menu.png");
    loadStep = 10;
    repaint();
  }

  private void drawProgress(Graphics g, int step) {
    int phase;
    // The back image is clipped from the bottom by phase*step, revealing the fill. With a 50 px
    // bar at step 4, phase is 5, so the back covers the top 30 px and the fill shows in the bottom
    // 20 px.
    phase = progressBack.getHeight() / 10;
    int x = (Assets.screenWidth - progressBack.getWidth()) / 2;
    int y = (Assets.screenHeight - progressBack.getHeight()) / 2;

    g.setClip(x, y, progressBack.getWidth(), progressBack.getHeight());
    g.drawImage(progressFill, x, y, Graphics.LEFT | Graphics.TOP);
    g.setClip(x, y, progressBack.getWidth(), progressBack.getHeight() - phase * step);
    g.drawImage(progressBack, x, y, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * bossBgImage is kept because drawBackground still draws it in scene 4.
   */
  private final void clearImages() {
    logoFullImage = null;
    logoImage = null;
    menuImage = null;
    cursorImage = null;
    introImage = null;
    pauseGc();
  }

  private static void pauseGc() {
    // Collection, two yields and a 50 ms sleep give the collector time before the large loads; a
    // failed sleep is ignored.
    System.gc();
    Thread.yield();
    Thread.yield();
    try {
      Thread.sleep(50L);
    } catch (Exception e) {
    }
  }
}
