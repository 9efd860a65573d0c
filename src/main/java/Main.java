/*
 * Builds a word-cloud PNG from a text file, with settings read as JSON from the first line of a
 * fixed data file. main parses sizes, colours, font scaling, word-length limits and file names,
 * filling gaps with defaults. It then hands them to one of two builders, which count word
 * frequencies, drop stop words from a classpath resource, lay the words out and write the image.
 */
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.kennycason.kumo.CollisionMode;
import com.kennycason.kumo.WordCloud;
import com.kennycason.kumo.WordFrequency;
import com.kennycason.kumo.bg.CircleBackground;
import com.kennycason.kumo.bg.RectangleBackground;
import com.kennycason.kumo.font.FontWeight;
import com.kennycason.kumo.font.KumoFont;
import com.kennycason.kumo.font.scale.FontScalar;
import com.kennycason.kumo.font.scale.LinearFontScalar;
import com.kennycason.kumo.font.scale.SqrtFontScalar;
import com.kennycason.kumo.nlp.FrequencyAnalyzer;
import com.kennycason.kumo.nlp.filter.WordSizeFilter;
import com.kennycason.kumo.palette.ColorPalette;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.BasicConfigurator;

public class Main {
    /**
     * Both paths are relative, so they resolve against the working directory; input and output
     * names from the JSON are appended to them.
     */
    static String INPUT_PATH = "data/word_clouds/input_data/";
    static String OUTPUT_PATH = "data/word_clouds/output/";

    private static InputStream getInputStream(String path) {
        // Looks the path up on the classpath, not the file system; a missing resource gives null
        // rather than an exception.
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
    }

    private static Set<String> loadStopWords() {
        try {
            // Each line of the resource is one stop word, and the set drops duplicate lines.
            List<String> lines = IOUtils.readLines(getInputStream("text/stop_words.txt"));
            return new HashSet<>(lines);
        } catch (IOException e) {
            System.out.println(e.getMessage());
            // On a read failure the cloud is still built, just with no stop words removed.
            return Collections.emptySet();
        }
    }

    public static void circularWordCloud(String input, String outputName, Dimension wordCloudDimension, ColorPalette colors, Integer numWordsToUse, Integer minWordLength, Integer maxWordLength, FontScalar font) throws IOException {
        final FrequencyAnalyzer frequencyAnalyzer = new FrequencyAnalyzer();
        frequencyAnalyzer.setWordFrequenciesToReturn(numWordsToUse);
        // With the defaults of 3 and 100, a two-letter word such as "an" never reaches the cloud.
        frequencyAnalyzer.addFilter(new WordSizeFilter(minWordLength, maxWordLength));
        frequencyAnalyzer.setStopWords(loadStopWords());

        // The analyzer loads its words from the input path itself, so a missing input file
        // surfaces here as the IOException passed up to main.
        final List<WordFrequency> wordFrequencies = frequencyAnalyzer.load(input);
        final WordCloud wordCloud = new WordCloud(wordCloudDimension, CollisionMode.PIXEL_PERFECT);
        // Pixel-perfect collision lets words sit closely, so a 2-pixel gap keeps them from
        // touching.
        wordCloud.setPadding(2);
        // The radius is half the width, so the circle spans the full width; a height smaller than
        // the width would crop it.
        wordCloud.setBackground(new CircleBackground(wordCloudDimension.width / 2));
        wordCloud.setColorPalette(colors);
        wordCloud.setFontScalar(font);
        wordCloud.setKumoFont(new KumoFont("Calibre", FontWeight.BOLD));
        wordCloud.build(wordFrequencies);
        wordCloud.writeToFile(outputName);
    }


