/*
 * Measures, draws and wraps text, and loads comma-separated number tables from resources. Every
 * public entry point first calls updateMode, which keeps bitmap glyph mode only when spacing is
 * greater than lineHeight and otherwise falls back to the platform font. The constructor fills
 * spacing by measuring one character with the font, and that value later sets both the line
 * advance and the mode choice. wrapText splits text at line breaks and then cuts each line into
 * chunks measured through measureSubstring. loadPictureTable reads a resource, inverts its bytes
 * through decodeUtf, splits the result into lines and parses each line into a row of integers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text rendering and wrapping helper. Supports both font-based rendering
 * and bitmap pixel glyph rendering.
 */
public final class TextLayout {
    private byte mode = 0;        // 0=font rendering, 1=bitmap glyph rendering
    private byte lineHeight = 12; // glyph grid size in pixels
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Font width of the measuring character. getAdvance adds 2 to it, and updateMode compares it
     * with lineHeight.
     */
    private byte spacing = 0;
    /**
     * Bitmap rows read by drawText, with one bit per pixel and the high bit leftmost.
     */
    private char[] glyphData = null;
    /**
     * A character's position in this string selects its bitmap in glyphData.
     */
    private String glyphChars = null;
    private int offsetX = 0;
    private int offsetY = 0;

    public TextLayout() {
        // Measure a wide character to decide between font and glyph rendering
        this.mode = 0;
        // getTextWidth requests mode 0, so this width comes from font.stringWidth. The byte cast
        // keeps only the low 8 bits of the width.
        this.spacing = (byte) this.getTextWidth("\u5f3a");
    }

