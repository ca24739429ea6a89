/*
 * Checks how Mat2Image.getSpace sets up its image field. One channel gives a grey image and three
 * give BGR, with width taken from columns and height from rows. A same-sized Mat keeps the
 * existing image, an empty Mat leaves it untouched, and a new height replaces it.
 */
package soltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Mat2ImageTest {

    @Test
    public void mapsChannelsToGrayOrBgr() {
        Mat2Image converter = new Mat2Image();
        // Mat(2, 3) has 2 rows and 3 columns, hence width 3 and height 2 below.
        converter.getSpace(new Mat(2, 3, CvType.CV_8UC1));
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, converter.image.getType());
        assertEquals(3, converter.image.getWidth());
        assertEquals(2, converter.image.getHeight());

        converter.getSpace(new Mat(2, 3, CvType.CV_8UC3));
        assertEquals(BufferedImage.TYPE_3BYTE_BGR, converter.image.getType());
    }

    @Test
    public void reusesTheImageAndKeepsItOnAnEmptyMat() {
        Mat2Image converter = new Mat2Image();
        converter.getSpace(new Mat(2, 3, CvType.CV_8UC3));
        BufferedImage image = converter.image;
        converter.getSpace(new Mat(2, 3, CvType.CV_8UC3));
        assertSame(image, converter.image);
        // An empty Mat has no size to match, and the earlier image must survive it.
        converter.getSpace(new Mat());
        assertSame(image, converter.image);
        // Only the row count differs from the first Mat, and that alone forces a new image.
        converter.getSpace(new Mat(4, 3, CvType.CV_8UC3));
        assertNotSame(image, converter.image);
        assertEquals(4, converter.image.getHeight());
    }
}
