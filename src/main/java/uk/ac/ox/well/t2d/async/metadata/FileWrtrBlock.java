/*
 * Builds a writer chain for character output: chunks are encoded to UTF-8, gzipped or not, and
 * written in order to OUT_PATH. The bypass checks OUT_PATH on every bucket. When the path does not
 * end in .gz, it hands buffers straight to the file writer and skips the gzip encoder. Compression
 * works one buffer at a time, so no compressor state spans buffers.
 */
package uk.ac.ox.well.t2d.async.metadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.zip.GZIPOutputStream;

import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.ProcessingContext;
import uk.ac.ox.well.t2d.async.ProcessingResult;
import uk.ac.ox.well.t2d.async.io.AsynchronousFileChannelWriter;
import uk.ac.ox.well.t2d.async.io.CharacterEncoder;
import uk.ac.ox.well.t2d.async.io.IOProperties;
import uk.ac.ox.well.t2d.async.parser.rig.Bypass;
import uk.ac.ox.well.t2d.async.processors.AbstractConveyor;
import uk.ac.ox.well.t2d.async.taqman.rig.SeriesBlock;

/** File writers. */
public class FileWrtrBlock {

    /**
     * Writes CharBuffers to OUT_PATH as UTF-8, gzipped when the path ends in .gz. Each buffer
     * becomes one gzip member, so the members may be encoded apart and joined in order.
     */
    public static class CharWrtr extends SeriesBlock {

        protected CharacterEncoder charEncdr = new CharacterEncoder();
        protected Bypass gzipBypass = new GzipBypass();
        protected GzipEncoder gzipEncdr = new GzipEncoder();
        protected AsynchronousFileChannelWriter fileWrtr = new AsynchronousFileChannelWriter();

        /**
         * The processors are added as encoder, bypass, gzip encoder and file writer. The bypass
         * target is the file writer, so plain output skips only the gzip step. Subclasses that
         * override compose add their own steps and then call this one.
         */
        public void compose() {
            addProcessor(charEncdr);
            addProcessor(gzipBypass);
            addProcessor(gzipEncdr);
            addProcessor(fileWrtr);
            gzipBypass.setBypassProcessor(fileWrtr);
        }

        @Override
        public void commence() {
            // compose must run before super.commence, so that the processors are added when the
            // block starts.
            compose();
            super.commence();
        }
    }

    /** Sends buffers past the gzip encoding unless OUT_PATH ends in .gz. */
    public static class GzipBypass extends Bypass {
        @Override
        protected boolean bypassRequired(Contract c, Bucket bin, boolean endOfInput) {
            // OUT_PATH is read for every bucket and must be set, or getPath throws
            // RequiredPropertyValueNotFound.
            return !IOProperties.isGzip(IOProperties.getPath(c, IOProperties.OUT_PATH));
        }
    }

    /** Compresses each ByteBuffer into a gzip member of its own. */
    public static class GzipEncoder extends AbstractConveyor<GzipEncoder.Context, ByteBuffer, ByteBuffer> {

        @Override
        protected Context newContext() {
            return new Context();
        }

        public static class Context extends ProcessingContext<ByteBuffer, ByteBuffer> {
            @Override
            public ProcessingResult process(ByteBuffer input, Bucket<ByteBuffer> output, boolean endOfContract) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Closing the gzip stream in try-with-resources writes its trailer before the
                // bytes are taken, so each output buffer is a complete gzip member.
                // GZIPInputStream reads concatenated members as one stream.
                try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                    Channels.newChannel(gzip).write(input);
                } catch (IOException ioe) {
                    throw new UncheckedIOException(ioe);
                }
                output.setPayload(ByteBuffer.wrap(bytes.toByteArray()));
                return ProcessingResult.BOTH_COMPLETE;
            }
        }
    }
}
