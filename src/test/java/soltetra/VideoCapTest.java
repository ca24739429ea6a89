/*
 * Checks VideoCap on a clip of 25 blue then 25 red frames. getOneFrame may return null until a
 * frame is ready, and frames come back as 320x240 BGR. An image already returned stays blue while
 * later ones turn red. A missing file and camera index 99 both leave ok false and each prints one
 * error.
 */
package soltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VideoCapTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void capturesFramesInTheBackground() throws Exception {
        String mrl = Clips.write(dir.getRoot(), 320, 240, 25, Color.BLUE, Color.RED);
        VideoCap cap = new VideoCap(mrl);
        assertTrue(cap.ok);

        BufferedImage image;
        // Polls in 10 ms steps because a frame may not be ready when getOneFrame is first called.
        while ((image = cap.getOneFrame(null)) == null) {
            Thread.sleep(10);
        }
        assertEquals(BufferedImage.TYPE_3BYTE_BGR, image.getType());
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        assertEquals(Color.BLUE, Clips.colour(image));

        // Later frames leave the returned one as it was.
        BufferedImage later = image;
        long end = System.currentTimeMillis() + 5000;
        while (!Color.RED.equals(Clips.colour(later)) && System.currentTimeMillis() < end) {
            later = cap.getOneFrame(null);
            Thread.sleep(10);
        }
        assertEquals(Color.RED, Clips.colour(later));
        assertEquals(Color.BLUE, Clips.colour(image));

        cap.release();
    }

    @Test
    public void sourceThatCannotOpenIsNotOk() {
        String printed = Clips.printed(() -> {
            VideoCap file = new VideoCap(dir.getRoot() + "/missing.avi");
            VideoCap camera = new VideoCap(99);
            assertFalse(file.ok);
            assertFalse(camera.ok);
            file.release();
            camera.release();
        });
        // split with limit -1 keeps trailing empty strings, so the number of pieces minus one
        // equals the number of occurrences, here two.
        assertEquals(2, printed.split("Error adding camera", -1).length - 1);
    }
}
