/*
 * Starts the game engine on its own thread as soon as the MIDlet is constructed, and stops it only
 * by clearing the engine's running flag in destroyApp; startApp and pauseApp do nothing. The
 * static helpers translate keys in two steps: minisoyoKeyConvert remaps raw negative device codes
 * to a second code set, minisoyoGameAction turns those codes and keypad digits into Canvas game
 * actions, and minisoyoKeyCode maps an action back to a code of that set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class GMidlet
  extends MIDlet
{
  public TankGame engine = new TankGame(this);
  public Thread gameThread;

  public GMidlet()
  {
    // The flag is set before start() so it is already true when the engine begins running on the
    // new thread.
    this.engine.running = true;
    this.gameThread = new Thread(this.engine);
    this.gameThread.start();
  }

  protected final void startApp()
  {
  }

  protected final void pauseApp()
  {
  }

  protected final void destroyApp(boolean unconditional)
  {
    // Clearing the flag is the only stop signal; the thread is neither joined nor interrupted
    // here.
    this.engine.running = false;
  }

  /**
   * Example: raw -3 becomes -2, which minisoyoGameAction reads as LEFT. Codes not listed,
   * including all positive keypad codes, are returned unchanged.
   */
  public static int minisoyoKeyConvert(int keyCode)
  {
    if (keyCode == -6) {
      return -21;
    }
    if (keyCode == -7) {
      return -22;
    }
    if (keyCode == -5) {
      return -20;
    }
    if (keyCode == -1) {
      return -1;
    }
    if (keyCode == -2) {
      return -6;
    }
    if (keyCode == -3) {
      return -2;
    }
    if (keyCode == -4) {
      return -5;
    }
    return keyCode;
  }

  /**
   * Expects codes already passed through minisoyoKeyConvert. The converted soft keys -21 and -22,
   * like any unlisted code, yield 0, meaning no action.
   */
  public static int minisoyoGameAction(int keyCode)
  {
    if (keyCode == -21) {
      return 0;
    }
    if (keyCode == -22) {
      return 0;
    }
    if ((keyCode == -20) || (keyCode == Canvas.KEY_NUM5)) {
      return Canvas.FIRE;
    }
    if ((keyCode == -1) || (keyCode == Canvas.KEY_NUM2)) {
      return Canvas.UP;
    }
    if ((keyCode == -6) || (keyCode == Canvas.KEY_NUM8)) {
      return Canvas.DOWN;
    }
    if ((keyCode == -2) || (keyCode == Canvas.KEY_NUM4)) {
      return Canvas.LEFT;
    }
    if ((keyCode == -5) || (keyCode == Canvas.KEY_NUM6)) {
      return Canvas.RIGHT;
    }
    if (keyCode == Canvas.KEY_POUND) {
      return Canvas.GAME_D;
    }
    if (keyCode == Canvas.KEY_STAR) {
      return Canvas.GAME_C;
    }
    if (keyCode == Canvas.KEY_NUM9) {
      return Canvas.GAME_B;
    }
    if (keyCode == Canvas.KEY_NUM7) {
      return Canvas.GAME_A;
    }
    return 0;
  }

  /**
   * Reverse of minisoyoGameAction: directions and FIRE give converted negative codes, GAME_A to
   * GAME_D give keypad keys, anything else gives 0.
   */
  public static int minisoyoKeyCode(int gameAction)
  {
    if (gameAction == Canvas.UP) {
      return -1;
    }
    if (gameAction == Canvas.DOWN) {
      return -6;
    }
    if (gameAction == Canvas.LEFT) {
      return -2;
    }
    if (gameAction == Canvas.RIGHT) {
      return -5;
    }
    if (gameAction == Canvas.FIRE) {
      return -20;
    }
    if (gameAction == Canvas.GAME_A) {
      return Canvas.KEY_NUM7;
    }
    if (gameAction == Canvas.GAME_B) {
      return Canvas.KEY_NUM9;
    }
    if (gameAction == Canvas.GAME_C) {
      return Canvas.KEY_STAR;
    }
    if (gameAction == Canvas.GAME_D) {
      return Canvas.KEY_POUND;
    }
    return 0;
  }
}