    /** Inverts every byte and reads the result as a modified UTF-8 string. */
    private static String decodeUtf(byte[] data) {
        // A null array throws inside the try, so it also returns null. The bytes are inverted in
        // place, so the caller's array is changed. readUTF then expects a two-byte length prefix
        // at the start of the inverted data.
        try {
            for (int i = 0; i < data.length; ++i) {
                data[i] ^= 255;
            }

            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            String result = dataStream.readUTF();
            dataStream.close();
            byteStream.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the resource in 1024-byte blocks until read returns 0 or -1. A missing resource or
     * any read error gives null.
     */
    private byte[] loadResource(String path) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        byte[] result = null;
        byte[] buffer = new byte[1024];

        try {
            InputStream input = this.getClass().getResourceAsStream(path);
            if (input != null) {
                int read;
                while ((read = input.read(buffer)) > 0) {
                    dataStream.write(buffer, 0, read);
                }

                result = byteStream.toByteArray();
                input.close();
            }

            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Height of one text line. In mode 0, a spacing of 12 gives 14; in glyph mode the advance is
     * lineHeight, which is 12 by default.
     */
    private int getAdvance() {
        return this.mode == 0 ? this.spacing + 2 : this.lineHeight;
    }

    public final int getHeight() {
        this.updateMode((byte)0);
        return this.getAdvance();
    }

    /**
     * Gives the same result as getHeight.
     */
    public final int measureHeight(byte unused) {
        this.updateMode((byte)0);
        return this.getAdvance();
    }

    /**
     * Mode 0 asks the font. Glyph mode adds lineHeight or half of it for each character, so three
     * full-width characters at lineHeight 12 give 36.
     */
    private int measureText(String text) {
        if (this.mode == 0) {
            return this.font.stringWidth(text);
        } else {
            int length = text.length();
            int width = 0;

            for (int i = 0; i < length; ++i) {
                int glyphIndex;
                if ((glyphIndex = this.glyphChars.indexOf(text.substring(i, i + 1))) > 0 && glyphIndex < 0) {
                    width += this.lineHeight >> 1;
                } else {
                    width += this.lineHeight;
                }
            }

            return width;
        }
    }

    public final int getTextWidth(String text) {
        this.updateMode((byte)0);
        return this.measureText(text);
    }

    private int measureWidth(String text, byte newMode) {
        this.updateMode(newMode);
        return this.measureText(text);
    }

    private int measureSubstring(String text, int start, int length, byte newMode) {
        this.updateMode(newMode);
        // The font can measure a range directly. Glyph mode instead measures a copy of that range.
        return this.mode == 0 ? this.font.substringWidth(text, start, length) : this.measureText(text.substring(start, start + length));
    }

    /**
     * Mode 0 draws with the font, anchored at the top-left corner. Glyph mode draws each bitmap as
     * horizontal lines, and a character missing from glyphChars only moves the pen right by
     * lineHeight.
     */
    public final void drawText(Graphics g, String text, int x, int y, int color) {
        this.updateMode((byte)0);
        if (this.mode == 0) {
            g.setFont(this.font);
            g.setColor(color);
            g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            int penX = x;
            int runX = 0;
            int runY = 0;
            byte wideRows = (byte)(this.lineHeight - 1);
            byte narrowRows = this.lineHeight;
            if (text != null) {
                g.setColor(color);
                int length = text.length();

                for (int i = 0; i < length; ++i) {
                    int glyphIndex;
                    if ((glyphIndex = this.glyphChars.indexOf(text.substring(i, i + 1))) != -1) {
                        byte glyphWidth;
                        int dataOffset;
                        byte rows;
                        if (glyphIndex < 0) {
                            glyphWidth = (byte)(this.lineHeight >> 1);
                            // Each narrow glyph takes 12 entries.
                            dataOffset = (glyphIndex << 2) * 3;
                            rows = narrowRows;
                        } else {
                            glyphWidth = this.lineHeight;
                            // Each wide glyph takes 24 entries, so glyph index 2 starts at offset
                            // 48.
                            dataOffset = 0 + (glyphIndex << 3) * 3;
                            rows = wideRows;
                        }

                        // Number of entries per row, rounded up. A width of 12 gives (11>>3)+1 =
                        // 2.
                        int bytesPerRow = (glyphWidth - 1 >> 3) + 1;
                        byte runLength = 0;

                        // Draw each row as horizontal runs of set pixels
                        for (int row = 0; row < rows; ++row) {
                            for (int column = 0; column < bytesPerRow; ++column) {
                                // The first entry of a row holds 8 pixels and later ones hold 4,
                                // so two entries cover 12 columns.
                                int bits = column == 0 ? 8 : 4;

                                for (int bit = 0; bit < bits; ++bit) {
                                    if ((this.glyphData[dataOffset + row * bytesPerRow + column] & 128 >> bit) != 0) {
                                        // The first set bit of a run fixes the run's start point.
                                        // The run grows until a clear bit draws it as one line and
                                        // resets it.
                                        if (runLength == 0) {
                                            runX = penX + (column << 3) + bit;
                                            runY = y + row;
                                        }

                                        runLength++;
                                    } else if (runLength != 0) {
                                        g.drawLine(runX, runY, runX + (runLength - 1), runY);
                                        runLength = 0;
                                    }
                                }
                            }
                        }

                        penX += glyphWidth;
                    } else {
                        penX += this.lineHeight;
                    }
                }
            }
        }

    }

    /**
     * The request is honoured only when spacing exceeds lineHeight. With spacing 12 and lineHeight
     * 12, mode stays 0 whatever is passed.
     */
    private void updateMode(byte newMode) {
        this.mode = newMode;
        if (this.spacing <= this.lineHeight) {
            this.mode = 0;
        }

    }

    /**
     * Looks for "\n" only when there is no "\r". For "a\nb\rc" it returns 3, the position of the
     * "\r".
     */
    private static int indexOfNewline(String text) {
        int index;
        if ((index = text.indexOf("\r")) < 0) {
            index = text.indexOf("\n");
        }

        return index;
    }

    /**
     * Splits at line breaks and turns each break into a space. "ab\ncd" gives "ab" and "cd". A
     * break at the very start of the remaining text becomes a one-character line: " " when spaces
     * are kept, or "" after trimming, as for the "\n" of "\r\n".
     */
    private Vector splitLines(String text, boolean keepSpaces) {
        Vector lines = new Vector();
        int length = text.length();
        int position = 0;
        int newline = indexOfNewline(text);

        while (newline >= 0) {
            if (newline >= 0) {
                String line = newline == 0 ? text.substring(position, position + newline + 1) : text.substring(position, position + newline);
                line = line.replace('\r', ' ');
                line = line.replace('\n', ' ');
                if (!keepSpaces) {
                    line = line.trim();
                }

                lines.addElement(line);
            }

            if ((position += newline + 1) >= length) {
                break;
            }

            newline = indexOfNewline(text.substring(position, length));
        }

        if (position < length) {
            String rest = text.substring(position, length);
            if (!keepSpaces) {
                rest = rest.trim();
            }

            lines.addElement(rest);
        }

        return lines;
    }

    /**
     * Cuts each line into chunks no wider than maxWidth. The first guess is 15 characters, or 0
     * when the line is shorter than 15. With 6-pixel characters, maxWidth 50 and a 20-character
     * line, the search gives chunks of 8, 8 and 4 characters.
     */
    public final Vector wrapText(String text, byte unusedMode, int maxWidth, boolean unusedFlag) {
        new Vector();
        Vector result = new Vector();
        Vector lines = this.splitLines(text, true);

        for (int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
            String line = (String)lines.elementAt(lineIndex);
            int chunkLength = 15;
            int totalWidth = this.measureWidth(line, (byte)0);
            int length = line.length();
            int start = 0;
            int consumedWidth = 0;
            int chunkWidth = 0;
            int previousWidth = 0;
            boolean done = false;
            if (length < 15) {
                chunkLength = 0;
            }

            // The line is finished once the summed chunk widths reach its full measured width.
            while (consumedWidth < totalWidth) {
                // Grow or shrink the chunk until it fits the maximum width
                while (!done) {
                    // Grows while narrower and shrinks while wider. It stops on an exact fit, at
                    // the end of the line, or when a narrower width follows a too-wide one, so the
                    // chunk stays the last length that fit.
                    if ((chunkWidth = this.measureSubstring(line, start, chunkLength, (byte)0)) < maxWidth) {
                        if (previousWidth >= maxWidth) {
                            done = true;
                        } else {
                            previousWidth = chunkWidth;
                            ++chunkLength;
                            if (start + chunkLength > length) {
                                --chunkLength;
                                done = true;
                            }
                        }
                    } else if (chunkWidth == maxWidth) {
                        done = true;
                    } else {
                        previousWidth = chunkWidth;
                        --chunkLength;
                    }
                }

                previousWidth = 0;
                String chunk;
                // Empty chunks are not added to the result.
                if (!(chunk = line.substring(start, start + chunkLength)).equals("")) {
                    result.addElement(chunk);
                }

                start += chunkLength;
                consumedWidth += chunkWidth;
                done = false;
                // Near the end of the line the next search restarts from one character and grows
                // upward from there.
                if (start + chunkLength >= length) {
                    chunkLength = 1;
                }
            }
        }

        lines.removeAllElements();
        return result;
    }

    /**
     * The break character is kept as a trailing space, so "1,2\n3,4" gives "1,2 " and "3,4". A
     * break at position 0 adds no line, and the last piece is not trimmed.
     */
    private Vector splitLinesKeepEnds(String text, boolean unusedFlag) {
        Vector lines = new Vector();
        int length = text.length();
        int position = 0;
        int newline = indexOfNewline(text);

        while (newline >= 0) {
            if (newline > 0) {
                String line = text.substring(position, position + newline + 1);
                line = line.replace('\r', ' ');
                line = line.replace('\n', ' ');
                lines.addElement(line);
            }

            if ((position += newline + 1) >= length) {
                break;
            }

            newline = indexOfNewline(text.substring(position, length));
        }

        if (position < length) {
            lines.addElement(text.substring(position, length));
        }

        return lines;
    }

    /**
     * Fills a fixed array of 9 slots, and unused slots stay 0. Empty items are skipped and the
     * text after the last separator is parsed, so "5, 7,9" gives {5,7,9,0,...}. Integer.parseInt
     * throws on a non-numeric item, and a tenth value overruns the array.
     */
    private static int[] parseIntList(String text, String separator) {
        int[] values = new int[9];
        int length = text.length();
        int position = 0;
        int count = 0;

        for (int index = text.indexOf(separator); index >= 0; index = text.substring(position, length).indexOf(separator)) {
            String item;
            if (index > 0) {
                item = text.substring(position, position + index);
                values[count] = Integer.parseInt(item.trim());
                ++count;
            }

            if ((position += index + separator.length()) >= length) {
                break;
            }
        }

        if (position < length) {
            String rest = text.substring(position, length);
            values[count] = Integer.parseInt(rest.trim());
        }

        return values;
    }

    /**
     * Builds a table of 18 rows of 9 values. Rows with no matching line stay all zero, and the
     * first character of each line is dropped before its values are parsed.
     */
    public final int[][] loadPictureTable(String name) {
        int[][] table = new int[18][9];
        byte[] data = this.loadResource("/picture/sd/" + name);
        Vector lines = this.splitLinesKeepEnds(decodeUtf(data), true);

        for (int i = 0; i < lines.size(); ++i) {
            String line = (String)lines.elementAt(i);
            table[i] = parseIntList(line.substring(1, line.length()), ",");
        }

        return table;
    }
}
