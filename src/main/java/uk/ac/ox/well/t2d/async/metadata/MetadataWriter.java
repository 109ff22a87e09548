package uk.ac.ox.well.t2d.async.metadata;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.contracts.Token;

/**
 * Puts the payload under its key in the contract depth super contracts up from the one it gets,
 * and hands on a Token.
 */
public class MetadataWriter extends BasicProcessor {

    protected String propertyKey;

    protected int depth = 0;

    public MetadataWriter setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
        return this;
    }

    public MetadataWriter setDepth(int depth) {
        this.depth = depth;
        return this;
    }

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        c.getSuperContract(depth).put(propertyKey, bucket.getPayload());
        bucket.setPayload(new Token());
        getProcessor().consume(c, bucket, endOfInput);
    }
}
