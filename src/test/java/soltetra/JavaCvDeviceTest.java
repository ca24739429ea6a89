package soltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.sarxos.webcam.WebcamException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.caprica.vlcj.medialist.MediaListItem;

public class JavaCvDeviceTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static JavaCvDevice device(String name, String mrl) {
        return new JavaCvDevice(new MediaListItem(name, mrl, new ArrayList<MediaListItem>()));
    }

    @Test
    public void namesTheDevice() {
        assertEquals("cam", device("cam", "x").getName());
        assertEquals("", device(null, "x").getName());
        assertEquals("soltetra.JavaCvDevice#address=-1#vfile=null", device("cam", "x").toString());
    }

    @Test
    public void streamsTheClipsFrames() throws Exception {
        List<Color> colours = Arrays.asList(Color.RED, Color.GREEN, Color.BLUE);
        JavaCvDevice device = device("clip", Clips.write(dir.getRoot(), 320, 240, 25, Color.RED, Color.GREEN, Color.BLUE));
        device.open();
        assertTrue(device.isOpen());

        BufferedImage image = device.getImage();
        assertEquals(BufferedImage.TYPE_3BYTE_BGR, image.getType());
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        assertEquals(Color.RED, Clips.colour(image));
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
    public void openTimesOutOnAStreamWithoutFrames() {
        String printed = Clips.printed(() -> device("missing", "missing.avi").open());
        assertTrue(printed.contains("Unable to open in {10000} ms"));
    }
}
