/*
 * Streams the byte buffers of one contract to the file at OUT_PATH through an asynchronous file
 * channel that it uses synchronously. The channel opens on the first call, and each write waits to
 * finish before the next starts. A running position places each buffer just after the previous
 * one. Every call, the last included, hands on a Token.
 */
package uk.ac.ox.well.t2d.async.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutionException;

import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.ProcessingContext;
import uk.ac.ox.well.t2d.async.ProcessingResult;
import uk.ac.ox.well.t2d.async.contracts.Token;
import uk.ac.ox.well.t2d.async.processors.AbstractConveyor;

/**
 * Writes the ByteBuffers of a contract, in the order they come, to its OUT_PATH, and closes the
 * file at the end of input. Hands on a Token for each buffer.
 */
public class AsynchronousFileChannelWriter
    extends AbstractConveyor<AsynchronousFileChannelWriter.Context, ByteBuffer, Token> {

    @Override
    protected Context newContext() {
        return new Context();
    }

    public static class Context extends ProcessingContext<ByteBuffer, Token> {

        /**
         * Opened on the first process call and closed at the end of the contract.
         */
        private AsynchronousFileChannel channel;

        /**
         * Offset of the next write, advanced by the byte count that each write reports.
         */
        private long position = 0;

        @Override
        public ProcessingResult process(ByteBuffer input, Bucket<Token> output, boolean endOfContract) {
            try {
                if (null == channel) {
                    Path path = IOProperties.getPath(getContract(), IOProperties.OUT_PATH);
                    getLogger().info("Writing {}", path);
                    // The absolute form makes sure even a bare file name has a parent directory to
                    // create.
                    Files.createDirectories(path.toAbsolutePath().getParent());
                    // TRUNCATE_EXISTING drops the old contents, so a longer earlier file leaves no
                    // bytes past the new ones.
                    channel = AsynchronousFileChannel.open(path, StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                }
                // One write may take fewer bytes than remain, so this loops, and get() blocks
                // until each write ends, which keeps the writes in order. A null input writes
                // nothing.
                while (null != input && input.hasRemaining()) {
                    position += channel.write(input, position).get();
                }
                if (endOfContract) {
                    channel.close();
                }
            } catch (IOException ioe) {
                // I/O failures are rethrown unchecked, and interruption or a failed write is
                // wrapped in a RuntimeException.
                throw new UncheckedIOException(ioe);
            } catch (InterruptedException | ExecutionException e) {
                throw new RuntimeException(e);
            }
            output.setPayload(new Token());
            return ProcessingResult.BOTH_COMPLETE;
        }
    }
}
