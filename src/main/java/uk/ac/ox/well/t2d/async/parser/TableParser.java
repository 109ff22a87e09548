/*
 * Turns a stream of text chunks into table cells and keeps one Table for each contract, so several
 * contracts can be parsed at once. Each chunk is added to the unfinished tail of the one before,
 * and every complete line is split and passed cell by cell to the handler. The handler's result
 * goes downstream. At end of input the tail is parsed as the last line and the contract's table is
 * dropped.
 */
package uk.ac.ox.well.t2d.async.parser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.processors.BucketBase;

/**
 * Parses CharBuffer chunks of a table, one table per contract. Lines split across chunks are
 * joined; each line is split into cells by the logic and handed cell by cell to the handler, whose
 * result goes on.
 */
public abstract class TableParser extends BasicProcessor {

    protected abstract TableParsingLogic newLogic();

    protected abstract TableCellHandler newHandler();

    /**
     * A concurrent map keyed by contract, so separate contracts can feed chunks from different
     * threads; the chunks of one contract must still come in order.
     */
    private final Map<Contract, Table> tables = new ConcurrentHashMap<>();

    private class Table {
        final TableParsingLogic logic = newLogic();
        final TableCellHandler handler = newHandler();
        /**
         * Text after the last newline seen, waiting for the rest of its line.
         */
        final StringBuilder rest = new StringBuilder();
        int row = 0;

        void line(String line) {
            // A trailing carriage return is cut, so CRLF lines split the same way as LF lines.
            String[] cells = logic.split(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
            for (int column = 0; column < cells.length; column++) {
                handler.handleCell(row, column, cells[column]);
            }
            row++;
        }
    }

    @Override
    public void consume(Contract c, Bucket bucket, boolean endOfInput) {
        // The handler is initialized with the contract only when its table is created, on the
        // first chunk.
        Table table = tables.computeIfAbsent(c, k -> {
            Table created = new Table();
            created.handler.initialize(k);
            return created;
        });
        // The payload must be a CharSequence, such as a CharBuffer.
        table.rest.append((CharSequence) bucket.getPayload());
        int start = 0;
        // Each complete line is parsed: with rest a\tb\nc, the line a\tb is parsed and c waits for
        // the next chunk.
        for (int end; (end = table.rest.indexOf("\n", start)) >= 0; start = end + 1) {
            table.line(table.rest.substring(start, end));
        }
        table.rest.delete(0, start);
        if (endOfInput) {
            if (table.rest.length() > 0) {
                // A last line without a newline is still parsed.
                table.line(table.rest.toString());
            }
            // A later chunk for the same contract starts a fresh table at row 0.
            tables.remove(c);
        }
        Object result = table.handler.result(endOfInput);
        // A null result sends nothing, except at end of input, where a bucket always goes on to
        // carry the end flag.
        if (null != result || endOfInput) {
            Bucket<Object> out = new BucketBase<>();
            out.setPayload(result);
            getProcessor().consume(c, out, endOfInput);
        }
    }
}
