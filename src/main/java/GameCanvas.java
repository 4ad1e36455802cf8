import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas{
    public TankGame world;
    public static int pressedKeys;
    public static int heldKeys;
    public GameCanvas(TankGame world){
        this.world=world;
        this.setFullScreenMode(true);
        this.setFullScreenMode(true);
    }
    public final void paint(Graphics g){
        g.drawImage(TankGame.screenImage,0,0,20);
    }
    public final void showNotify(){
        this.pressedKeys=0;
        this.heldKeys=0;
    }
    public final void hideNotify(){
        GameCanvas.pressedKeys=0;
        this.heldKeys=0;
        if(this.world.state==1){
            this.world.paused=true;
        }
    }
    // returns the keys pressed since the last call and clears both key states
    public static int takePressedKeys(){
        int keys=GameCanvas.pressedKeys;
        GameCanvas.pressedKeys=0;
        heldKeys=0;
        return keys;
    }
    public static int getHeldKeys(){
        return heldKeys;
    }
    public final void keyPressed(int k){
        int key=GMidlet.minisoyoKeyConvert(k);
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
        case 48:
            pressedKeys|=262144;
            heldKeys|=262144;
            break;
        case 49:
            pressedKeys|=512;
            heldKeys|=512;
            break;
        case 50:
            pressedKeys|=1024;
            heldKeys|=1024;
            break;
        case 51:
            pressedKeys|=2048;
            heldKeys|=2048;
            break;
        case 52:
            pressedKeys|=4096;
            heldKeys|=4096;
            break;
        case 53:
            pressedKeys|=8192;
            heldKeys|=8192;
            break;
        case 54:
            pressedKeys|=16384;
            heldKeys|=16384;
            break;
        case 55:
            pressedKeys|=32768;
            heldKeys|=32768;
            break;
        case 56:
            pressedKeys|=65536;
            heldKeys|=65536;
            break;
        case 57:
            pressedKeys|=131072;
            heldKeys|=131072;
            break;
        }
        switch(GMidlet.minisoyoGameAction(key)){
        case 1:
            pressedKeys|=1;
            heldKeys|=1;
            break;
        case 6:
            pressedKeys|=4;
            heldKeys|=4;
            break;
        case 5:
            pressedKeys|=8;
            heldKeys|=8;
            break;
        case 2:
            pressedKeys|=2;
            heldKeys|=2;
            break;
        case 8:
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
            heldKeys&=-33;
            break;
        case -21:
        case 21:
            heldKeys&=-65;
            break;
        case 48:
            heldKeys&=-262145;
            break;
        case 49:
            heldKeys&=-513;
            break;
        case 50:
            heldKeys&=-1025;
            break;
        case 51:
            heldKeys&=-2049;
            break;
        case 52:
            heldKeys&=-4097;
            break;
        case 53:
            heldKeys&=-8193;
            break;
        case 54:
            heldKeys&=-16385;
            break;
        case 55:
            heldKeys&=-32769;
            break;
        case 56:
            heldKeys&=-65537;
            break;
        case 57:
            heldKeys&=-131073;
            break;
        }
        switch(GMidlet.minisoyoGameAction(key)){
        case 1:
            heldKeys&=-2;
            break;
        case 6:
            heldKeys&=-5;
            break;
        case 5:
            heldKeys&=-9;
            break;
        case 2:
            heldKeys&=-3;
            break;
        case 8:
            heldKeys&=-17;
            break;
        }
    }
}
