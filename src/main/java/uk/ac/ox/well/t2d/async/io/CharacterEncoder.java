/*
 * Turns each character chunk into UTF-8 bytes, one output buffer for each input buffer, with no
 * state kept between calls.
 */
package uk.ac.ox.well.t2d.async.io;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.ProcessingContext;
import uk.ac.ox.well.t2d.async.ProcessingResult;
import uk.ac.ox.well.t2d.async.processors.AbstractConveyor;

/** Encodes CharBuffers as UTF-8 ByteBuffers. */
public class CharacterEncoder extends AbstractConveyor<CharacterEncoder.Context, CharBuffer, ByteBuffer> {

    @Override
    protected Context newContext() {
        return new Context();
    }

    public static class Context extends ProcessingContext<CharBuffer, ByteBuffer> {
        @Override
        public ProcessingResult process(CharBuffer input, Bucket<ByteBuffer> output, boolean endOfContract) {
            // Charset.encode replaces malformed or unmappable characters instead of throwing, and
            // returns a buffer ready to read.
            output.setPayload(StandardCharsets.UTF_8.encode(input));
            return ProcessingResult.BOTH_COMPLETE;
        }
    }
}
