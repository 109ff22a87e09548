package uk.ac.ox.well.t2d.async;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state a conveyor keeps for one contract. A subclass overrides one of the two process forms;
 * the Bucket form by default calls the other with the bucket's payload.
 */
public abstract class ProcessingContext<I, O> {

    private final Logger logger = LoggerFactory.getLogger(getClass().getName());

    private Contract contract;

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public Logger getLogger() {
        return logger;
    }

    public ProcessingResult process(I input, Bucket<O> output, boolean endOfContract) {
        return process(input, output.getPayload(), endOfContract);
    }

    public ProcessingResult process(I input, O output, boolean endOfContract) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither process form");
    }
}
