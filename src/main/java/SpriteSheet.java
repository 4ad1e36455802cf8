/*
 * Parses a binary sprite resource into a shared table of (x, y) points and per-frame arrays, loads
 * the images it names, and draws frames clipped to a viewport. load must run before any other
 * method. Frames come in two types: type 1 is a grid of cells, each holding an image number and a
 * source point index; type 2 is a list of parts, each holding an image, a position, a source and a
 * size point. Layers stored after the frames are folded into per-cell flag bits on the one flag
 * frame, which hasBit reads. Drawing reads cells and parts through getCellValue and getPartValue,
 * which take selector constants 30000 to 30006.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	/**
	 * Indexed by the image number stored in cell and part data; filled in modes 0 and 1.
	 */
	private Image[] images;
	/**
	 * Mode 1 only: per image, its cell-sized tiles in row-major order.
	 */
	private Image[][] tiles;
	/**
	 * Mode 2 only: per image, {{width, height}, width*height values}.
	 */
	private short[][][] pixels;
	/**
	 * Shared (x, y) pairs. Frame headers and cell and part slots store indices into this table,
	 * not coordinates.
	 */
	private short[][] points;
	private DataInputStream stream;
	// per frame: [0] header {type, offset point, size point[, grid point]}, [1] cell or part data
	private short[][][] frames;
	private String[] imageNames;
	private int totalLayers;
	private int frameCount;
	/**
	 * The grid frame whose cells carry a third slot of flag bits; load rejects a value that is not
	 * below frameCount.
	 */
	private int flagFrame;
	// 0: images, 1: images and cut tiles, 2: raw pixel data
	private byte mode;
	/**
	 * Set in mode 1 from the flag frame's cell size.
	 */
	private short tileWidth;
	private short tileHeight;

	public SpriteSheet(byte mode)
	{
		this.mode = mode;
	}

	/**
	 * totalLayers counts frames plus flag layers, so totalLayers - frameCount may be at most 15,
	 * one bit each. Both bad arguments and read errors are caught and printed, so the caller gets
	 * no exception and the object may be left only partly filled.
	 */
	public final void load(String path, int totalLayers, int frameCount, int flagFrame)
	{
		try
		{
			// the layers beyond frameCount become single flag bits, so at most 15 of them
			if ((totalLayers - frameCount > 15) || (flagFrame >= frameCount) || (totalLayers < 0) || (frameCount < 0) || (flagFrame < 0))
			{
				throw new IllegalArgumentException();
			}
			this.flagFrame = flagFrame;
			this.totalLayers = totalLayers;
			this.frameCount = frameCount;
			this.stream = new DataInputStream(getClass().getResourceAsStream(path));
			this.stream.skipBytes(10);
			// The name count is one unsigned byte, so there are at most 255 images.
			short nameCount = readByte(this.stream);
			this.imageNames = new String[nameCount];
			for (int n = 0; n < nameCount; n++)
			{
				String name = "";
				// Each name record is one skipped byte, a length byte, six skipped bytes, then
				// that many little-endian 16-bit characters.
				this.stream.skipBytes(1);
				short nameLength = readByte(this.stream);
				this.stream.skipBytes(6);
				for (int c = 0; c < nameLength; c++)
				{
					name = new StringBuffer().append(name).append((char) readShort(this.stream)).toString();
				}
				String fileName;
				// Mode 2 resolves names to raw .pixels files and every other mode to .png; the
				// leading slash makes them absolute resource paths.
				switch (this.mode)
				{
					case 2:
						fileName = new StringBuffer().append("/").append(name).append(".pixels").toString();
						break;
					default:
						fileName = new StringBuffer().append("/").append(name).append(".png").toString();
				}
				this.imageNames[n] = fileName;
			}
			int pointCount = readShort(this.stream);
			this.points = new short[pointCount][2];
			for (int p = 0; p < this.points.length; p++)
			{
				this.points[p][0] = readShort(this.stream);
				this.points[p][1] = readShort(this.stream);
			}
			// One byte between the point table and the first frame is skipped.
			this.stream.skip(1L);
			this.frames = new short[this.frameCount][][];
			for (int frame = 0; frame < this.frameCount; frame++)
			{
				short kind = readByte(this.stream);
				this.frames[frame] = new short[2][];
				// The high nibble of the kind byte picks the type: 0x20 is a grid, 0x40 a part
				// list. Any other kind leaves frames[frame][0] null.
				if ((kind & 0xF0) == 32)
				{
					// Grid header: [1] offset point, [2] cell size point, [3] grid point, whose x
					// is the row count and y the column count.
					this.frames[frame][0] = new short[4];
					this.frames[frame][0][0] = 1;
					for (int h = 0; h < 3; h++)
					{
						this.frames[frame][0][(h + 1)] = readShort(this.stream);
					}
					short cellCount = readShort(this.stream);
					// Cells are stored row-major. Flag-frame cells get three slots (image, source
					// point, flags starting at 0); other grid cells get two, which is the stride
					// getCellValue and hasBit expect.
					if (frame == this.flagFrame)
					{
						this.frames[frame][1] = new short[3 * cellCount];
						int pos = 0;
						for (int cell = 0; cell < cellCount; cell++)
						{
							this.stream.skip(1L);
							this.frames[frame][1][(pos++)] = readByte(this.stream);
							this.frames[frame][1][(pos++)] = readShort(this.stream);
							this.frames[frame][1][(pos++)] = 0;
						}
					}
					else
					{
						this.frames[frame][1] = new short[2 * cellCount];
						int pos = 0;
						for (int cell = 0; cell < cellCount; cell++)
						{
							this.stream.skip(1L);
							this.frames[frame][1][(pos++)] = readByte(this.stream);
							this.frames[frame][1][(pos++)] = readShort(this.stream);
						}
					}
				}
				else if ((kind & 0xF0) == 64)
				{
					// Part header: [1] offset point, [2] size point, which getWidth and getHeight
					// read.
					this.frames[frame][0] = new short[3];
					this.frames[frame][0][0] = 2;
					for (int h = 0; h < 2; h++)
					{
						this.frames[frame][0][(h + 1)] = readShort(this.stream);
					}
					short partCount = readShort(this.stream);
					this.frames[frame][1] = new short[4 * partCount];
					int pos = 0;
					for (int part = 0; part < partCount; part++)
					{
						this.stream.skip(1L);
						this.frames[frame][1][(pos++)] = readByte(this.stream);
						this.frames[frame][1][(pos++)] = readShort(this.stream);
						this.frames[frame][1][(pos++)] = readShort(this.stream);
						this.frames[frame][1][(pos++)] = readShort(this.stream);
					}
				}
			}
			// Each flag layer is 7 skipped bytes, a cell count, then per cell a skipped byte, an
			// image byte and two skipped bytes. Its cells are matched to the flag frame's cells by
			// position, and a cell whose image byte is not 255 gets bit "layer" added. Example: a
			// non-empty cell in layer 2 adds power(2, 2) = 4. Each layer touches a cell once, so
			// the addition acts as setting that bit.
			for (int layer = 0; layer < this.totalLayers - this.frameCount; layer++)
			{
				short cellCount;
				this.stream.skip(7L);
				cellCount = readShort(this.stream);
				for (int cell = 0; cell < cellCount; cell++)
				{
					this.stream.skip(1L);
					if (readByte(this.stream) != 255)
					{
						this.frames[this.flagFrame][1][(cell * 3 + 2)] = (short) (this.frames[this.flagFrame][1][(cell * 3 + 2)] + power(2, layer));
					}
					this.stream.skip(2L);
				}
			}
			// Images load only after parsing because mode 1 needs the flag frame's cell size.
			loadImages(this.imageNames);
			this.stream.close();
			System.gc();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			System.out.println("fuck, call MK");
		}
	}

	/**
	 * c is the column, r the row and b the bit. Anything out of range returns false instead of
	 * throwing. Example: with 10 columns, r = 2 and c = 3 give index 10*3*2 + 3*3 = 69, and the
	 * flags are at 71.
	 */
	public final boolean hasBit(int c, int r, int b)
	{
		if ((c < 0) || (c >= getColumns(this.flagFrame)) || (r < 0) || (r >= getRows(this.flagFrame)) || (b < 0) || (b >= 15))
		{
			return false;
		}
		int index = getColumns(this.flagFrame) * 3 * r + c * 3;
		if ((this.frames[this.flagFrame][1][index + 2] & 1 << b) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * For a grid this is cell width times columns, e.g. 16 * 20 = 320; for parts it is the size
	 * point's x; any other type gives -1.
	 */
	public final short getWidth(int frame)
	{
		switch (getType(frame))
		{
			case 1:
				return (short) (getCellWidth(frame) * getColumns(frame));
			case 2:
				return this.points[this.frames[frame][0][2]][0];
		}
		return -1;
	}

	public final short getHeight(int frame)
	{
		switch (getType(frame))
		{
			case 1:
				return (short) (getCellHeight(frame) * getRows(frame));
			case 2:
				return this.points[this.frames[frame][0][2]][1];
		}
		return -1;
	}

	/**
	 * Rows come from the grid point's x and columns from its y, the reverse of the width and
	 * height convention.
	 */
	public final short getRows(int frame)
	{
		if (getType(frame) == 1)
		{
			return this.points[this.frames[frame][0][3]][0];
		}
		return -1;
	}

	public final short getColumns(int frame)
	{
		if (getType(frame) == 1)
		{
			return this.points[this.frames[frame][0][3]][1];
		}
		return -1;
	}

	public final short getCellWidth(int frame)
	{
		if (getType(frame) == 1)
		{
			return this.points[this.frames[frame][0][2]][0];
		}
		return -1;
	}

	public final short getCellHeight(int frame)
	{
		if (getType(frame) == 1)
		{
			return this.points[this.frames[frame][0][2]][1];
		}
		return -1;
	}

	private short getType(int frame)
	{
		return this.frames[frame][0][0];
	}

	private short getOffsetX(int frame)
	{
		return this.points[this.frames[frame][0][1]][0];
	}

	private short getOffsetY(int frame)
	{
		return this.points[this.frames[frame][0][1]][1];
	}

	/**
	 * (left, top, width, height) is a viewport in frame coordinates. For grids, (screenX, screenY)
	 * is where that viewport lands, and only cells overlapping it are drawn. Part frames ignore
	 * screenX and screenY and draw each part at its own point plus the frame offset. Each draw
	 * leaves the Graphics clip set to the last cell or part drawn.
	 */
	public final void drawSprite(Graphics g, int frame, int screenX, int screenY, int left, int top, int width, int height)
	{
		int x = 0;
		switch (getType(frame))
		{
			case 1:
			{
				// Shifting back by the remainder makes a partly hidden first cell start above or
				// left of the screen origin. Example: cell height 16 and top 40 give startY =
				// screenY - 8.
				int startY = screenY - top % getCellHeight(frame);
				int startX = screenX - left % getCellWidth(frame);
				int firstRow = 0;
				int lastRow = 0;
				if (getOffsetY(frame) < top)
				{
					// Example with offset 0, cell height 16, top 40 and height 100: firstRow =
					// 40/16 = 2 and lastRow = 140/16 + 1 = 9, then clamped to the row count.
					firstRow = (top - getOffsetY(frame)) / getCellHeight(frame);
					lastRow = (top - getOffsetY(frame) + height) / getCellHeight(frame) + 1;
				}
				else
				{
					lastRow = height / getCellHeight(frame) + 1;
				}
				if (lastRow > getRows(frame))
				{
					lastRow = getRows(frame);
				}
				int firstColumn = 0;
				int lastColumn = 0;
				if (getOffsetX(frame) < left)
				{
					firstColumn = (left - getOffsetX(frame)) / getCellWidth(frame);
					lastColumn = (left - getOffsetX(frame) + width) / getCellWidth(frame) + 1;
				}
				else
				{
					lastColumn = width / getCellWidth(frame) + 1;
				}
				if (lastColumn > getColumns(frame))
				{
					lastColumn = getColumns(frame);
				}
				x = startX;
				int y = startY;
				for (int r = firstRow; r < lastRow; r++)
				{
					for (int c = firstColumn; c < lastColumn; c++)
					{
						// Image number 255 marks an empty cell, which is skipped but still
						// advances x.
						if (getCellValue(r, c, frame, 30000) != 255)
						{
							drawClipped(g, this.images[getCellValue(r, c, frame, 30000)], x, y, getCellValue(r, c, frame, 30001), getCellValue(r, c, frame, 30002), getCellWidth(frame), getCellHeight(frame));
						}
						x += getCellWidth(frame);
					}
					x = startX;
					y += getCellHeight(frame);
				}
				break;
			}
			case 2:
				for (int part = 0; part < this.frames[frame][1].length / 4; part++)
				{
					int partX = getPartValue(frame, part, 30003) + getOffsetX(frame);
					int partY = getPartValue(frame, part, 30004) + getOffsetY(frame);
					short partWidth = getPartValue(frame, part, 30005);
					short partHeight = getPartValue(frame, part, 30006);
					// The edges count as touching, so a part that only borders the viewport is
					// still drawn.
					if ((partX <= left + width) && (partX + partWidth >= left) && (partY <= top + height) && (partY + partHeight >= top))
					{
						short srcX = getPartValue(frame, part, 30001);
						short srcY = getPartValue(frame, part, 30002);
						short image = getPartValue(frame, part, 30000);
						drawClipped(g, this.images[image], partX, partY, srcX, srcY, partWidth, partHeight);
					}
				}
		}
	}

	/**
	 * A failed image is reported and its slot left null. In mode 2 a failed file leaves a null
	 * pixel entry.
	 */
	private void loadImages(String[] names)
	{
		switch (this.mode)
		{
			case 0:
				this.images = new Image[names.length];
				for (int i = 0; i < names.length; i++)
				{
					try
					{
						this.images[i] = Image.createImage(names[i]);
					}
					catch (IOException e)
					{
						System.out.println(new StringBuffer().append("read image error : ").append(names[i]).toString());
					}
				}
				break;
			case 1:
				this.images = new Image[names.length];
				this.tiles = new Image[names.length][];
				for (int i = 0; i < names.length; i++)
				{
					try
					{
						this.images[i] = Image.createImage(names[i]);
					}
					catch (IOException e)
					{
						System.out.println(new StringBuffer().append("read image error : ").append(names[i]).toString());
					}
				}
				int tile;
				for (int i = 0; i < names.length; i++)
				{
					try
					{
						// Mode 1 decodes each image a second time in order to cut it. Example: a
						// 64x32 image with 16x16 cells gives 4 * 2 = 8 tiles, tile index row*4 +
						// column; edge pixels beyond a whole tile are dropped.
						Image image = Image.createImage(names[i]);
						int imageWidth = image.getWidth();
						int imageHeight = image.getHeight();
						this.tileWidth = getCellWidth(this.flagFrame);
						this.tileHeight = getCellHeight(this.flagFrame);
						tile = 0;
						int tileCount = imageWidth / this.tileWidth * (imageHeight / this.tileHeight);
						this.tiles[i] = new Image[tileCount];
						// cut the image into cell-sized tiles, row by row
						for (int row = 0; row < imageHeight / this.tileHeight; row++) {
							for (int column = 0; column < imageWidth / this.tileWidth; column++) {
								Image tileImage = Image.createImage(this.tileWidth, this.tileHeight);
								// Anchor 20 is TOP|LEFT; the negative offset moves the wanted tile
								// onto the new image's origin.
								tileImage.getGraphics().drawImage(image, -(column * this.tileWidth), -(row * this.tileHeight), 20);
								this.tiles[i][(tile++)] = tileImage;
							}
						}
					}
					catch (IOException e)
					{
						System.out.println(new StringBuffer().append("read image error : ").append(names[i]).toString());
					}
				}
				break;
			case 2:
				this.pixels = new short[names.length][][];
				for (int i = 0; i < names.length; i++) {
					this.pixels[i] = loadPixels(names[i]);
				}
				break;
			default:
				break;
		}
	}

	private static short readByte(DataInputStream in)
		throws IOException
	{
		// Returns 0 to 255, so image numbers and counts read this way are never negative.
		return (short) in.readUnsignedByte();
	}

	// little-endian 16-bit value
	private static short readShort(DataInputStream in)
		throws IOException
	{
		// Low byte first. Example: bytes 0x34, 0x12 give 0x1234; results of 0x8000 or more become
		// negative shorts.
		byte[] data = new byte[2];
		in.readFully(data, 0, 2);

		return (short)(data[0] & 0xFF | data[1] << 8 & 0xFF00);
	}

	/**
	 * p selects 30000 for the image number, 30001 for the source x and 30002 for the source y.
	 * Returns -1 for a frame that is not a grid and -2 for an unknown selector. The row stride is
	 * columns*3 on the flag frame and columns*2 elsewhere.
	 */
	private short getCellValue(int row, int column, int frame, int p)
	{
		if (getType(frame) != 1)
		{
			return -1;
		}
		int idx = 0;
		if (frame == this.flagFrame) {
			idx = getColumns(frame) * 3 * row + column * 3;
		} else {
			idx = getColumns(frame) * 2 * row + column * 2;
		}
		switch (p)
		{
			case 30000:
				return this.frames[frame][1][idx];
			case 30001:
				return this.points[this.frames[frame][1][(idx + 1)]][0];
			case 30002:
				return this.points[this.frames[frame][1][(idx + 1)]][1];
		}
		return -2;
	}

	/**
	 * Selectors: 30000 image, 30001 and 30002 source x and y, 30003 and 30004 position, 30005 and
	 * 30006 size. Returns -1 for frames that are not part lists and -2 for an unknown selector.
	 */
	private short getPartValue(int frame, int index, int part)
	{
		if (getType(frame) != 2) {
			return -1;
		}
		switch (part)
		{
			case 30000:
				return this.frames[frame][1][(index * 4)];
			case 30003:
				return this.points[this.frames[frame][1][(index * 4 + 1)]][0];
			case 30004:
				return this.points[this.frames[frame][1][(index * 4 + 1)]][1];
			case 30001:
				return this.points[this.frames[frame][1][(index * 4 + 2)]][0];
			case 30002:
				return this.points[this.frames[frame][1][(index * 4 + 2)]][1];
			case 30005:
				return this.points[this.frames[frame][1][(index * 4 + 3)]][0];
			case 30006:
				return this.points[this.frames[frame][1][(index * 4 + 3)]][1];
		}
		return -2;
	}

	/**
	 * Example: power(2, 3) starts at 2 and multiplies twice, giving 8. Exponent 0 gives 1, and a
	 * negative exponent gives base unchanged.
	 */
	private static int power(int base, int exponent)
	{
		int result = base;
		if (exponent == 0) {
			return 1;
		}
		for (int j = 0; j < exponent - 1; j++) {
			result *= base;
		}
		return result;
	}

	/**
	 * File layout: width, height, then width*height little-endian 16-bit values. Any exception
	 * makes the result null.
	 */
	private short[][] loadPixels(String path)
	{
		DataInputStream in = null;
		short[][] data;
		try
		{
			in = new DataInputStream(getClass().getResourceAsStream(path));
			int width = readShort(in);
			int height = readShort(in);
			data = new short[2][];
			data[0] = new short[2];
			data[1] = new short[width * height];
			data[0][0] = (short) width;
			data[0][1] = (short) height;
			for (int k = 0; k < data[1].length; k++) {
				data[1][k] = readShort(in);
			}
			in.close();
		}
		catch (Exception e)
		{
			return null;
		}
		System.gc();
		return data;
	}

	/**
	 * Clips to the destination rectangle, then shifts the image so that the source point lands at
	 * (x, y). Example: source (32, 16) drawn at (100, 50) places the image at (68, 34).
	 */
	private static void drawClipped(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height)
	{
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 20);
	}
}
