/*
 * Exercises JavaCvDevice on PNG-sequence clips and an MJPG AVI. It covers naming, frames advancing
 * through the clip's colours, and close stopping the threads that open started. It also checks
 * reopening after dispose, getImage before open, release of the file on close, and the 10000 ms
 * open timeout on a missing file.
 */
package soltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.sarxos.webcam.WebcamException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.videoio.VideoWriter;

import uk.co.caprica.vlcj.medialist.MediaListItem;

public class JavaCvDeviceTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static JavaCvDevice device(String name, String mrl) {
        // Name and MRL are wrapped in a MediaListItem with no sub-items, as Example does.
        return new JavaCvDevice(new MediaListItem(name, mrl, new ArrayList<MediaListItem>()));
    }

    @Test
    public void namesTheDevice() {
        assertEquals("cam", device("cam", "x").getName());
        // A null name comes back as the empty string.
        assertEquals("", device(null, "x").getName());
        // An unopened device's toString shows address -1 and vfile null.
        assertEquals("soltetra.JavaCvDevice#address=-1#vfile=null", device("cam", "x").toString());
    }

    @Test
    public void streamsTheClipsFrames() throws Exception {
        List<Color> colours = Arrays.asList(Color.RED, Color.GREEN, Color.BLUE);
        // The clip has 25 frames per colour, so 75 frames in the order red, green, blue.
        JavaCvDevice device = device("clip", Clips.write(dir.getRoot(), 320, 240, 25, Color.RED, Color.GREEN, Color.BLUE));
        device.open();
        assertTrue(device.isOpen());

        BufferedImage image = device.getImage();
        assertEquals(BufferedImage.TYPE_3BYTE_BGR, image.getType());
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        assertEquals(Color.RED, Clips.colour(image));
        // Polls for up to 5 seconds until blue, the last colour, appears. Every frame seen on the
        // way must be one of the three clip colours.
        long end = System.currentTimeMillis() + 5000;
        while (!Color.BLUE.equals(Clips.colour(image)) && System.currentTimeMillis() < end) {
            image = device.getImage();
            assertTrue(colours.contains(Clips.colour(image)));
        }
        assertEquals(Color.BLUE, Clips.colour(image));
        device.close();
    }

    @Test
    public void closesAndReopens() throws Exception {
        JavaCvDevice device = device("clip", Clips.write(dir.getRoot(), 320, 240, 5, Color.GREEN));
        // Taking thread snapshots around open isolates the threads it starts. The test expects
        // exactly two, both ended by close.
        Set<Thread> before = Clips.threads();
        device.open();
        Set<Thread> started = Clips.threads();
        started.removeAll(before);
        device.close();
        assertFalse(device.isOpen());
        assertEquals(2, started.size());
        for (Thread thread : started) {
            assertFalse(thread.isAlive());
        }

        // After dispose, the same device must open again and deliver the clip's green.
        device.dispose();
        device.open();
        assertTrue(device.isOpen());
        assertEquals(Color.GREEN, Clips.colour(device.getImage()));
        device.close();
    }

    @Test
    public void getImageBeforeOpenThrows() {
        try {
            device("clip", "x").getImage();
            throw new AssertionError("no exception");
        } catch (WebcamException e) {
            assertEquals("Cannot get image, webcam device is not open", e.getMessage());
        }
    }

    @Test
    public void closeReleasesTheVideoFile() throws Exception {
        String mrl = new File(dir.getRoot(), "clip.avi").getPath();
        // The device loads OpenCV before the writer uses it.
        JavaCvDevice device = device("clip", mrl);
        // Writes five solid green frames, BGR 0,255,0, as MJPG at 25 fps.
        VideoWriter writer = new VideoWriter(mrl, VideoWriter.fourcc('M', 'J', 'P', 'G'), 25, new Size(320, 240));
        for (int i = 0; i < 5; i++) {
            writer.write(new Mat(240, 320, CvType.CV_8UC3, new Scalar(0, 255, 0)));
        }
        writer.release();
        device.open();
        device.close();
        // Lists this process's open descriptors through /proc/self/fd. After close, none may
        // resolve to the clip's path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(mrl.equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void openTimesOutOnAStreamWithoutFrames() {
        final JavaCvDevice device = device("missing", "missing.avi");
        // Output is captured because the timeout is also printed, with the number in braces, and
        // that text is checked below.
        String printed = Clips.printed(() -> {
            try {
                device.open();
                throw new AssertionError("no exception");
            } catch (WebcamException e) {
                assertTrue(e.getMessage().contains("Unable to open in 10000 ms"));
            }
        });
        assertTrue(printed.contains("Unable to open in {10000} ms"));
        // A failed open leaves the device closed.
        assertFalse(device.isOpen());
    }
}
