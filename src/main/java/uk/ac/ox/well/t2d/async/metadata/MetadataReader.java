/*
 * Passes a contract property downstream once, at end of input, in place of whatever payload
 * arrived. Calls before that are dropped, so the next processor gets one call for each such end.
 */
package uk.ac.ox.well.t2d.async.metadata;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/**
 * Drops the calls before the end of input; on it, hands on the property's value as the payload.
 */
public class MetadataReader extends BasicProcessor {

    protected String propertyKey;

    /**
     * When false, a missing value goes on as a null payload instead of failing.
     */
    protected boolean isRequired = false;

    public MetadataReader setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
        return this;
    }

    public MetadataReader setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
        return this;
    }

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        if (!endOfInput) {
            return;
        }
        Object value = c.get(propertyKey);
        if (null == value && isRequired) {
            throw new RequiredPropertyValueNotFound(propertyKey);
        }
        // The incoming bucket is reused, with its payload replaced.
        bucket.setPayload(value);
        getProcessor().consume(c, bucket, true);
    }
}
