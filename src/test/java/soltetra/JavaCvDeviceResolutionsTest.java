/*
 * Checks JavaCvDevice size reporting on PNG-sequence clips. A 320x240 stream yields a one-element
 * resolutions array, returned as the same instance on later calls, and the default resolution is
 * taken from it. A 300x200 stream yields an empty array and a null resolution.
 */
package soltetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.caprica.vlcj.medialist.MediaListItem;

/**
 * The stream's sizes, in a JVM of its own where nothing has loaded OpenCV before the device.
 */
public class JavaCvDeviceResolutionsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private JavaCvDevice device(int width, int height) throws Exception {
        // Each device gets its own fresh folder, because every clip uses the same f%03d file
        // names.
        String mrl = Clips.write(dir.newFolder(), width, height, 2, Color.RED);
        return new JavaCvDevice(new MediaListItem("clip", mrl, new ArrayList<MediaListItem>()));
    }

    @Test
    public void reportsTheStreamSizesBeforeOpen() throws Exception {
        JavaCvDevice device = device(320, 240);
        Dimension[] sizes = device.getResolutions();
        assertArrayEquals(new Dimension[] {new Dimension(320, 240)}, sizes);
        assertSame(sizes, device.getResolutions());
        assertEquals(new Dimension(320, 240), device.getResolution());
        // 640x480 is not in getResolutions, yet setResolution still stores it and getResolution
        // returns it.
        device.setResolution(new Dimension(640, 480));
        assertEquals(new Dimension(640, 480), device.getResolution());

        JavaCvDevice other = device(300, 200);
        assertEquals(0, other.getResolutions().length);
        assertNull(other.getResolution());
    }
}
