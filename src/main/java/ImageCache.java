/*
 * Keeps a registry of image paths keyed by a hash of each file name, reads animation files that
 * refer to those images by hash, and loads only the images some animation needs. Calls must come
 * in order: register every path, then load the animations, which mark the images they use, then
 * loadImages. updateAll advances each loaded animation. clear drops images and animations but
 * keeps the registrations, so animations can be loaded again. paths, hashes, images and loaded are
 * parallel, with one shared index per registered path.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
    private static Vector paths = new Vector();
    private static Vector hashes = new Vector();

    public static Vector images = new Vector();
    /**
     * Sized to count and rebuilt all false on every register, so registering after a load erases
     * the marks that load set.
     */
    private static boolean[] loaded;
    private static int count = 0;


    /**
     * Used only to reach getResourceAsStream from static code.
     */
    private static ImageCache instance = new ImageCache();

    public static Vector groups = new Vector();


    private ImageCache()
    {
    }

    public static void register(String path)
    {
        paths.addElement(path);


        // Drops the directory and extension, so "/a/tank.png" hashes "tank"; a path with no dot
        // makes substring throw.
        String filename = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));


        Integer hash = new Integer(hash(filename));
        hashes.addElement(hash);


        images.addElement(null);

        ++count;
        loaded = new boolean[count];
    }

    public static SpriteAnimation load(String path)
    {
        try
        {

            InputStream in = instance.getClass().getResourceAsStream(path);


            byte[] header = new byte[512];
            // Skips a 9-byte header; the multi-byte fields after it are little-endian.
            in.read(header, 0, 9);


            short originX = readShort(in);
            short originY = readShort(in);
            short width = readShort(in);
            short height = readShort(in);


            short imageCount = readShort(in);

            byte[][] imageTable = new byte[imageCount][];
            for (int i = 0; i < imageCount; ++i)
            {

                imageTable[i] = new byte[2];

                in.read(imageTable[i], 0, 1);


                // Each frame refers to its image by the hash of the image's file name
                Integer hash = new Integer(readInt(in));
                // An unknown hash gives -1, and the array store below then throws, which the catch
                // turns into a null result.
                int imageIndex = hashes.indexOf(hash);


                loaded[imageIndex] = true;

                imageTable[i][1] = (byte)imageIndex;
            }


            // The animation reads the rest of its data from the same stream, so it must be built
            // before the stream is closed.
            SpriteAnimation g = new SpriteAnimation(imageTable, in, originX, originY, width, height);


            in.close();


            groups.addElement(g);

            return g;
        }
        catch (Exception e)
        {
            System.out.println("555555555~~~~bad");


            System.out.println(e);


            return null;
        }
    }

    public static void loadImages()
    {

        for (int i = 0; i < count; i++)
        {

            if (loaded[i])
            {
                try
                {
                    images.setElementAt(Image.createImage((String)paths.elementAt(i)), i);
                }
                catch (Exception e)
                {
                    // A failed image keeps its null slot.
                    System.out.println("mei tu pian a !!!");
                }
            }
        }
    }

    public static void updateAll()
    {

        for (int i = 0; i < groups.size(); ++i)
        {

            SpriteAnimation g = (SpriteAnimation)groups.elementAt(i);


            g.advance();
        }
    }

    public static void clear()
    {

        for (int i = 0; i < count; i++)
        {
            images.setElementAt(null, i);


            loaded[i] = false;
        }


        groups.removeAllElements();
    }

    // hash = hash * 33 + c over the characters
    private static int hash(String s)
    {
        // Sums wrap in int, so long names still give a value; for example "ab" gives 97*33+98 =
        // 3299.
        int hash = 0;


        for (int i = 0; i < s.length(); i++)
        {
            hash = (hash << 5) + hash + s.charAt(i);
        }

        return hash;
    }

    // Little-endian 16-bit value
    public static short readShort(InputStream in)
    {
        byte[] buf = new byte[2];


        try
        {
            in.read(buf, 0, 2);
        }
        catch (Exception e)
        {
        }


        // Masking stops sign extension: bytes 0x34, 0x12 give 0x1234 (4660). A failed read leaves
        // zeros.
        return (short)((buf[1] << 8 & 0xff00) + (buf[0] & 0xff));
    }

    // Little-endian 32-bit value
    private static int readInt(InputStream in)
    {
        byte[] buf = new byte[4];


        try
        {
            in.read(buf, 0, 4);
        }
        catch (Exception e)
        {
        }


        return (buf[3] << 24 & 0xff000000) + (buf[2] << 16 & 0x00ff0000) +
            (buf[1] << 8 & 0x0000ff00) + (buf[0] & 0x000000ff);
    }
}
