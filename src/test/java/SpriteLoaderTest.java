/*
 * Builds tiny sprites with SpriteLoader.createSprite from the fixed palette and pixel data below
 * and reads them back with Image.getRGB. The tests check the colours, the transparent entry and
 * the transforms 0, 1, 2 and 4.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteLoaderTest {

    /**
     * These are opaque ARGB values as getRGB reports them. A transparent pixel is checked by its
     * alpha byte, value >>> 24, being 0.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    // Entry 0 black (drawn transparent), 1 red, 2 blue.
    private static final byte[] PALETTE = {0, 0, 0, (byte) 255, 0, 0, 0, 0, (byte) 255};
    // Two 3x2 frames; frame 1 is "red red transparent / blue blue blue".
    private static final byte[] DATA = {0, 0, 0, 0, 0, 0, 1, 1, 0, 2, 2, 2};

    @BeforeClass
    public static void startPhone() throws Exception {
        // Images need the emulator's display.
        Phone.start("--rms", "memory");
    }

    /**
     * Returns the pixels row by row, so index = y * width + x. For this 3x2 frame, rgb[3] is the
     * first pixel of the bottom row.
     */
    private static int[] pixels(int transform) {
        Image image = SpriteLoader.createSprite(3, 2, 3, DATA, PALETTE, 0, transform, 1, 0);
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void framePaletteAndTransparentEntry() {
        int[] rgb = pixels(0);
        assertEquals(RED, rgb[0]);
        assertEquals(RED, rgb[1]);
        assertEquals(0, rgb[2] >>> 24);
        assertEquals(BLUE, rgb[3]);
    }

    @Test
    public void transformFourMirrorsLeftToRight() {
        int[] rgb = pixels(4);
        // Mirrored, the top row reads transparent, red, red, and the bottom row stays all blue.
        assertEquals(0, rgb[0] >>> 24);
        assertEquals(RED, rgb[1]);
        assertEquals(RED, rgb[2]);
        assertEquals(BLUE, rgb[5]);
    }

    @Test
    public void transformTwoTurnsHalfWay() {
        int[] rgb = pixels(2);
        assertEquals(BLUE, rgb[0]);
        assertEquals(BLUE, rgb[2]);
        // A half turn puts the blue row on top and reverses the other row to transparent, red,
        // red.
        assertEquals(0, rgb[3] >>> 24);
        assertEquals(RED, rgb[4]);
        assertEquals(RED, rgb[5]);
    }

    @Test
    public void transformOneTurnsAQuarterClockwise() {
        Image image = SpriteLoader.createSprite(3, 2, 3, DATA, PALETTE, 0, 1, 1, 0);
        assertEquals(2, image.getWidth());
        assertEquals(3, image.getHeight());
        int[] rgb = new int[6];
        image.getRGB(rgb, 0, 2, 0, 0, 2, 3);
        // The bottom row (blue) becomes the left column, the top row the right one.
        assertEquals(BLUE, rgb[0]);
        assertEquals(RED, rgb[1]);
        assertEquals(0, rgb[5] >>> 24);
    }
}