    public static void rectangularWordcloud(String input, String outputName, Dimension wordCloudDimension, ColorPalette colors, Integer numWordsToUse, Integer minWordLength, Integer maxWordLength, FontScalar font) throws IOException {
        final FrequencyAnalyzer frequencyAnalyzer = new FrequencyAnalyzer();
        frequencyAnalyzer.addFilter(new WordSizeFilter(minWordLength, maxWordLength));
        frequencyAnalyzer.setWordFrequenciesToReturn(numWordsToUse);
        frequencyAnalyzer.setStopWords(loadStopWords());

        final List<WordFrequency> wordFrequencies = frequencyAnalyzer.load(input);
        // Rectangle collision uses bounding boxes, which already leave space around each word, so
        // no padding is added.
        final WordCloud wordCloud = new WordCloud(wordCloudDimension, CollisionMode.RECTANGLE);
        wordCloud.setPadding(0);
        wordCloud.setBackground(new RectangleBackground(wordCloudDimension));
        wordCloud.setColorPalette(colors);
        wordCloud.setFontScalar(font);
        wordCloud.setKumoFont(new KumoFont("Calibre", FontWeight.BOLD));
        wordCloud.build(wordFrequencies);
        wordCloud.writeToFile(outputName);
    }


    private static ArrayList<String> readFile(String fileLocation) {
        try (final Scanner scanner = new Scanner(new File(fileLocation))) {
            final ArrayList<String> lines = new ArrayList<>();
            // hasNext looks for a token, not a line, so reading stops once only whitespace remains
            // and trailing blank lines are dropped.
            while (scanner.hasNext()) {
                lines.add(scanner.nextLine());
            }
            return lines;
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();
        // The settings are a JSON object on the first line of the data file
        final ArrayList<String> fileContents = readFile(INPUT_PATH+"word_cloud_data.txt");
        // readFile has already printed the message when the settings file is missing.
        if (fileContents == null) return;
        final JsonObject json = Json.parse(fileContents.get(0)).asObject();
        // Expected as [width, height] in pixels; there is no default, so the key is required.
        final JsonArray tempDimensions = json.get("dimensions").asArray();
        final JsonArray tempColors = json.get("colors").asArray();
        final ArrayList<Color> rawColors = new ArrayList<>();

        for (JsonValue jsonColor : tempColors) {
            JsonArray color = jsonColor.asArray();
            // Each colour is an [r, g, b] array, and java.awt.Color rejects components outside 0
            // to 255.
            rawColors.add(new Color(color.get(0).asInt(), color.get(1).asInt(), color.get(2).asInt()));
        }

        final String fontType = json.getString("font_type", "linear");
        final int minFontSize = json.getInt("min_font_size", 10);
        final int maxFontSize = json.getInt("max_font_size", 40);
        final int maxWordLength = json.getInt("max_word_length", 100);
        final int minWordLength = json.getInt("min_word_length", 3);
        // The default of 999 keeps at most the 999 most frequent words.
        final int numWordsToInclude = json.getInt("num_words_to_include", 999);
        // The default name is the current timestamp plus ".png", so repeated runs without
        // output_name do not overwrite each other.
        final String outputName = OUTPUT_PATH+json.getString("output_name", LocalDateTime.now().toString()+".png");
        final String inputName = INPUT_PATH+json.getString("input_name", "text.txt");
        final String shape = json.getString("shape", "circular");
        final String type = json.getString("type", "default");
        final Dimension dimensions = new Dimension(tempDimensions.get(0).asInt(), tempDimensions.get(1).asInt());
        // toArray() returns Object[], and copyOf retypes it as Color[] so the palette receives
        // real colours.
        final ColorPalette colors = new ColorPalette(Arrays.copyOf(rawColors.toArray(), rawColors.size(), Color[].class));

        final FontScalar fontScalar;
        if (fontType.equals("linear"))
            fontScalar = new LinearFontScalar(minFontSize, maxFontSize);
        else if (fontType.equals("square_root"))
            fontScalar = new SqrtFontScalar(minFontSize, maxFontSize);
        else
            fontScalar = new LinearFontScalar(minFontSize, maxFontSize);

        try {
            // A type other than "default", or a shape other than "circular" or "rectangular",
            // matches no branch, so nothing is written and no message is shown.
            if (type.equals("default")) {
                if (shape.equals("circular")) {
                    circularWordCloud(inputName, outputName, dimensions, colors, numWordsToInclude, minWordLength, maxWordLength, fontScalar);
                } else if (shape.equals("rectangular")){
                    rectangularWordcloud(inputName, outputName, dimensions, colors, numWordsToInclude, minWordLength, maxWordLength, fontScalar);
                }
            }
        } catch (
                IOException e) {
            System.out.println(e.getMessage());
        }
    }

}
