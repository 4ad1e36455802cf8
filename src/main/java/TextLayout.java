/*
 * Extracts a block of UTF-16LE text from a resource, wraps it into lines and pages that fit a box
 * for a given font, and draws one page or scrolls the whole text. load runs loadText and then
 * wrapText. drawPage relies on the lineStarts, lineEnds and pageStarts arrays from the last wrap,
 * using 1-based line and page numbers. A backslash followed by one of the two break characters
 * forces a line break, or a page and section break.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
  /**
   * Each row is a closing-tag name that loadText matches; load's tag argument indexes these rows.
   */
  public static final char[][] tagNames = { { 72, 49 }, { 72, 50 }, { 72, 51 }, { 65 }, { 83 }, { 71 }, { 100 }, { 71 }, { 67 } };
  /**
   * The character after a backslash: [0] ends the line, [1] also starts a new page and section.
   */
  public static final char[] breakTags = { 110, 112 };
  private char[] text;
  private int textLength;
  private int pageCount;
  private int lineCount;
  private int boxHeight;
  /**
   * 1-based page numbers at which a section begins.
   */
  private int[] sectionPages;
  /**
   * Pixels scrolled in align mode 4; -1 after reset makes the next scroll restart.
   */
  private int scrollOffset;
  private int textHeight;
  /**
   * Per line, the index of its first character and the index just past its last one.
   */
  private int[] lineStarts;
  private int[] lineEnds;
  /**
   * Per page, its first line as a 1-based line number.
   */
  private int[] pageStarts;
  private int boxWidth;
  private int lineHeight;
  /**
   * 3 centres each line, 4 scrolls centred lines through the box, anything else draws
   * left-aligned.
   */
  private int align;
  private int wrapMode;

  public TextLayout(int fontHeight, int wrapMode)
  {
    // Three pixels of spacing below each line. A wrapMode of 0 breaks at any character; any other
    // value breaks at spaces.
    this.lineHeight = (fontHeight + 3);
    this.wrapMode = wrapMode;
  }

  /**
   * After this, drawPage needs a new load because pageStarts and lineStarts are null.
   */
  public final void reset()
  {
    this.textLength = 0;
    this.text = null;
    this.pageStarts = null;
    this.lineStarts = null;
    this.scrollOffset = -1;
  }

  public final int getPageCount()
  {
    return this.pageCount;
  }

  public final void drawPage(Graphics g, int page, int x, int y)
  {
    int drawX = x;
    int drawY = y;
    char[] chars = this.text;
    int line = this.pageStarts[(page - 1)];
    int lastLine = page < this.pageCount ? this.pageStarts[page] - 1 : this.lineCount;
    Font font = g.getFont();
    switch (this.align) {
    case 3:
      do
      {
        int start = this.lineStarts[(line - 1)];
        int end = this.lineEnds[(line - 1)];
        int length = end - start;
        if (length != 0) {
          // Centring: the leftover box width is split in half, e.g. box 100 and text 60 give x +
          // 20.
          g.drawChars(chars, start, length, x + (this.boxWidth - font.charsWidth(chars, start, length)) / 2, drawY, 20);
        }
        drawY += this.lineHeight;
      }
      while (line++ < lastLine);
      break;
    case 4:
      // the whole text scrolls upward through the box, one pixel per call
      line = this.pageStarts[0];
      // Scrolling ignores the page argument and runs every line from the first.
      lastLine = this.lineCount;
      int bottom = y + this.boxHeight;
      // The offset grows one pixel per call until the text has fully passed (textHeight +
      // boxHeight), then restarts at lineHeight. Example: lineHeight 15 and boxHeight 100 put the
      // first line at y + 85 again.
      if ((this.scrollOffset >= 0) && (this.scrollOffset <= this.textHeight + this.boxHeight)) {
        this.scrollOffset += 1;
      } else {
        this.scrollOffset = this.lineHeight;
      }
      drawY = bottom - this.scrollOffset;
      // The clip stays set to the box after drawing.
      g.setClip(x, y, this.boxWidth, this.boxHeight);
      for (; ; line++)
      {
        int start = this.lineStarts[(line - 1)];
        int end = this.lineEnds[(line - 1)];
        int length = end - start;
        // Only lines whose top lies between y - lineHeight and the box bottom are drawn.
        if ((length != 0) && (drawY > y - this.lineHeight) && (drawY < bottom)) {
          g.drawChars(chars, start, length, x + (this.boxWidth - font.charsWidth(chars, start, length)) / 2, drawY, 20);
        }
        drawY += this.lineHeight;
        if (line >= lastLine) {
          break;
        }
      }
      break;
    default:
      do
      {
        int start = this.lineStarts[(line - 1)];
        int end = this.lineEnds[(line - 1)];
        int length = end - start;
        if (length != 0) {
          g.drawChars(chars, start, length, drawX, drawY, 20);
        }
        drawY += this.lineHeight;
      }
      while (line++ < lastLine);
    }
  }

  /**
   * Fills scratch arrays as long as the text, then copies only the used part into the fields. Each
   * page counts pageY from the top of its first line; a line that would start at or past maxHeight
   * opens a new page.
   */
  private void wrapText(Font font, int align, int maxWidth, int maxHeight)
  {
    if (this.text == null) {
      throw new NullPointerException();
    }
    char next;
    this.boxWidth = maxWidth;
    this.boxHeight = maxHeight;
    char[] chars = this.text;
    this.align = align;
    int[] starts = new int[this.textLength];
    int[] ends = new int[this.textLength];
    int[] pages = new int[this.textLength];
    int[] sections = new int[this.textLength];
    int lineTotal = 0;
    int pageTotal = 0;
    int pos = 0;
    int sectionTotal = 0;
    int lineWidth = 0;
    // Starting at maxHeight makes the first line open page 1 and section 1.
    int pageY = maxHeight;
    int length = this.textLength;
    int breakFound = 0;
    int newSection = 1;
    if (this.wrapMode == 0)
    {
      // break lines at any character
      while (pos < length)
      {
        starts[(lineTotal++)] = pos;
        if (pageY >= maxHeight)
        {
          pages[(pageTotal++)] = lineTotal;
          // Example: lineHeight 15 and maxHeight 60 give pageY of 12, 27, 42, then 57 after four
          // lines. The next line then reaches 72, opens page 2, and each page holds 4 lines (57
          // px).
          pageY = this.lineHeight - 3;
          if (newSection != 0)
          {
            sections[(sectionTotal++)] = pageTotal;
            newSection = 0;
          }
        }
        // The running width already includes the next character, so the line stops before the
        // character that would reach maxWidth.
        int charsWidth = font.charWidth(chars[pos]);
        while ( (charsWidth < maxWidth) && (pos < length) )
        {
          char ch = chars[(pos++)];
          if (ch == '\\')
          {
            // A backslash followed by another character is kept as ordinary text.
            next = chars[pos];
            if (next == breakTags[0])
            {
              pos++;
              breakFound = 1;
              break;
            }
            if (next == breakTags[1])
            {
              pos++;
              breakFound = 1;
              // Setting pageY to maxHeight forces the next line onto a new page; newSection
              // records that page in sectionPages.
              pageY = maxHeight;
              newSection = 1;
              break;
            }
          }
          charsWidth += font.charWidth(chars[(pos < length ? pos : length - 1)]);
        }
        // pos - 2 leaves the backslash and the break character out of the drawn line.
        ends[(lineTotal - 1)] = (breakFound != 0 ? pos - 2 : pos);
        breakFound = 0;
        pageY += this.lineHeight;
      }
    } else {
      // break lines at spaces only
      int nextStart = 0;
      // lineEnd is the end of the last word accepted. lineWidth is the width of completed words on
      // the line, and wordWidth the width of the word being read.
      int lineEnd = 0;
      int wordWidth = 0;
      while (pos < length)
      {
        starts[(lineTotal++)] = nextStart;
        if (pageY >= maxHeight)
        {
          pages[(pageTotal++)] = lineTotal;
          pageY = this.lineHeight - 3;
          if (newSection != 0)
          {
            sections[(sectionTotal++)] = pageTotal;
            newSection = 0;
          }
        }
        while (pos < length)
        {
          char ch = chars[(pos++)];
          if (ch == '\\')
          {
            next = chars[pos];
            if ( (lineWidth != 0) && (lineWidth + wordWidth > maxWidth) && ((next == breakTags[0]) || (next == breakTags[1])) )
            {
              // the word before the break does not fit: the line ends before it
              lineWidth = 0;
              // Stepping back one makes the next line reread the backslash, so the break applies
              // after the word that moved down.
              wordWidth = 0;
              pos--;
              break;
            }
            if (next == breakTags[0])
            {
              pos++;
              breakFound = 1;
              nextStart = pos;
              lineEnd = pos - 2;
              lineWidth = 0;
              wordWidth = 0;
              break;
            }
            if (next == breakTags[1])
            {
              pos++;
              pageY = maxHeight;
              breakFound = 1;
              newSection = 1;
              nextStart = pos;
              lineEnd = pos - 2;
              lineWidth = 0;
              wordWidth = 0;
              break;
            }
          }
          else if ( (ch == ' ') || (pos >= length) )
          {
            // The word does not fit, so the line ends at lineEnd. Stepping pos back rereads this
            // space on the next pass, with the word's width already carried in lineWidth.
            if (lineWidth + wordWidth > maxWidth)
            {
              lineWidth = wordWidth;
              wordWidth = 0;
              pos--;
              break;
            }
            lineWidth += wordWidth;
            wordWidth = 0;
            // The next line would start after the space, and lineEnd excludes it.
            nextStart = pos;
            lineEnd = pos - 1;
          }
          wordWidth += font.charWidth(chars[(pos < length ? pos : length - 1)]);
        }
        if ( (pos >= length) && (breakFound == 0) ) {
          // Text that ends without a break runs to the last character.
          lineEnd = length;
        }
        breakFound = 0;
        ends[(lineTotal - 1)] = lineEnd;
        pageY += this.lineHeight;
      }
    }
  this.lineStarts = new int[lineTotal];
  System.arraycopy(starts, 0, this.lineStarts, 0, lineTotal);

  this.lineEnds = new int[lineTotal];
  System.arraycopy(ends, 0, this.lineEnds, 0, lineTotal);

  this.pageStarts = new int[pageTotal];
  System.arraycopy(pages, 0, this.pageStarts, 0, pageTotal);

  this.sectionPages = new int[sectionTotal];
  System.arraycopy(sections, 0, this.sectionPages, 0, sectionTotal);

  this.lineCount = lineTotal;
  this.pageCount = pageTotal;
  // The scroll in drawPage stops after textHeight + boxHeight; the 10 extra pixels act as a
  // margin.
  this.textHeight = (this.lineHeight * this.lineCount + 10);
  }

  /**
   * maxWidth and maxHeight are the box in pixels. wrapText throws NullPointerException if loadText
   * produced no text array.
   */
  public final void load(String path, int tag, Font font, int align, int maxWidth, int maxHeight)
  {
    loadText(path, tag, null);
    wrapText(font, align, maxWidth, maxHeight);
  }

  // reads the UTF-16LE text between the first and the second closing tag named by tagNames[tag]
  private void loadText(String path, int tag, String suffix)
  {
    // Only closing tags are compared with the name. The first match starts capture and the second
    // ends it; reaching end of file before that keeps everything captured. Read errors are
    // rethrown as IllegalArgumentException.
    try
    {
      DataInputStream in = new DataInputStream("a".getClass().getResourceAsStream(path));
      System.out.println("" + tagNames[tag][0]);
      int nameLength = tagNames[tag].length;
      char[] tagBuffer;
      char[] tagName;
      if (tag == 1000)
      {
        int baseLength = nameLength;
        nameLength += suffix.length();
        tagName = new char[nameLength];
        System.arraycopy(tagNames[tag], 0, tagName, 0, baseLength);
        char[] suffixChars = suffix.toCharArray();
        System.arraycopy(suffixChars, 0, tagName, baseLength, suffixChars.length);
      }
      else
      {
        tagName = new char[nameLength];
        System.arraycopy(tagNames[tag], 0, tagName, 0, nameLength);
      }
      tagBuffer = new char[10];

      char[] textBuffer = new char[1024];
      int tagLength = 0;
      int textSize = 0;
      int started = 0;
      int finished = 0;
      int hasContent = 0;
      // skip the first character
      readChar(in);
      try
      {
        while (true)
        {
          char c = readChar(in);
          // Line breaks in the file are dropped, so only break tags in the text make new lines.
          if ( (c == '\n') || (c == '\r') ) {
            continue;
          }
          if (c == '<')
          {
            c = readChar(in);
            if (c == '/')
            {
              do
              {
                tagBuffer[(tagLength++)] = readChar(in);
              } while (tagBuffer[(tagLength - 1)] != '>');

              tagLength--;
              if (tagLength == nameLength)
              {
                for (int i = 0; i < tagLength; i++) {
                  if (tagBuffer[i] != tagName[i])
                  {
                    tagLength = 0;
                    break;
                  }
                }
                if (tagLength != 0) {
                  if (started != 0) {
                    finished = 1;
                  } else {
                    started = 1;
                  }
                }
              }
              tagLength = 0;
            }
          }
          else if (started != 0) {
            // hasContent is set by the first ordinary character after the start tag, so the start
            // tag's own characters are never stored.
            hasContent = 1;
          }
          if ( (started == 0) || (hasContent == 0) ) {
            continue;
          }
          if (finished != 0) {
            break;
          }
          // The buffer doubles when full, e.g. 1024 to 2048 characters.
          if (textSize == textBuffer.length)
          {
            char[] larger = new char[textSize * 2];
            System.arraycopy(textBuffer, 0, larger, 0, textSize);
            textBuffer = larger;
          }
          textBuffer[(textSize++)] = c;
        }
      }
      catch (EOFException e)
      {
      }
      in.close();
      this.text = null;
      // The text is copied to an array exactly textSize long, so wrapText can use text.length
      // bounds directly.
      this.textLength = textSize;
      this.text = new char[this.textLength];
      System.arraycopy(textBuffer, 0, this.text, 0, this.textLength);
      System.gc();
      return;
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException();
    }
  }

  // little-endian 16-bit character
  private static char readChar(DataInputStream in)
    throws IOException
  {
    // Low byte first: bytes 0x41, 0x00 give 0x0041. If either read returns -1, EOFException is
    // thrown, which loadText treats as the end of input.
    int low = in.read();
    int high = in.read();

    if ( (low | high) < 0)
    {
      throw new EOFException();
    }
    return (char)((high << 8) + (low << 0));
  }
}
