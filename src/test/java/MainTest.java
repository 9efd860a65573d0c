/*
 * Tests an image-writing program end to end by pointing Main's static input and output paths at a
 * temporary folder, writing a JSON settings file and a text file there, calling main, and
 * inspecting the PNG it leaves in the output folder. Pixels that differ from opaque black are
 * counted as drawn words, so the tests expect a black background. The cases cover a circular and a
 * rectangular layout, missing input or settings files, and text made only of stop words.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
    private static final int BLACK = 0xFF000000;
    private static final String TEXT = "Pipelines move records. Each stage cleans records, joins records and reports numbers.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File output;

    /**
     * Runs before each test, and TemporaryFolder gives each test a fresh root, so no test sees
     * another's settings or images.
     */
    @Before
    public void pointPathsAtFolder() throws IOException {
        output = folder.newFolder("output");
        Main.INPUT_PATH = folder.getRoot().getPath() + "/";
        Main.OUTPUT_PATH = output.getPath() + "/";
    }

    /** Writes the settings and text.txt, runs main() and returns the PNG it wrote, or null. */
    private BufferedImage run(String settings, String text) throws IOException {
        Files.write(new File(folder.getRoot(), "word_cloud_data.txt").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder.getRoot(), "text.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        Main.main(new String[0]);
        final File[] written = output.listFiles();
        // Only the first listed file is read, which is enough because each run starts from an
        // empty output folder.
        return written.length == 0 ? null : ImageIO.read(written[0]);
    }

    /**
     * Counts every pixel that is not exactly opaque black, so partly blended edge pixels count as
     * drawn as well.
     */
    private static int wordPixels(BufferedImage image) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getRGB(x, y) != BLACK) count++;
        return count;
    }

    @Test
    public void circularCloudDrawsWordsAndLeavesTheCornersBackground() throws IOException {
        final BufferedImage image = run("{\"dimensions\": [200, 200], \"colors\": [[255, 0, 0]]}", TEXT);
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        assertTrue(wordPixels(image) > 0);
        // The corners lie outside the circular area, so they should keep the background color.
        assertEquals(BLACK, image.getRGB(0, 0));
        assertEquals(BLACK, image.getRGB(199, 199));
    }

    @Test
    public void rectangularCloudDrawsWordsAtTheConfiguredSize() throws IOException {
        final BufferedImage image = run("{\"dimensions\": [300, 150], \"colors\": [[0, 255, 0]], \"shape\": \"rectangular\", \"output_name\": \"rect.png\"}", TEXT);
        assertTrue(new File(output, "rect.png").exists());
        assertEquals(300, image.getWidth());
        assertEquals(150, image.getHeight());
        assertTrue(wordPixels(image) > 0);
    }

    @Test
    public void missingInputOrSettingsPrintsTheMessageAndWritesNoPng() throws IOException {
        final PrintStream stdout = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The input_name points at a file that does not exist, so main should write nothing
            // and run returns null.
            assertNull(run("{\"dimensions\": [200, 200], \"colors\": [[255, 0, 0]], \"input_name\": \"missing.txt\"}", TEXT));
            // With the settings file deleted, a second run checks the other missing-file message.
            new File(folder.getRoot(), "word_cloud_data.txt").delete();
            Main.main(new String[0]);
            assertEquals(0, output.listFiles().length);
        } finally {
            // Restoring stdout in finally keeps later tests printing normally even when an
            // assertion above fails.
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("missing.txt"));
        assertTrue(printed.toString().contains("word_cloud_data.txt"));
    }

    @Test
    public void stopWordsAreLeftOut() throws IOException {
        // The test expects every word in this sentence to be dropped, so nothing at all should be
        // drawn.
        final BufferedImage image = run("{\"dimensions\": [200, 200], \"colors\": [[255, 0, 0]]}", "The and the their, from them to those that they have.");
        assertEquals(0, wordPixels(image));
    }
}
