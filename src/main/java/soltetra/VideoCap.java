/*
 * Captures frames from an OpenCV video source on two background threads and hands the latest one
 * to callers. One thread keeps grabbing frames under a lock on the capture. The other, this
 * class's run, waits for a semaphore permit, retrieves the last grabbed frame into a reused image
 * and publishes a copy. Callers request frames through getOneFrame and call release to stop both
 * threads before the native capture is freed.
 */
package soltetra;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.videoio.VideoCapture;

public class VideoCap implements Runnable {

    /**
     * Both threads synchronize on this object, so a grab and a retrieve never run at the same
     * time.
     */
    VideoCapture capture;
    private Mat2Image converter = new Mat2Image();
    private Thread frameThread = null;
    private Thread grabThread = null;
    public boolean ok = true;
    public volatile boolean keepGoing = true;
    /**
     * Starts with one permit, so the frame thread retrieves once before any request. Each
     * getOneFrame adds a permit, and unused permits accumulate.
     */
    private Semaphore frameRequests = new Semaphore(1);
    private volatile BufferedImage latestFrame = null;

    static {
        // Load the native library.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        System.out.println(Core.NATIVE_LIBRARY_NAME + "opencv libraries loaded");
    }

    public VideoCap(String cameraURL)  {
        capture = new VideoCapture();
        System.out.println("Adding camera '" + cameraURL + "'");
        // A failed open only clears ok, and Start then starts no threads.
        if (!capture.open(cameraURL)) {
            ok = false;
        }

        Start();
    }

    public VideoCap(int index) {
        capture = new VideoCapture();
        System.out.println("Adding camera '" + index + "'");
        if (!capture.open(index)) {
            ok = false;
        }

        Start();
    }

    public void Start() {
        if (ok) {
            keepGoing = true;
            grabThread = new Thread() {
                @Override
                public final void run() {
                    while (keepGoing) {
                        synchronized (capture) {
                            capture.grab();
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(VideoCap.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            };

            grabThread.start();
            
            frameThread = new Thread(this);
            frameThread.start();
        } else {
            System.out.println("Error adding camera");
        }
    }

    public void Stop() {
        keepGoing = false;
        // A source that failed to open started no threads.
        if (grabThread == null) {
            return;
        }
        try {
            grabThread.join();
        } catch (InterruptedException ex) {

        }

        // Wakes the frame thread if it is blocked in acquire, so it can see keepGoing is false and
        // exit. Without this, the join could wait forever.
        frameRequests.release();
        try {
            frameThread.join();
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Returns what an earlier pass published, not the frame this call requests, so the result is
     * null until the first retrieval finishes.
     */
    public BufferedImage getOneFrame(Dimension size) {
        // Signal the frame thread to fetch the next frame
        frameRequests.release();
        return latestFrame;
    }

    @Override
    public void run() {
        System.out.println("Starting opencv thread");
        while (keepGoing) {
            try {
                frameRequests.acquire();
            } catch (Exception ex) {

            }

            synchronized (capture) {
                capture.retrieve(converter.mat);
            }
            converter.getSpace(converter.mat);

            if (converter.image != null) {
                WritableRaster ras = converter.image.getRaster();
                DataBufferByte dataBuf = (DataBufferByte) ras.getDataBuffer();
                converter.mat.get(0, 0, dataBuf.getData());
            }

            // The converter reuses its image, so callers get a copy that later frames leave alone.
            latestFrame = converter.image == null ? null : new BufferedImage(converter.image.getColorModel(), converter.image.copyData(null), false, null);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Logger.getLogger(VideoCap.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
         System.out.println("Ending opencv thread");
    }

    /**
     * Threads stop first, so neither one touches the capture after its native resources are freed.
     */
    public void release() {
        Stop();
        capture.release();
    }
}
