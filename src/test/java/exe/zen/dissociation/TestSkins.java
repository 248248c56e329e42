/*
 * Builds real PNG bytes of a blank ARGB image for tests, either in memory or written to a file
 * whose folders are created first.
 */
package exe.zen.dissociation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** Real PNG skins for the tests. */
public final class TestSkins {
    private TestSkins() {}

    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tests use 64x64 for a whole skin and 64x32 for one the texture cache refuses.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    public static Path write(Path file, int width, int height) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.write(file, png(width, height));
    }
}
