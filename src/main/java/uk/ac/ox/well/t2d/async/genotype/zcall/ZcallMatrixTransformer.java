/*
 * Filters the columns of a tab-separated report that TableParser feeds in cell by cell. The header
 * row decides, once per column, whether that column is kept, and later rows keep the same columns,
 * rebuilt tab-joined into a buffer. Each result call hands on the text gathered since the last
 * call as a CharBuffer. A row may straddle chunks, but the chunks joined in order give the
 * filtered table.
 */
package uk.ac.ox.well.t2d.async.genotype.zcall;

import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.Set;

import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.parser.TableCellHandler;
import uk.ac.ox.well.t2d.async.parser.TableParser;
import uk.ac.ox.well.t2d.async.parser.TableParsingLogic;

/**
 * Cuts a tab-separated intensity report, headed Name Chr Position then GType, X and Y columns of
 * each sample (S.GType S.X S.Y), down to its first three columns and those of the samples in the
 * set under SAMPLE_INCLUSION_SET (all samples when there is no set).
 */
public class ZcallMatrixTransformer extends TableParser {

    /**
     * Contract key of the optional Set of sample names.
     */
    public static final String SAMPLE_INCLUSION_SET = "ZcallMatrixTransformer.SAMPLE_INCLUSION_SET";

    @Override
    protected TableParsingLogic newLogic() {
        // The limit -1 keeps trailing empty cells, so each cell's index stays aligned with its
        // header column.
        return line -> line.split("\t", -1);
    }

    @Override
    protected TableCellHandler newHandler() {
        return new Transformer();
    }

    public static class Transformer implements TableCellHandler {

        protected Set<String> samples;
        /**
         * Grows as header cells arrive, so a data cell in a column past the header's width is
         * dropped.
         */
        protected boolean[] kept = new boolean[0];
        protected StringBuilder out = new StringBuilder();
        protected int lastRow = -1;
        protected boolean first;

        @Override
        public void initialize(Contract c) {
            samples = (Set<String>) c.get(SAMPLE_INCLUSION_SET);
        }

        @Override
        public void handleCell(int row, int column, String value) {
            if (0 == row) {
                if (column >= kept.length) {
                    kept = Arrays.copyOf(kept, column + 1);
                }
                // The sample name is the header text before its last dot, so S1.GType, S1.X and
                // S1.Y all test S1. A header cell without a dot is tested whole, and the first
                // three columns are kept whatever their names.
                int dot = value.lastIndexOf('.');
                kept[column] = column < 3 || null == samples
                    || samples.contains(dot < 0 ? value : value.substring(0, dot));
            }
            // A newline is written when a new row starts rather than after each row, so the last
            // row stays open until the next row or end of input.
            if (row != lastRow) {
                if (lastRow >= 0) {
                    out.append('\n');
                }
                lastRow = row;
                first = true;
            }
            if (column < kept.length && kept[column]) {
                // first lets the row's first kept cell go out without a leading tab.
                out.append(first ? "" : "\t").append(value);
                first = false;
            }
        }

        @Override
        public Object result(boolean endOfInput) {
            // Closes the last row and resets lastRow, so later text starts without a leading
            // newline.
            if (endOfInput && lastRow >= 0) {
                out.append('\n');
                lastRow = -1;
            }
            CharBuffer chunk = CharBuffer.wrap(out.toString());
            // The buffer is emptied after each call, so each chunk holds only new text.
            out.setLength(0);
            return chunk;
        }
    }
}
