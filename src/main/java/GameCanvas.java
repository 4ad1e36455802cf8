/*
 * Turns key events into two static bitmasks that game code polls, and puts a frame image that is
 * drawn elsewhere on the screen. keyPressed sets a key's bit in both pressedKeys and heldKeys.
 * keyReleased clears that bit only from heldKeys, so pressedKeys keeps every press until
 * takePressedKeys reads and clears it. Showing or hiding the canvas resets both masks, and hiding
 * it while world.state is 1 also sets world.paused.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas{
    public TankGame world;
    /**
     * Bits of keys pressed since the last reset; releasing a key does not clear its bit here.
     */
    public static int pressedKeys;
    /**
     * Bits of keys currently down: set on press, cleared on release.
     */
    public static int heldKeys;
    public GameCanvas(TankGame world){
        this.world=world;
        this.setFullScreenMode(true);
    }
    public final void paint(Graphics g){
        // Only copies the already rendered TankGame.screenImage; the frame itself is composed
        // elsewhere.
        g.drawImage(TankGame.screenImage,0,0,20);
    }
    public final void showNotify(){
        // Drops key state from before the canvas was shown, so no key reads as held on return.
        pressedKeys=0;
        heldKeys=0;
    }
    public final void hideNotify(){
        GameCanvas.pressedKeys=0;
        heldKeys=0;
        // Pauses only while world.state is 1; in any other state hiding just clears the keys.
        if(this.world.state==1){
            this.world.paused=true;
        }
    }
    // returns the keys pressed since the last call and clears both key states
    public static int takePressedKeys(){
        int keys=GameCanvas.pressedKeys;
        GameCanvas.pressedKeys=0;
        // Clearing heldKeys here too means a key still physically down reads as not held until its
        // next press event.
        heldKeys=0;
        return keys;
    }
    public static int getHeldKeys(){
        return heldKeys;
    }
    public final void keyPressed(int k){
        int key=GMidlet.minisoyoKeyConvert(k);
        // Bit layout: 1 up, 2 left, 4 down, 8 right and 16 fire come from the second switch; 32
        // and 64 from the codes below; 512 through 131072 for digits 1 to 9 and 262144 for 0. Both
        // switches run, so one key can set a digit bit and a direction bit at once.
        switch(key){
        case -22:
        case 22:
            pressedKeys|=32;
            heldKeys|=32;
            break;
        case -21:
        case 21:
            pressedKeys|=64;
            heldKeys|=64;
            break;
        case KEY_NUM0:
            pressedKeys|=262144;
            heldKeys|=262144;
            break;
        case KEY_NUM1:
            pressedKeys|=512;
            heldKeys|=512;
            break;
        case KEY_NUM2:
            pressedKeys|=1024;
            heldKeys|=1024;
            break;
        case KEY_NUM3:
            pressedKeys|=2048;
            heldKeys|=2048;
            break;
        case KEY_NUM4:
            pressedKeys|=4096;
            heldKeys|=4096;
            break;
        case KEY_NUM5:
            pressedKeys|=8192;
            heldKeys|=8192;
            break;
        case KEY_NUM6:
            pressedKeys|=16384;
            heldKeys|=16384;
            break;
        case KEY_NUM7:
            pressedKeys|=32768;
            heldKeys|=32768;
            break;
        case KEY_NUM8:
            pressedKeys|=65536;
            heldKeys|=65536;
            break;
        case KEY_NUM9:
            pressedKeys|=131072;
            heldKeys|=131072;
            break;
        }
        switch(GMidlet.minisoyoGameAction(key)){
        case UP:
            pressedKeys|=1;
            heldKeys|=1;
            break;
        case DOWN:
            pressedKeys|=4;
            heldKeys|=4;
            break;
        case RIGHT:
            pressedKeys|=8;
            heldKeys|=8;
            break;
        case LEFT:
            pressedKeys|=2;
            heldKeys|=2;
            break;
        case FIRE:
            pressedKeys|=16;
            heldKeys|=16;
            break;
        }
    }
    public final void keyReleased(int k){
        int key=GMidlet.minisoyoKeyConvert(k);
        switch(key){
        case -22:
        case 22:
            // Each mask is the complement of its press bit (-33 is ~32), so a release clears
            // exactly the bit its press set.
            heldKeys&=-33;
            break;
        case -21:
        case 21:
            heldKeys&=-65;
            break;
        case KEY_NUM0:
            heldKeys&=-262145;
            break;
        case KEY_NUM1:
            heldKeys&=-513;
            break;
        case KEY_NUM2:
            heldKeys&=-1025;
            break;
        case KEY_NUM3:
            heldKeys&=-2049;
            break;
        case KEY_NUM4:
            heldKeys&=-4097;
            break;
        case KEY_NUM5:
            heldKeys&=-8193;
            break;
        case KEY_NUM6:
            heldKeys&=-16385;
            break;
        case KEY_NUM7:
            heldKeys&=-32769;
            break;
        case KEY_NUM8:
            heldKeys&=-65537;
            break;
        case KEY_NUM9:
            heldKeys&=-131073;
            break;
        }
        switch(GMidlet.minisoyoGameAction(key)){
        case UP:
            heldKeys&=-2;
            break;
        case DOWN:
            heldKeys&=-5;
            break;
        case RIGHT:
            heldKeys&=-9;
            break;
        case LEFT:
            heldKeys&=-3;
            break;
        case FIRE:
            heldKeys&=-17;
            break;
        }
    }
}
