import javax.microedition.midlet.MIDlet;

public class GMidlet
  extends MIDlet
{
  public TankGame engine = new TankGame(this);
  public Thread gameThread;

  public GMidlet()
  {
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
    this.engine.running = false;
  }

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

  public static int minisoyoGameAction(int keyCode)
  {
    if (keyCode == -21) {
      return 0;
    }
    if (keyCode == -22) {
      return 0;
    }
    if ((keyCode == -20) || (keyCode == 53)) {
      return 8;
    }
    if ((keyCode == -1) || (keyCode == 50)) {
      return 1;
    }
    if ((keyCode == -6) || (keyCode == 56)) {
      return 6;
    }
    if ((keyCode == -2) || (keyCode == 52)) {
      return 2;
    }
    if ((keyCode == -5) || (keyCode == 54)) {
      return 5;
    }
    if (keyCode == 35) {
      return 12;
    }
    if (keyCode == 42) {
      return 11;
    }
    if (keyCode == 57) {
      return 10;
    }
    if (keyCode == 55) {
      return 9;
    }
    return 0;
  }

  public static int minisoyoKeyCode(int gameAction)
  {
    if (gameAction == 1) {
      return -1;
    }
    if (gameAction == 6) {
      return -6;
    }
    if (gameAction == 2) {
      return -2;
    }
    if (gameAction == 5) {
      return -5;
    }
    if (gameAction == 8) {
      return -20;
    }
    if (gameAction == 9) {
      return 55;
    }
    if (gameAction == 10) {
      return 57;
    }
    if (gameAction == 11) {
      return 42;
    }
    if (gameAction == 12) {
      return 35;
    }
    return 0;
  }
}
