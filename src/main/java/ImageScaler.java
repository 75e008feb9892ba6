import javax.microedition.lcdui.Image;

//---------------------------------------------------
// Stretches an image to a new size, nearest neighbour.
//---------------------------------------------------
public final class ImageScaler {

    public static Image scale(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Each target pixel takes the source pixel at the same relative position.
            int sourceRow = ((y * sourceHeight) / height) * sourceWidth;
            for (int x = 0; x < width; x++) {
                pixels[(y * width) + x] = sourcePixels[sourceRow + ((x * sourceWidth) / width)];
            }
        }
        // true keeps the source pixels' alpha.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
