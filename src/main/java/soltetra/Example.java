/*
 * Builds one JavaCvDevice per command-line MRL and installs a webcam-capture driver that returns
 * exactly that list. It then walks Webcam.getWebcams() in order. For each webcam it prints the
 * name and view sizes, opens it, saves one frame as a numbered PNG in the working folder and
 * closes it. The driver is set before the first getWebcams call, and that call is what lists these
 * devices.
 */
package soltetra;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import uk.co.caprica.vlcj.medialist.MediaListItem;

/**
 * Runs a JavaCvDevice for each MRL given as an argument in webcam-capture, and writes an image
 * of each to a PNG file in the working folder.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        final List<WebcamDevice> devices = new ArrayList<WebcamDevice>();
        for (String mrl : args) {
            // The argument serves as both the item's name and its MRL, and the item has no
            // sub-items.
            devices.add(new JavaCvDevice(new MediaListItem(mrl, mrl, new ArrayList<MediaListItem>())));
        }
        Webcam.setDriver(new WebcamDriver() {
            @Override
            public List<WebcamDevice> getDevices() {
                return devices;
            }

            @Override
            public boolean isThreadSafe() {
                return false;
            }
        });

        int i = 0;
        for (Webcam webcam : Webcam.getWebcams()) {
            StringBuilder sizes = new StringBuilder();
            for (Dimension size : webcam.getViewSizes()) {
                // A separator goes only between entries, giving for example "320x240, 640x480".
                sizes.append(sizes.length() == 0 ? "" : ", ").append(size.width).append('x').append(size.height);
            }
            System.out.println(webcam.getName() + " [" + sizes + "]");
            webcam.open();
            // i counts from 0 in getWebcams order, so the first device writes webcam0.png, the
            // file ExampleTest reads.
            File file = new File("webcam" + i++ + ".png");
            ImageIO.write(webcam.getImage(), "png", file);
            System.out.println(file.getName());
            webcam.close();
        }
    }
}
