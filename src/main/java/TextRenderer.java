/*
 * Draws bitmap text onto TrainingCanvas.backBuffer by clipping glyph sheets. drawTextClipped first
 * measures the lowercased string with charAdvance to apply alignment. Then, for each character, it
 * clips the back buffer to one glyph cell intersected with a caller's rectangle, and offsets the
 * sheet so the cell from charIndex lands at the pen position. Font size picks the sheet, cell size
 * and advance table. A shared highlightIndex lets repeated calls step a highlighted character
 * along font-2 text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    /**
     * Glyph sheets laid out as rows of 10 cells indexed by charIndex; the static block loads the
     * small and medium sheets.
     */
    public static Image smallCharsImage;
    public static Image mediumCharsImage;
    public static Image altCharsImage;
    public static Image defaultCharsImage;

    /**
     * Cell sizes that set the clip box and sheet offset; the pen advance per character comes from
     * charAdvance instead.
     */
    public static int smallCharWidth  = 9;
    public static int smallCharHeight = 7;
    public static int altCharWidth    = 9;
    public static int altCharHeight   = 10;
    public static int defaultCharWidth  = 14;
    public static int defaultCharHeight = 19;

    /**
     * Shared by every call, so the highlight position carries from one drawn string to the next.
     */
    public static int highlightIndex = 0;

    static {
        // A failed load is swallowed, leaving the sheet null.
        try {
            smallCharsImage = Image.createImage("/SmallChars.i");
            mediumCharsImage = Image.createImage("/MediumChars.i");
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same advances as drawing, so it gives the drawn width; for example "Hi" in font 1
     * is 6 + 3 = 9.
     */
    public static int measureWidth(String str, int fontSize) {
        str = str.toLowerCase();
        int width = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            width += charAdvance(str.charAt(i), fontSize);
        }
        return width;
    }

    public static void drawText(String str, int x, int y,
                                int fontSize, int align,
                                int highlight) {
        // Clips to the whole 176x204 screen.
        drawTextClipped(str, x, y, fontSize, align, highlight,
                        0, 0, 176, 204);
    }

    public static void drawTextClipped(String str, int x, int y,
                                       int fontSize, int align,
                                       int highlight,
                                       int cx, int cy,
                                       int cw, int ch) {
        // Lowercasing means only the lowercase entries of the metric tables and charIndex are ever
        // hit.
        str = str.toLowerCase();
        if (align == 2) {
            x--;
        }
        int startX = x;
        int charW = 0;
        int charH = 0;
        int len = str.length();

        // Each call advances the highlight by one and wraps after passing len. For "abc" it goes
        // 1, 2, 3, 0, and at 3 no character is highlighted.
        if (highlight == 1 && fontSize == 2) {
            highlightIndex++;
            if (highlightIndex > len) {
                highlightIndex = 0;
            }
        }

        // This first pass leaves x at startX plus the total width.
        for (int i = 0; i < len; i++) {
            x += charAdvance(str.charAt(i), fontSize);
        }

        int drawX;
        // Align 0 starts at x, 1 centres and any other value right-aligns. For example, centring
        // "hi" in font 1 (width 9) at x 88 gives drawX = 84.
        if (align == 0) {
            drawX = startX;
        } else if (align == 1) {
            drawX = startX - (x - startX) / 2;
        } else {
            drawX = startX - (x - startX);
        }

        for (int i = 0; i < len; i++) {
            int charIndex = charIndex(str.charAt(i));
            int adv = charAdvance(str.charAt(i), fontSize);
            // glyph sheets hold 10 characters per row
            int row = charIndex / 10;

            int clipX, clipY, clipW, clipH;

            // Clip origin is the later of glyph start and clip-rectangle start on each axis.
            clipX = drawX < cx ? cx : drawX;
            clipY = y < cy ? cy : y;

            // Glyphs starting at or past the screen's right or bottom edge are not drawn, but
            // drawX still advances.
            if (!(drawX >= 176 || y >= 204)) {

                if (fontSize == 1) {
                    // Width is cut to the clip's right edge or to the part past its left edge. For
                    // example, cx 10, cw 50 and drawX 55 gives 60 - 55 = 5 pixels.
                    if (drawX + smallCharWidth > cx + cw) {
                        clipW = cx + cw - drawX;
                        if (clipW > cw) clipW = cw;
                    } else if (drawX < cx) {
                        clipW = drawX + smallCharWidth - cx;
                    } else {
                        clipW = smallCharWidth;
                    }

                    if (y + smallCharHeight > cy + ch) {
                        clipH = cy + ch - y;
                        if (clipH > ch) clipH = ch;
                    } else if (y < cy) {
                        clipH = y + smallCharHeight - cy;
                    } else {
                        clipH = smallCharHeight;
                    }

                    if (clipW > 0 && clipH > 0) {
                        TrainingCanvas.backBuffer.setClip(clipX, clipY, clipW, clipH);
                        // Shifts the sheet so cell (charIndex % 10, row) lands at (drawX, y). For
                        // 'k' (index 10), row 1 makes the sheet draw at y - 7.
                        TrainingCanvas.backBuffer.drawImage(smallCharsImage,
                            drawX - (charIndex - 10 * row) * smallCharWidth,
                            y - smallCharHeight * row,
                            Graphics.TOP | Graphics.LEFT);
                    }

                } else if (fontSize == 2 || fontSize == 4) {
                    if (drawX + altCharWidth > cx + cw) {
                        clipW = cx + cw - drawX;
                        if (clipW > cw) clipW = cw;
                    } else if (drawX < cx) {
                        clipW = drawX + altCharWidth - cx;
                    } else {
                        clipW = altCharWidth;
                    }

                    if (y + altCharHeight > cy + ch) {
                        clipH = cy + ch - y;
                        if (clipH > ch) clipH = ch;
                    } else if (y < cy) {
                        clipH = y + altCharHeight - cy;
                    } else {
                        clipH = altCharHeight;
                    }

                    if (clipW > 0 && clipH > 0) {
                        TrainingCanvas.backBuffer.setClip(clipX, clipY, clipW, clipH);
                        // With highlight 1, only the character at highlightIndex uses the medium
                        // sheet; font 4 always uses the alt sheet.
                        if (fontSize == 2 && (highlight == 0 || highlightIndex == i)) {
                            TrainingCanvas.backBuffer.drawImage(mediumCharsImage,
                                drawX - (charIndex - 10 * row) * altCharWidth,
                                y - altCharHeight * row,
                                Graphics.TOP | Graphics.LEFT);
                        } else {
                            TrainingCanvas.backBuffer.drawImage(altCharsImage,
                                drawX - (charIndex - 10 * row) * altCharWidth,
                                y - altCharHeight * row,
                                Graphics.TOP | Graphics.LEFT);
                        }
                    }

                } else {
                    // Default metrics serve every fontSize other than 1, 2 and 4.
                    if (drawX + defaultCharWidth > cx + cw) {
                        clipW = cx + cw - drawX;
                        if (clipW > cw) clipW = cw;
                    } else if (drawX < cx) {
                        clipW = drawX + defaultCharWidth - cx;
                    } else {
                        clipW = defaultCharWidth;
                    }

                    if (y + defaultCharHeight > cy + ch) {
                        clipH = cy + ch - y;
                        if (clipH > ch) clipH = ch;
                    } else if (y < cy) {
                        clipH = y + defaultCharHeight - cy;
                    } else {
                        clipH = defaultCharHeight;
                    }

                    if (clipW > 0 && clipH > 0) {
                        TrainingCanvas.backBuffer.setClip(clipX, clipY, clipW, clipH);
                        TrainingCanvas.backBuffer.drawImage(defaultCharsImage,
                            drawX - (charIndex - 10 * row) * defaultCharWidth,
                            y - defaultCharHeight * row,
                            Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // Advances are often smaller than the cell width, so neighbouring glyph clip boxes
            // overlap.
            drawX += adv;
        }

        // Restores the full-screen clip for later drawing.
        TrainingCanvas.backBuffer.setClip(0, 0, 176, 204);
    }

    /**
     * Checks tables in order and returns the first match, or the font's default width.
     */
    private static int charAdvance(char ch, int fontSize) {
        if (fontSize == 1) {
            if ("gmnoqtvxy4&*#".indexOf(ch) != -1) return 7;
            if ("-".indexOf(ch) != -1) return 5;
            if ("1()/".indexOf(ch) != -1) return 4;
            if (" i:.'!,".indexOf(ch) != -1) return 3;
            if ("w".indexOf(ch) != -1) return 9;
            return 6;
        } else if (fontSize == 2 || fontSize == 4) {
            if ("mw/@".indexOf(ch) != -1) return 9;
            if ("ij1".indexOf(ch) != -1) return 6;
            if (":.'!".indexOf(ch) != -1) return 4;
            if ("(),".indexOf(ch) != -1) return 5;
            return 8;
        } else {
            if ("mv@".indexOf(ch) != -1) return 14;
            if ("t".indexOf(ch) != -1) return 13;
            if ("ahrwxz&*".indexOf(ch) != -1) return 12;
            if ("n/#".indexOf(ch) != -1) return 11;
            if ("cefgkloqs40".indexOf(ch) != -1) return 10;
            if ("bj38*".indexOf(ch) != -1) return 8;
            if ("[]".indexOf(ch) != -1) return 6;
            if ("1:,".indexOf(ch) != -1) return 5;
            if ("i.'!".indexOf(ch) != -1) return 4;
            return 9;
        }
    }

    /**
     * Letters map to 0-25 and '1'-'9' to 26-34. The punctuation string then starts at 35 ('0') and
     * ends with space at 50. Any other character gives -1 + 35 = 34, the same cell as '9'.
     */
    private static int charIndex(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        }
        if (ch >= 'a' && ch <= 'z') {
            return ch - 'a';
        }
        if (ch >= '1' && ch <= '9') {
            return ch - '1' + 26;
        }
        return "0:-()./&'@!,?*# ".indexOf(ch) + 35;
    }
}
