package soltetra;

import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamException;
import com.github.sarxos.webcam.WebcamResolution;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.opencv.core.Core;
import org.opencv.videoio.VideoCapture;
import org.opencv.videoio.Videoio;

import uk.co.caprica.vlcj.medialist.MediaListItem;

/**
 * Webcam device that reads from the MRL of a media list item through a VideoCap. The index is
 * fixed at -1 and vfile at null here.
 */
public class JavaCvDevice implements WebcamDevice {

    /**
     * Internal address.
     */
    private long address = -1;
    private long vfileId = -1;

    /**
     * Internal index.
     */
    private final int index;

    /**
     * Internal video file.
     */
    private final File vfile;
    /**
     * Internal name.
     */
    private String name = null;
    private MediaListItem item = null;

    private VideoCap capture = null;
    /**
     * Resolutions supported by video capture device.
     */
    private Dimension resolutions[] = null;

    /**
     * Camera frame.
     */
    private final AtomicReference<BufferedImage> frame = new AtomicReference<BufferedImage>();

    /**
     * Camera frame rate.
     */
    private final AtomicReference<Double> fps = new AtomicReference<Double>(0.0);

    /**
     * Image resolution.
     */
    private Dimension resolution = null;

    /**
     * Has device been opened.
     */
    private volatile boolean opened = false;

    /**
     * Has device been disposed.
     */
    private volatile boolean disposed = false;

    static {
        // Load the native library.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    public JavaCvDevice(MediaListItem item) {
        this.index = -1;
        this.vfile = null;
        this.name = item.name();
        this.item = item;
    }

    /**
     * Return device name.
     *
     * @return Device name
     */
    @Override
    public String getName() {

        if (name == null) {
            name = "";
        }

        return name;
    }

    /**
     * Get possible device resolutions.
     *
     * @return Supported by video capture device resolutions
     */
    public Dimension[] getResolutions() {

        // Computed once and cached, so later calls return the same array even if the source
        // changes.
        if (resolutions != null) {
            return resolutions;
        }

        List<Dimension> dims = new ArrayList<Dimension>();

        VideoCapture capture = null;
        try {

            capture = new VideoCapture(item.mrl());

            // Keeps only the predefined sizes equal to the frame width and height the capture
            // reports. If none match, the result is empty.
            for (WebcamResolution res : WebcamResolution.values()) {
                double width = res.getSize().getWidth();
                double height = res.getSize().getHeight();
                double frameWidth = capture.get(Videoio.CAP_PROP_FRAME_WIDTH);
                double frameHeight = capture.get(Videoio.CAP_PROP_FRAME_HEIGHT);
                if (width == frameWidth && height == frameHeight) {
                    dims.add(res.getSize());
                }
            }

        } finally {
            // The probe capture is released even when querying it throws.
            if (capture != null) {
                capture.release();
            }
        }

        resolutions = dims.toArray(new Dimension[] {});

        return resolutions;
    }

    /**
     * Return current capture size.
     *
     * @return Current capture size
     */
    public Dimension getResolution() {
        if (resolution == null && getResolutions().length > 0) {
            // Uses the last matching size. With none it stays null.
            resolution = getResolutions()[getResolutions().length - 1];
        }
        return resolution;
    }

    /**
     * Set new capture size.
     *
     * @param size New capture size
     */
    public void setResolution(Dimension size) {
        resolution = size;
    }

    /**
     * Get image from camera.
     *
     * @return Image from camera as BufferedImage.
     */
    public BufferedImage getImage() {

        if (!opened) {
            throw new WebcamException("Cannot get image, webcam device is not open");
        }

        BufferedImage image = null;
        // Each call stores the newest frame and returns the one stored before it. It polls every
        // 10 ms until that is non-null, and returns null on interrupt.
        while ((image = frame.getAndSet(capture.getOneFrame(resolution))) == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return image;
    }

    /**
     * Open camera.
     */
    public void open() {

        // Reopening, or opening after dispose, goes through close first.
        if (opened || disposed) {
            close();
        }

        int open_tries = 0;
        // With a 10000 ms timeout and a 10 ms sleep, about 1000 tries are allowed.
        long timeout = 10000;
        int sleep = 10;

        try {
            capture = new VideoCap(item.mrl());
            opened = true;

            do {
                // Primes the frame reference so the first getImage has a stored frame to return.
                BufferedImage image = frame.getAndSet(capture.getOneFrame(resolution));
                if (image != null) {
                    return;
                }
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    return;
                }
                // On timeout this prints a message and fails, and the catch below releases the
                // capture.
                if (open_tries++ > timeout / sleep) {
                    System.out.println("Unable to open in {" + timeout + "} ms");
                    throw new WebcamException("Unable to open in " + timeout + " ms");
                }

            } while (true);
        } catch (Exception e) {
            opened = false;
            // An error while releasing replaces the original cause.
            if (capture != null) {
                try {
                    capture.release();
                } catch (Exception ce) {
                    throw new WebcamException(ce);
                }
            }
            throw new WebcamException(e);
        }
    }

    /**
     * Close camera.
     */
    public void close() {
        if (!opened) {
            return;
        }
        try {
            // Stops both threads and releases the native capture. Dispose runs even if this
            // throws, and opened then stays true.
            capture.release();
            opened = false;
        } catch (Exception e) {
            throw new WebcamException(e);
        } finally {
            dispose();
        }
    }

    /**
     * Dispose camera.
     */
    public void dispose() {
        disposed = true;
    }

    /**
     * @return true if opened, false otherwise
     */
    public boolean isOpen() {
        return opened;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(getClass().getName());
        b.append("#");
        b.append("address=");
        b.append(address);
        b.append("#");
        b.append("vfile=");
        b.append(vfile);
        return b.toString();
    }
}
