/*
 * Runs Example.main on a one-colour 320x240 clip and checks that the webcam0.png it leaves in the
 * working folder has the clip's size and colour.
 */
package soltetra;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExampleTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writesAnImageOfTheClipThroughWebcamCapture() throws Exception {
        File png = new File("webcam0.png");
        // The file is deleted first, so one left by an earlier run cannot pass the checks.
        png.delete();
        Example.main(new String[] {Clips.write(dir.getRoot(), 320, 240, 5, Color.GREEN)});
        BufferedImage image = ImageIO.read(png);
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        assertEquals(Color.GREEN, Clips.colour(image));
    }
}
