/*
 * Writes a List payload as text, one item per line, through the character writer chain.
 */
package uk.ac.ox.well.t2d.async.parser.rig;

import java.nio.CharBuffer;
import java.util.List;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.metadata.FileWrtrBlock;

/** Writes a List payload to OUT_PATH, one item a line. */
public class ListWriterBlock extends FileWrtrBlock.CharWrtr {

    @Override
    public void compose() {
        // The converter is added before super.compose, so it comes first, ahead of the encoder.
        addProcessor(new BasicProcessor() {
            @Override
            public void consume(Contract c, Bucket bucket, boolean endOfInput) {
                StringBuilder sb = new StringBuilder();
                // Each item goes out as its string form, a null item as null; an empty list gives
                // an empty file.
                for (Object item : (List<?>) bucket.getPayload()) {
                    sb.append(item).append('\n');
                }
                bucket.setPayload(CharBuffer.wrap(sb));
                getProcessor().consume(c, bucket, endOfInput);
            }
        });
        super.compose();
    }
}
