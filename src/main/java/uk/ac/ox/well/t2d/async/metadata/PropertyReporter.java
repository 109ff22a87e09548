package uk.ac.ox.well.t2d.async.metadata;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/**
 * At the end of input logs whether its key holds a value; a required key without one stops the run.
 * Hands on what it gets.
 */
public class PropertyReporter extends BasicProcessor {

    protected String key;

    protected String label;

    protected boolean isRequired = false;

    public PropertyReporter setKey(String key) {
        this.key = key;
        return this;
    }

    public PropertyReporter setLabel(String label) {
        this.label = label;
        return this;
    }

    public PropertyReporter setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
        return this;
    }

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        if (endOfInput) {
            boolean found = null != c.get(key);
            logger.info("{} ({}): {}", label, key, found ? "found" : "not found");
            if (!found && isRequired) {
                throw new RequiredPropertyValueNotFound(key);
            }
        }
        getProcessor().consume(c, bucket, endOfInput);
    }
}
