package uk.ac.ox.well.t2d.async.genotype.matrix;

import uk.ac.ox.well.t2d.async.Contract;

public class DuplicateLogic {

    /** What an index does with an id found twice: stop the run, or keep one of them. */
    public enum Rule {
        FAIL, KEEP_FIRST, KEEP_LAST
    }

    /** Null for an absent key and for a value that is not the name of a Rule. */
    public static Rule ruleValueOf(Contract contract, String key) {
        Object value = contract.get(key);
        try {
            return null == value ? null : Rule.valueOf(value.toString());
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }
}
