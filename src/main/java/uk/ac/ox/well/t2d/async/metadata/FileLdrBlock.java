/*
 * Streams a text file to the next processor in character chunks of a fixed size. One chunk is read
 * ahead, so that only the last chunk carries the end-of-input flag.
 */
package uk.ac.ox.well.t2d.async.metadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.CharBuffer;
import java.nio.file.Path;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.io.IOProperties;
import uk.ac.ox.well.t2d.async.processors.BucketBase;

/** File loaders. */
public class FileLdrBlock {

    /** Reads the file at IN_PATH and hands it on in CharBuffer chunks. */
    public static class Character extends BasicProcessor {

        /**
         * Size of each chunk, in characters.
         */
        protected int chunkSize = 16384;

        @Override
        public void consume(Contract c, Bucket bucket, boolean endOfInput) {
            // The incoming bucket is not read; each call loads the whole file at IN_PATH.
            Path path = IOProperties.getPath(c, IOProperties.IN_PATH);
            logger.info("Reading {}", path);
            try (BufferedReader reader = IOProperties.newReader(path)) {
                CharBuffer chunk = read(reader);
                boolean last;
                do {
                    // Reading ahead shows whether chunk is the last, since an empty next chunk
                    // means end of file. With 20000 characters and 16384 per chunk, chunks of
                    // 16384 and 3616 go on and the second is flagged last. An empty file sends one
                    // empty chunk, flagged last.
                    CharBuffer next = read(reader);
                    last = !next.hasRemaining();
                    Bucket<CharBuffer> out = new BucketBase<>();
                    out.setPayload(chunk);
                    // End of input goes on only with the last chunk, and only when this call was
                    // itself at end of input.
                    getProcessor().consume(c, out, endOfInput && last);
                    chunk = next;
                } while (!last);
            } catch (IOException ioe) {
                throw new UncheckedIOException(ioe);
            }
        }

        private CharBuffer read(BufferedReader reader) throws IOException {
            CharBuffer chunk = CharBuffer.allocate(chunkSize);
            // read may return fewer characters than asked, so this loops until the buffer is full
            // or the reader returns -1; flip then makes the filled part readable.
            while (chunk.hasRemaining() && reader.read(chunk) >= 0) {
            }
            return chunk.flip();
        }
    }
}
