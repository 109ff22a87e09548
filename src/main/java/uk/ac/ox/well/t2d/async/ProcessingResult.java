package uk.ac.ox.well.t2d.async;

/** What a ProcessingContext has finished with after a call. */
public enum ProcessingResult {
    BOTH_COMPLETE
}
