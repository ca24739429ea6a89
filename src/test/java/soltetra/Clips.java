/*
 * Test helpers. write paints solid-colour frames into a numbered PNG sequence and returns its path
 * pattern, colour samples an image's top-left pixel, threads snapshots the live threads, and
 * printed captures System.out while a task runs.
 */
package soltetra;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Test clips: a numbered PNG sequence, which OpenCV opens as a video, written without OpenCV.
 */
final class Clips {

    /**
     * Writes framesEach frames of each colour in turn and returns the sequence's MRL.
     */
    static String write(File dir, int width, int height, int framesEach, Color... colours) throws IOException {
        // n runs across all colours, so two colours with framesEach 25 give f000 to f049, with the
        // second colour starting at f025.
        int n = 0;
        for (Color colour : colours) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g = image.createGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, width, height);
            g.dispose();
            for (int i = 0; i < framesEach; i++) {
                // One filled image per colour is written framesEach times under consecutive names.
                ImageIO.write(image, "png", new File(dir, String.format("f%03d.png", n++)));
            }
        }
        // The returned path keeps the literal %03d pattern rather than naming any single file.
        return new File(dir, "f%03d.png").getPath();
    }

    static Color colour(BufferedImage image) {
        // Only pixel (0,0) is sampled, so a frame counts as one colour by its corner alone.
        return new Color(image.getRGB(0, 0));
    }

    static Set<Thread> threads() {
        // The result is copied into a new set so callers can removeAll one snapshot from another.
        return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Runs the task and returns what it printed.
     */
    static String printed(Runnable task) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            task.run();
        } finally {
            // System.out is restored in finally, so an assertion failing inside the task still
            // gives back the real stream.
            System.setOut(out);
        }
        return printed.toString();
    }
}
