/*
 * Turns a contract's file properties into paths and opens files for reading. A property may hold a
 * Path, which is used as it is, or any other value, whose string is resolved against BASE_DIR or
 * the working directory. Readers decode UTF-8 and go through gzip when the path text ends in .gz.
 */
package uk.ac.ox.well.t2d.async.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.GZIPInputStream;

import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.metadata.RequiredPropertyValueNotFound;

/**
 * The file properties of a contract. Relative paths resolve against the base directory; a path
 * ending in .gz is read and written gzipped.
 */
public class IOProperties {

    /**
     * Must hold a Path when set, since getBaseDir casts it.
     */
    public static final String BASE_DIR = "IOProperties.BASE_DIR";
    public static final String IN_STEM = "IOProperties.IN_STEM";
    public static final String IN_SUFFIX = "IOProperties.IN_SUFFIX";
    public static final String IN_PATH = "IOProperties.IN_PATH";
    public static final String OUT_STEM = "IOProperties.OUT_STEM";
    public static final String OUT_SUFFIX = "IOProperties.OUT_SUFFIX";
    public static final String OUT_PATH = "IOProperties.OUT_PATH";
    public static final String OUT_DIRECTORY = "IOProperties.OUT_DIRECTORY";

    /** The rig's base directory, else the working directory. */
    public static Path getBaseDir(Contract c) {
        Object base = c.get(BASE_DIR);
        // The working directory is made absolute, so string paths resolved against it come out
        // absolute.
        return null != base ? (Path) base : Paths.get("").toAbsolutePath();
    }

    public static Path toPath(Path base, String str) {
        // Path.resolve returns str unchanged when it is absolute: with base /data, out/a.txt gives
        // /data/out/a.txt, but /tmp/a.txt stays /tmp/a.txt.
        return base.resolve(str);
    }

    /** The path held under key, a Path or a String relative to the base directory. */
    public static Path getPath(Contract c, String key) {
        Object value = c.get(key);
        if (null == value) {
            throw new RequiredPropertyValueNotFound(key);
        }
        // A Path value is returned as it is, even a relative one; only values of other types are
        // resolved against the base directory.
        return value instanceof Path path ? path : toPath(getBaseDir(c), value.toString());
    }

    public static boolean isGzip(Path path) {
        // A case-sensitive test on the whole path text, so x.GZ is read as plain text.
        return path.toString().endsWith(".gz");
    }

    public static BufferedReader newReader(Path path) throws IOException {
        InputStream in = Files.newInputStream(path);
        if (isGzip(path)) {
            in = new GZIPInputStream(in);
        }
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public static List<String> readLines(Path path) {
        try (BufferedReader reader = newReader(path)) {
            // Holds the whole file in memory and returns an unmodifiable list.
            return reader.lines().toList();
        } catch (IOException ioe) {
            // Failures to open, read or close are rethrown unchecked.
            throw new UncheckedIOException(ioe);
        }
    }
}
