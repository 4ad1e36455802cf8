/*
 * Loads a layered sprite animation from a binary stream and plays it. Regions are rectangles in a
 * source image, frames place regions as pieces, and sequences list timed steps that each show one
 * frame at an offset. copy makes a new player over the same arrays, so many objects can animate
 * from one loaded template. play or start selects a sequence, advance steps through it by each
 * step's duration, and draw renders the current step, combining flips from the sequence, the step
 * and the piece.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimation{
    /**
     * Index into sequences of the sequence now playing.
     */
    public int currentSequence;
    /**
     * Step index within the current sequence, not a frame index; element 4 of the step names the
     * frame.
     */
    public int frameIndex;
    /**
     * Calls already spent on the current step.
     */
    public int frameTick;
    /**
     * Per region: x, y, width and height in its source image.
     */
    public short[][]regions;
    /**
     * Per frame and piece: index into ImageCache.images, region index, flip bits, and x and y
     * offset inside the frame.
     */
    public short[][][]frames;
    /**
     * Per frame: width and height, which serve as the mirror box for its pieces.
     */
    public short[][]frameSizes;
    /**
     * Per sequence and step: x and y offset from the origin, duration in calls, flip bits and
     * frame index.
     */
    public short[][][]sequences;
    public int[]sequenceOrder;
    /**
     * Flip bits applied to every step of a sequence; bit 0 mirrors horizontally and bit 1
     * vertically.
     */
    public short[]sequenceFlags;
    /**
     * Width and height form the mirror box for step offsets in drawSequenceFrame.
     */
    public int width;
    public int height;
    public static int loopMode=2;
    public static int holdMode=3;
    /**
     * Passes left; 0 makes advance do nothing, and negative counts such as -1 never reach 0 and so
     * loop indefinitely.
     */
    public int repeatsLeft=1;
    public int playMode=loopMode;
    public boolean finished=false;
    /**
     * Shares every data array by reference and leaves playback fields at their defaults, so the
     * copy starts on sequence 0 with one pass in loop mode. It also adds the copy to
     * ImageCache.groups.
     */
    public final SpriteAnimation copy(){
        SpriteAnimation copy=new SpriteAnimation();
        copy.regions=this.regions;
        copy.frames=this.frames;
        copy.frameSizes=this.frameSizes;
        copy.sequences=this.sequences;
        copy.sequenceOrder=this.sequenceOrder;
        copy.sequenceFlags=this.sequenceFlags;
        copy.width=this.width;
        copy.height=this.height;
        ImageCache.groups.addElement(copy);
        copy.finished=this.finished;
        return copy;
    }
    // reads image regions, frames made of regions, then frame sequences
    public SpriteAnimation(byte[][]imageTable,InputStream is,int originX,int originY,int width,int height){
        this.width=width;
        this.height=height;
        // Only the first two bytes are used, for each piece's image id.
        byte[]dataBuffer=new byte[16];
        // Stream layout: a region count and four shorts per region; a frame count, then per frame
        // a piece count, width, height and five fields per piece; a sequence count, then per
        // sequence a step count, flags and five shorts per step.
        int i=ImageCache.readShort(is);
        int j=0;
        int k=0;
        int l=0;
        int imageIndex=0;
        int entry=0;
        this.regions=new short[i][];
        j=0;
        for(;j<i;j++){
            this.regions[j]=new short[4];
            this.regions[j][0]=ImageCache.readShort(is);
            this.regions[j][1]=ImageCache.readShort(is);
            this.regions[j][2]=ImageCache.readShort(is);
            this.regions[j][3]=ImageCache.readShort(is);
        }
        i=ImageCache.readShort(is);
        this.frames=new short[i][][];
        this.frameSizes=new short[i][];
        j=0;
        for(;j<i;j++){
            k=ImageCache.readShort(is);
            this.frameSizes[j]=new short[2];
            this.frameSizes[j][0]=ImageCache.readShort(is);
            this.frameSizes[j][1]=ImageCache.readShort(is);
            this.frames[j]=new short[k][];
            l=0;
            for(;l<k;l++){
                this.frames[j][l]=new short[5];
                try{
                    is.read(dataBuffer,0,2);
                }catch(Exception e){}
                // map the stored image id to an index in the loaded image list
                imageIndex=0;
                entry=0;
                while(entry<imageTable.length){
                    // Matches the second of the two bytes read; an id not in imageTable falls back
                    // to image 0.
                    if(imageTable[entry][0]==dataBuffer[1]){
                        imageIndex=imageTable[entry][1];
                        break;
                    }
                    entry++;
                }
                // Masking with 255 keeps the stored index within 0 to 255.
                this.frames[j][l][0]=((short)(imageIndex&255));
                this.frames[j][l][1]=ImageCache.readShort(is);
                // Flip bits are masked to the two low bits, so the mirror switches in
                // drawSequenceFrame only ever see 0 to 3.
                this.frames[j][l][2]=((short)(ImageCache.readShort(is)&3));
                this.frames[j][l][3]=ImageCache.readShort(is);
                this.frames[j][l][4]=ImageCache.readShort(is);
            }
        }
        i=ImageCache.readShort(is);
        this.sequences=new short[i][][];
        this.sequenceOrder=new int[i];
        this.sequenceFlags=new short[i];
        j=0;
        for(;j<i;j++){
            // Identity order; nothing in this class reorders it.
            this.sequenceOrder[j]=j;
            k=ImageCache.readShort(is);
            this.sequenceFlags[j]=((short)(ImageCache.readShort(is)&3));
            this.sequences[j]=new short[k][];
            l=0;
            for(;l<k;l++){
                this.sequences[j][l]=new short[5];
                // Step offsets are stored relative to originX and originY, so the position given
                // to draw is the origin.
                this.sequences[j][l][0]=((short)(ImageCache.readShort(is)-originX));
                this.sequences[j][l][1]=((short)(ImageCache.readShort(is)-originY));
                this.sequences[j][l][2]=ImageCache.readShort(is);
                this.sequences[j][l][3]=((short)(ImageCache.readShort(is)&3));
                this.sequences[j][l][4]=ImageCache.readShort(is);
            }
        }
    }
    public SpriteAnimation(){
    }
    /**
     * Positions the step: on a mirrored axis the offset is measured from the far edge of the width
     * by height box, minus the frame's own size. Example: width 24, step x offset 4 and frame
     * width 10 with mirror 1 give frameX = posX + 10. The frameIndex parameter is a frame number,
     * while this.frameIndex is the step.
     */
    private void drawSequenceFrame(int posX,int posY,int frameIndex,Graphics g,int globalMirror){
        int frameX=0;
        int frameY=0;
        switch(globalMirror){
        case 0:
            frameX=posX+this.sequences[this.currentSequence][this.frameIndex][0];
            frameY=posY+this.sequences[this.currentSequence][this.frameIndex][1];
            break;
        case 1:
            frameX=(posX+this.width)-this.sequences[this.currentSequence][this.frameIndex][0]-this.frameSizes[this.sequences[this.currentSequence][this.frameIndex][4]][0];
            frameY=posY+this.sequences[this.currentSequence][this.frameIndex][1];
            break;
        case 2:
            frameX=posX+this.sequences[this.currentSequence][this.frameIndex][0];
            frameY=(posY+this.height)-this.sequences[this.currentSequence][this.frameIndex][1]-this.frameSizes[this.sequences[this.currentSequence][this.frameIndex][4]][1];
            break;
        case 3:
            frameX=(posX+this.width)-this.sequences[this.currentSequence][this.frameIndex][0]-this.frameSizes[this.sequences[this.currentSequence][this.frameIndex][4]][0];
            frameY=(posY+this.height)-this.sequences[this.currentSequence][this.frameIndex][1]-this.frameSizes[this.sequences[this.currentSequence][this.frameIndex][4]][1];
            break;
        }
        // XOR composes flips: a horizontally mirrored sequence with a horizontally mirrored step
        // draws unmirrored.
        globalMirror^=this.sequences[this.currentSequence][this.frameIndex][3];
        int k=0;
        while(k<this.frames[frameIndex].length){
            int pieceX=0;
            int pieceY=0;
            switch(globalMirror){
            case 0:
                pieceX=frameX+this.frames[frameIndex][k][3];
                pieceY=frameY+this.frames[frameIndex][k][4];
                break;
            case 1:
                // Pieces mirror inside the frame box the same way, subtracting the region width or
                // height.
                pieceX=(frameX+this.frameSizes[frameIndex][0])-this.frames[frameIndex][k][3]-this.regions[this.frames[frameIndex][k][1]][2];
                pieceY=frameY+this.frames[frameIndex][k][4];
                break;
            case 2:
                pieceX=frameX+this.frames[frameIndex][k][3];
                pieceY=(frameY+this.frameSizes[frameIndex][1])-this.frames[frameIndex][k][4]-this.regions[this.frames[frameIndex][k][1]][3];
                break;
            case 3:
                pieceX=(frameX+this.frameSizes[frameIndex][0])-this.frames[frameIndex][k][3]-this.regions[this.frames[frameIndex][k][1]][2];
                pieceY=(frameY+this.frameSizes[frameIndex][1])-this.frames[frameIndex][k][4]-this.regions[this.frames[frameIndex][k][1]][3];
                break;
            }
            Image image=((Image)ImageCache.images.elementAt(this.frames[frameIndex][k][0]));
            // The piece's own flip bits pick the transform: 0 draws the whole image clipped and
            // shifted by the region origin, 1 uses TRANS_MIRROR, 2 uses TRANS_MIRROR_ROT180 as a
            // vertical flip, and 3 uses TRANS_ROT180 for both.
            switch(globalMirror^this.frames[frameIndex][k][2]){
            case 0:
                g.setClip(pieceX,pieceY,this.regions[this.frames[frameIndex][k][1]][2],this.regions[this.frames[frameIndex][k][1]][3]);
                g.drawImage(image,(pieceX-this.regions[this.frames[frameIndex][k][1]][0]),(pieceY-this.regions[this.frames[frameIndex][k][1]][1]),20);
                break;
            case 1:
                g.setClip(pieceX,pieceY,this.regions[this.frames[frameIndex][k][1]][2],this.regions[this.frames[frameIndex][k][1]][3]);
                g.drawRegion(image,this.regions[this.frames[frameIndex][k][1]][0],this.regions[this.frames[frameIndex][k][1]][1],this.regions[this.frames[frameIndex][k][1]][2],this.regions[this.frames[frameIndex][k][1]][3],Sprite.TRANS_MIRROR,pieceX,pieceY,20);
                break;
            case 2:
                g.setClip(pieceX,pieceY,this.regions[this.frames[frameIndex][k][1]][2],this.regions[this.frames[frameIndex][k][1]][3]);
                g.drawRegion(image,this.regions[this.frames[frameIndex][k][1]][0],this.regions[this.frames[frameIndex][k][1]][1],this.regions[this.frames[frameIndex][k][1]][2],this.regions[this.frames[frameIndex][k][1]][3],Sprite.TRANS_MIRROR_ROT180,pieceX,pieceY,20);
                break;
            case 3:
                g.setClip(pieceX,pieceY,this.regions[this.frames[frameIndex][k][1]][2],this.regions[this.frames[frameIndex][k][1]][3]);
                g.drawRegion(image,this.regions[this.frames[frameIndex][k][1]][0],this.regions[this.frames[frameIndex][k][1]][1],this.regions[this.frames[frameIndex][k][1]][2],this.regions[this.frames[frameIndex][k][1]][3],Sprite.TRANS_ROT180,pieceX,pieceY,20);
                break;
            }
            k++;
        }
    }
    public final void draw(int cameraX,int cameraY,Graphics g){
        // An animation that finished in hold mode draws nothing.
        if(!this.finished){
            this.drawSequenceFrame(cameraX,cameraY,this.sequences[this.currentSequence][this.frameIndex][4],g,this.sequenceFlags[this.currentSequence]);
        }
    }
    public final void advance(){
        if(this.repeatsLeft!=0){
            // A duration d shows the step for d calls: with d 3, frameTick goes 0, 1, 2 and the
            // third call moves on; durations 0 or 1 move on every call.
            if(this.sequences[this.currentSequence][this.frameIndex][2]>(this.frameTick+1)){
                this.frameTick+=1;
            }else{
                this.frameTick=0;
                if((this.sequences[this.currentSequence].length-1)>this.frameIndex){
                    this.frameIndex+=1;
                }else{
                    // In loop mode frameIndex returns to 0 even when repeatsLeft has just reached
                    // 0, so start's single pass stops on the first step, while loops of -1 keep
                    // going. In other modes with no repeats left it stays visible on the last
                    // step.
                    this.repeatsLeft-=1;
                    if((this.playMode==this.loopMode)||(this.repeatsLeft!=0)){
                        this.frameIndex=0;
                    }else if(this.playMode==this.holdMode){
                        // hold mode stops on the last frame and hides the animation
                        this.finished=true;
                    }
                }
            }
        }
    }
    public final void play(int sequence,int mode,int loops){
        // Repeating the sequence already playing does nothing until its repeats run out, so play
        // can be called on every update without restarting it.
        if((sequence!=this.currentSequence)||(this.repeatsLeft==0)){
            this.finished=false;
            this.repeatsLeft=loops;
            this.playMode=mode;
            this.currentSequence=sequence;
            this.frameIndex=0;
            this.frameTick=0;
        }
    }
    public final void start(int sequence){
        // One pass in loop mode; advance then stops on the first step.
        this.play(sequence,loopMode,1);
    }
}
