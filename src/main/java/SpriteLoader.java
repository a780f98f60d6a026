import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {

    /**
     * The whole resource as bytes, read from the jar the way TrainingCanvas.readLines reads its
     * text. A missing resource gives an empty array.
     */
    public static byte[] readBytes(String path) {
        // path.getClass() is String's class, so the absolute path is resolved from the jar root,
        // as in Haptics.
        InputStream in = path.getClass().getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (in != null) {
                int read;
                while ((read = in.read()) != -1) {
                    out.write(read);
                }
                in.close();
            }
        } catch (Exception e) {
            System.out.println("Error " + e);
        }
        // After a read error this returns the bytes read so far.
        return out.toByteArray();
    }

    /**
     * One frame of a palette sprite. The .p data holds "colours" RGB triples per palette, the .d
     * data one palette entry per pixel, row by row, frames one after another. Transform bit 4
     * mirrors left to right, then the low two bits turn the frame that many quarter turns
     * clockwise. The palette entry "transparent" is drawn fully transparent.
     */
    public static Image createSprite(int width, int height, int colours, byte[] data, byte[] palette,
                                     int paletteIndex, int transform, int frame, int transparent) {
        int turns = transform & 3;
        // Transform value 4 is the mirror bit; values 0..3 in the low bits are the number of
        // turns.
        boolean mirror = (transform & 4) != 0;
        int outW = turns % 2 == 0 ? width : height;
        int outH = turns % 2 == 0 ? height : width;
        int[] rgb = new int[width * height];
        // Example: in a 16 x 16 sheet, frame 2 starts at byte 2 * 256 = 512.
        int base = frame * width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int entry = data[base + y * width + x] & 0xFF;
                // Example: 16 colours, palette 2, entry 5 gives (32 + 5) * 3 = 111, the red byte
                // of that triple.
                int p = (paletteIndex * colours + entry) * 3;
                // Left at 0 it is fully transparent, because createRGBImage is told to process
                // alpha.
                int argb = 0;
                if (entry != transparent) {
                    argb = 0xFF000000 | (palette[p] & 0xFF) << 16 | (palette[p + 1] & 0xFF) << 8 | palette[p + 2] & 0xFF;
                }
                // The mirror is applied before the turns.
                int tx = mirror ? width - 1 - x : x;
                int ty = y;
                // Each quarter turn clockwise moves (tx, ty) of a w x h frame to (h - 1 - ty, tx).
                int w = width;
                int h = height;
                // Example: in a 3 x 2 frame one turn moves (0, 0) to (1, 0), the top-right of the
                // 2 x 3 output.
                for (int i = 0; i < turns; i++) {
                    int nx = h - 1 - ty;
                    ty = tx;
                    tx = nx;
                    // Width and height swap so that a second turn uses the size of the already
                    // turned frame.
                    int t = w;
                    w = h;
                    h = t;
                }
                rgb[ty * outW + tx] = argb;
            }
        }
        return Image.createRGBImage(rgb, outW, outH, true);
    }
}
