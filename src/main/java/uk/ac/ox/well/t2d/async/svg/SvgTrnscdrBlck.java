/*
 * Passes every bucket on unchanged. On the end-of-input bucket it first renders each .svg file
 * directly inside the contract's out directory to a .png with the same base name, using a new
 * Batik PNGTranscoder for each file. A failure in listing, writing or transcoding stops the run as
 * an unchecked exception.
 */
package uk.ac.ox.well.t2d.async.svg;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.io.IOProperties;

/** At the end of input, turns each .svg file of OUT_DIRECTORY into a .png beside it. */
public class SvgTrnscdrBlck extends BasicProcessor {

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        if (endOfInput) {
            Path dir = IOProperties.getPath(c, IOProperties.OUT_DIRECTORY);
            // The glob matches only names ending in .svg in this directory, not in subdirectories.
            try (DirectoryStream<Path> svgs = Files.newDirectoryStream(dir, "*.svg")) {
                for (Path svg : svgs) {
                    String name = svg.getFileName().toString();
                    // Drops the four-character .svg ending, so rs1.svg becomes rs1.png; an
                    // existing png of that name is overwritten.
                    Path png = svg.resolveSibling(name.substring(0, name.length() - 4) + ".png");
                    try (OutputStream out = Files.newOutputStream(png)) {
                        new PNGTranscoder().transcode(new TranscoderInput(svg.toUri().toString()),
                            new TranscoderOutput(out));
                    }
                    logger.info("Wrote {}", png);
                }
            } catch (IOException ioe) {
                throw new UncheckedIOException(ioe);
            } catch (TranscoderException te) {
                throw new RuntimeException(te);
            }
        }
        // Handed on after the conversion, so later processors see the end of input only once the
        // png files exist.
        getProcessor().consume(c, bucket, endOfInput);
    }
}
