package uk.ac.ox.well.t2d.async.contracts;

import uk.ac.ox.well.t2d.async.Contract;

/** The top contract of a run: it has no super contract. */
public class PrimaryContract extends Contract {

    public PrimaryContract() {
        super(null);
    }
}
