package uk.ac.ox.well.t2d.async.parser;

import uk.ac.ox.well.t2d.async.Contract;

/** Takes the cells of one table, row by row. */
public interface TableCellHandler {

    void initialize(Contract c);

    void handleCell(int row, int column, String value);

    /**
     * What goes on after a chunk of lines, or null for nothing; endOfInput is true after the
     * last line.
     */
    Object result(boolean endOfInput);
}
