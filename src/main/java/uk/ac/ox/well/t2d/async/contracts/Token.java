package uk.ac.ox.well.t2d.async.contracts;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/** The empty payload that a run starts with. */
public class Token {

    /** Swaps any payload for a Token and hands it on. */
    public static class TokenForwarder extends BasicProcessor {
        @Override
        public void consume(Contract c, Bucket bucket, boolean endOfInput) {
            bucket.setPayload(new Token());
            getProcessor().consume(c, bucket, endOfInput);
        }
    }
}
