package uk.ac.ox.well.t2d.async.parser.rig;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;

/**
 * Sends each bucket either to its bypass processor, when bypassRequired says so, or to the next
 * processor.
 */
public abstract class Bypass extends BasicProcessor {

    protected BasicProcessor bypassProcessor;

    public void setBypassProcessor(BasicProcessor bypassProcessor) {
        this.bypassProcessor = bypassProcessor;
    }

    protected abstract boolean bypassRequired(Contract c, Bucket bin, boolean endOfInput);

    @Override
    public void consume(Contract c, Bucket bin, boolean endOfInput) {
        if (bypassRequired(c, bin, endOfInput)) {
            bypassProcessor.consume(c, bin, endOfInput);
        } else {
            getProcessor().consume(c, bin, endOfInput);
        }
    }
}
