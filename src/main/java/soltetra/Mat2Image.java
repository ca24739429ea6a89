package soltetra;

import java.awt.image.BufferedImage;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class Mat2Image {

    // Matrix holding the current frame
    Mat mat = new Mat();
    BufferedImage image;

    static {
        // Load the native library.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    public Mat2Image() {
    }

    /**
     * Allocates the image to fit the given matrix.
     */
    public Mat2Image(Mat mat) {
        getSpace(mat);
    }

    /**
     * Create a bufferedImage with a compatible space to render the Matrix
     */
    public void getSpace(Mat mat) {
        // One channel maps to gray and three to BGR bytes, matching OpenCV order. Other counts
        // keep TYPE_CUSTOM, which the BufferedImage constructor rejects.
        int type = BufferedImage.TYPE_CUSTOM;
        if (mat.channels() == 1) {
            type = BufferedImage.TYPE_BYTE_GRAY;
        } else if (mat.channels() == 3) {
            type = BufferedImage.TYPE_3BYTE_BGR;
        }
        this.mat = mat;
        // Create buffered image if the matrix is not empty
        int width = mat.cols();
        int height = mat.rows();
        // An empty matrix leaves the previous image as it is. The image is reallocated only when
        // size or type changes, so one object is reused across frames.
        if (width != 0 && height != 0) {
            if (image == null || image.getWidth() != width || image.getHeight() != height || image.getType() != type) {
                image = new BufferedImage(width, height, type);
            }
        }
    }
}
