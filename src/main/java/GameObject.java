/*
 * Game entities that share one class and branch on type in update and paint. Type 0 hands
 * carryingFlag to the first live tank that touches it, types 1 to 3 are moving projectiles, type 4
 * is an item spot that randomly fills and grants a bonus on contact, and types 5 and 6 live for a
 * fixed number of updates. All of them read the shared static world for the tank list, camera, map
 * and item sheet. animationTemplate must be set before the seven-argument constructor runs, and an
 * object signals its end only by setting finished.
 */
import javax.microedition.lcdui.Graphics;

public final class GameObject{
    /**
     * Set when the object has ended; neither update nor paint checks it.
     */
    public boolean finished=false;
    public int type;
    public int x;
    public int y;
    public SpriteAnimation animation;
    public int dx;
    public int dy;
    /**
     * Meaning depends on type: the shooter's index in world.tanks for types 1 to 3, the item kind
     * 0 to 4 for type 4, and the age in updates for types 5 and 6.
     */
    public int subType;
    public int damage;
    public static TankGame world;
    public static SpriteAnimation animationTemplate;
    public GameObject(int type,int x,int y){
        this.type=type;
        this.x=x;
        this.y=y;
    }
    public GameObject(int type,int x,int y,int subType){
        this.type=type;
        this.x=x;
        this.y=y;
        this.subType=subType;
    }
    public GameObject(int type,int x,int y,int dx,int dy,int subType,int damage){
        this.type=type;
        this.x=x;
        this.y=y;
        this.dx=dx;
        this.dy=dy;
        this.subType=subType;
        this.damage=damage;
        // Each projectile gets its own playback state over the template's shared sequence data.
        this.animation=GameObject.animationTemplate.copy();
        // direction offset into the animation sequences: up, down, left, right
        int i=0;
        if(dy>0){
            i=1;
        }else if(dx<0){
            i=2;
        }else if(dx>0){
            i=3;
        }
        // Sequence groups of four: 4 to 7 when subType is 0, 8 to 11 when type equals the first
        // tank's team plus one, otherwise 12 to 15, which always covers type 1. Example: dx 2, dy
        // 0, subType 3, type 2 and a first tank on team 1 give i 3 and sequence 11. Loops of -1
        // never count down to 0, so the animation repeats.
        if(subType==0){
            this.animation.play((4+i),1,-1);
        }else{
            if(type==1){
                this.animation.play((12+i),1,-1);
            }else if(type==(((Tank)this.world.tanks.elementAt(0)).team+1)){
                this.animation.play((8+i),1,-1);
            }else{
                this.animation.play((12+i),1,-1);
            }
        }
    }
    public final void paint(Graphics g){
        int i;
        // Culls against the view using a 24 by 24 box whose bottom centre is (x, y).
        if(TankGame.rectsOverlap((this.x-12),(this.y-24),24,24,this.world.cameraX,this.world.cameraY,this.world.viewWidth,this.world.viewHeight)){
            i=0;
            switch(this.type){
            case 0:
                g.setClip(((this.x-this.world.cameraX)-6),((this.y-this.world.cameraY)-17),12,14);
                // The source x shifts by 14 on odd frames, alternating between two 12 by 14 cells.
                g.drawImage(this.world.itemSheet,(((this.x-this.world.cameraX)-6)-(14*(this.world.frameCount%2))),(((this.y-this.world.cameraY)-17)-10),20);
                break;
            case 1:
            case 2:
            case 3:
                this.animation.draw((this.x-this.world.cameraX),(this.y-this.world.cameraY),g);
                break;
            case 4:
                // Each item kind clips its own cell of the item sheet; kind 0, an empty spot,
                // draws nothing.
                switch(this.subType){
                case 1:
                    g.setClip(((this.x-this.world.cameraX)-6),((this.y-this.world.cameraY)-7),13,14);
                    g.drawImage(this.world.itemSheet,(((this.x-this.world.cameraX)-6)-26),(((this.y-this.world.cameraY)-7)-12),20);
                    break;
                case 2:
                    g.setClip(((this.x-this.world.cameraX)-6),((this.y-this.world.cameraY)-7),13,14);
                    g.drawImage(this.world.itemSheet,(((this.x-this.world.cameraX)-6)-42),(((this.y-this.world.cameraY)-7)-12),20);
                    break;
                case 3:
                    g.setClip(((this.x-this.world.cameraX)-6),((this.y-this.world.cameraY)-7),11,14);
                    g.drawImage(this.world.itemSheet,(((this.x-this.world.cameraX)-6)-56),(((this.y-this.world.cameraY)-7)-12),20);
                    break;
                case 4:
                    g.setClip(((this.x-this.world.cameraX)-6),((this.y-this.world.cameraY)-7),10,12);
                    g.drawImage(this.world.itemSheet,(((this.x-this.world.cameraX)-6)-69),(((this.y-this.world.cameraY)-7)-12),20);
                    break;
                default:
                    break;
                }
                break;
            case 5:
                // Stage offset into the rect tables: subType 0 to 4 uses group 0, 5 to 8 group 4,
                // 9 to 12 group 8. Example: subType 7 at levelNumber 3 reads smallSpriteRects 4 to
                // 7, which is 0,66,20,4: a 20 by 4 clip with the sheet shifted up by 66.
                if(this.subType>4){
                    i=4;
                }
                if(this.subType>8){
                    i=8;
                }
                if(this.world.levelNumber<=7){
                    g.setClip(((this.x-this.world.cameraX)-10),(this.y-this.world.cameraY),this.smallSpriteRects[(2+i)],this.smallSpriteRects[(3+i)]);
                    g.drawImage(this.world.itemSheet,(((this.x-this.world.cameraX)-10)-this.smallSpriteRects[(0+i)]),((this.y-this.world.cameraY)-this.smallSpriteRects[(1+i)]),20);
                }else{
                    g.setClip(((this.x-this.world.cameraX)-10),(this.y-this.world.cameraY),this.largeSpriteRects[(2+i)],this.largeSpriteRects[(3+i)]);
                    g.drawImage(this.world.itemSheet,(((this.x-this.world.cameraX)-10)-this.largeSpriteRects[(0+i)]),((this.y-this.world.cameraY)-this.largeSpriteRects[(1+i)]),20);
                }
                break;
            case 6:
                if(this.subType>4){
                    i=4;
                }
                if(this.subType>8){
                    i=8;
                }
                // Same staging as type 5, but the clip starts at x rather than x-10, and 7 pixels
                // above y.
                if(this.world.levelNumber<=7){
                    g.setClip((this.x-this.world.cameraX),((this.y-this.world.cameraY)-7),this.smallBeamRects[(2+i)],this.smallBeamRects[(3+i)]);
                    g.drawImage(this.world.itemSheet,((this.x-this.world.cameraX)-this.smallBeamRects[(0+i)]),(((this.y-this.world.cameraY)-7)-this.smallBeamRects[(1+i)]),20);
                }else{
                    g.setClip((this.x-this.world.cameraX),((this.y-this.world.cameraY)-7),this.largeBeamRects[(2+i)],this.largeBeamRects[(3+i)]);
                    g.drawImage(this.world.itemSheet,((this.x-this.world.cameraX)-this.largeBeamRects[(0+i)]),(((this.y-this.world.cameraY)-7)-this.largeBeamRects[(1+i)]),20);
                }
                break;
            default:
                return;
            }
        }
    }
    public final void update(){
        int j=0;
        int i=0;
        switch(this.type){
        case 0:
            // Publishes this object's position to Tank.baseX and Tank.baseY on every update,
            // whether or not it is picked up in this update.
            Tank.baseX=this.x;
            Tank.baseY=this.y;
            j=0;
            while(j<this.world.tanks.size()){
                Tank tank=((Tank)this.world.tanks.elementAt(j));
                if((!tank.dead)&&TankGame.rectsOverlap((this.x-8),(this.y-8),16,16,(tank.x-12),(tank.y-24),24,24)){
                    // The taker joins team 1 and every other tank joins team 2; the break stops at
                    // the first live tank touching it.
                    tank.carryingFlag=true;
                    tank.team=1;
                    this.finished=true;
                    i=0;
                    while(i<this.world.tanks.size()){
                        if(i!=j){
                            ((Tank)this.world.tanks.elementAt(i)).team=2;
                        }
                        i++;
                    }
                    break;
                }
                j++;
            }
            break;
        case 1:
        case 2:
        case 3:
            // Finished once its 4 by 4 box leaves the map inset by 4 pixels on each side, or when
            // its tile has bit 1 set. Hits are still tested and the move still happens in the same
            // update.
            if(!TankGame.rectsOverlap((this.x-2),(this.y-2),4,4,4,4,(this.world.mapWidth-8),(this.world.mapHeight-8))){
                this.finished=true;
            }else if(TankGame.tileMap.hasBit((this.x/this.world.tileWidth),(this.y/this.world.tileHeight),1)){
                this.finished=true;
            }
            j=0;
            while(j<this.world.tanks.size()){
                Tank tank=((Tank)this.world.tanks.elementAt(j));
                // Skips the shooter at index subType. Type 1 hits any live tank, type 2 only tanks
                // not on team 1, type 3 only tanks not on team 2. The loop does not stop at a hit,
                // so every overlapping tank takes damage in the same update.
                if((j!=this.subType)&&((((!tank.dead)&&(this.type==1))||(((!tank.dead)&&(tank.team!=1))&&(this.type==2)))||((!tank.dead)&&(tank.team!=2))&&(this.type==3))&&TankGame.rectsOverlap((this.x-6),(this.y-6),12,12,(tank.x-12),(tank.y-24),24,24)){
                    i=this.damage;
                    // halved damage while the tank's timer is active
                    if(tank.shieldTimer>0){
                        // Integer halving rounds down: damage 25 becomes 12.
                        i=(i*50)/100;
                    }
                    tank.health-=i;
                    if(tank.health<=0){
                        tank.health=0;
                        // Sequence 1 of blastEffect on a kill and 0 otherwise; play does not
                        // restart a sequence that still has repeats left.
                        tank.blastEffect.play(1,SpriteAnimation.holdMode,1);
                    }else{
                        tank.blastEffect.play(0,SpriteAnimation.holdMode,1);
                    }
                    this.finished=true;
                    if(tank.health<=0){
                        // The kill is credited to the shooter's tank, found by subType.
                        tank.dead=true;
                        ((Tank)this.world.tanks.elementAt(this.subType)).kills++;
                        // Killing the tank with carryingFlag resets every tank's team to 0.
                        if(tank.carryingFlag){
                            i=0;
                            while(i<this.world.tanks.size()){
                                ((Tank)this.world.tanks.elementAt(i)).team=0;
                                i++;
                            }
                        }
                    }
                }
                j++;
            }
            this.x+=this.dx;
            this.y+=this.dy;
            break;
        case 4:
            if(this.subType==0){
                // empty pickup slot: occasionally spawn a random item type
                i=this.world.random.nextInt();
                if(i<0){
                    i=-i;
                }
                // Absolute value mod 10000 below 50 gives about a 0.5 percent chance per update,
                // and the new kind is 1 to 4.
                j=i%10000;
                if(j<50){
                    this.subType=(j%4);
                    this.subType+=1;
                }
            }else{
                j=0;
                while(j<this.world.tanks.size()){
                    Tank tank=((Tank)this.world.tanks.elementAt(j));
                    if((!tank.dead)&&TankGame.rectsOverlap((this.x-8),(this.y-8),16,16,(tank.x-12),(tank.y-24),24,24)){
                        switch(this.subType){
                        case 1:
                            // Heals by 50, capped at 100; kinds 2 to 4 each set their timer to
                            // 200.
                            tank.health+=50;
                            if(tank.health>100){
                                tank.health=100;
                            }
                            break;
                        case 2:
                            tank.speedBoost=200;
                            break;
                        case 3:
                            tank.rapidTimer=200;
                            break;
                        case 4:
                            tank.shieldTimer=200;
                            break;
                        }
                        // Emptying the spot makes the remaining loop iterations match no case, so
                        // only the first overlapping live tank gets the item.
                        this.subType=0;
                    }
                    j++;
                }
            }
            break;
        case 5:
        case 6:
            // Ages one step per update and finishes after passing 12, which is 13 updates from
            // subType 0; 12 is also the last stage the rect tables cover.
            this.subType++;
            if(this.subType>12){
                this.finished=true;
            }
            break;
        }
    }
    /**
     * Three groups of source x, source y, clip width and clip height in world.itemSheet, one per
     * stage chosen in paint; the small tables serve levels up to 7 and the large ones later
     * levels.
     */
    public static final int[]smallSpriteRects={0,62,20,4,0,66,20,4,0,70,20,4};
    public static final int[]largeSpriteRects={20,62,20,4,20,66,20,4,20,70,20,4};
    public static final int[]smallBeamRects={85,15,4,15,84,46,4,15,84,61,4,15};
    public static final int[]largeBeamRects={85,0,4,15,81,0,4,15,81,15,4,15};
}
