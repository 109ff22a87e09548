package uk.ac.ox.well.t2d.async.parser;

/** Splits a line of a table into its cells. */
public interface TableParsingLogic {

    String[] split(String line);
}
