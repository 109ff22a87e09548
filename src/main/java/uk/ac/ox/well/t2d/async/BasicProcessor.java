package uk.ac.ox.well.t2d.async;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A link of a processing chain: it consumes buckets and hands its results to the next processor.
 */
public abstract class BasicProcessor {

    protected Logger logger = LoggerFactory.getLogger(getClass().getName());

    private BasicProcessor processor;

    public abstract void consume(Contract c, Bucket bucket, boolean endOfInput);

    /** Prepares the processor before its first consume. */
    public void commence() {
    }

    public BasicProcessor getProcessor() {
        return processor;
    }

    public void setProcessor(BasicProcessor processor) {
        this.processor = processor;
    }
}
