/*
 * Loads an id list file into a contract property as a Set, when the input key is set. Each line is
 * split on spaces and tabs and only its first cell is kept. The Set is stored depth contracts up,
 * and the bucket is passed on unchanged in either case.
 */
package uk.ac.ox.well.t2d.async.parser;

import java.util.LinkedHashSet;
import java.util.Set;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.io.IOProperties;
import uk.ac.ox.well.t2d.async.ped.WhiteSpaceParsingLogic;

/** Column loaders. */
public class ColumnParser {

    /**
     * Loads the first column of the file named under the input key into a Set under the output
     * key, depth contracts up. Skipped when the input key holds no path.
     */
    public static class SetLdrBlock extends BasicProcessor {

        protected String inputPropertyKey;
        protected String outputPropertyKey;
        protected int depth = 0;

        public SetLdrBlock setInputPropertyKey(String key) {
            this.inputPropertyKey = key;
            return this;
        }

        public SetLdrBlock setOutputPropertyKey(String key) {
            this.outputPropertyKey = key;
            return this;
        }

        public SetLdrBlock setDepth(int depth) {
            this.depth = depth;
            return this;
        }

        @Override
        public void consume(Contract c, Bucket bucket, boolean endOfInput) {
            // With no value under the input key nothing is stored and the output key stays unset;
            // a key set to an unreadable path throws.
            if (null != c.get(inputPropertyKey)) {
                // LinkedHashSet keeps the file order and drops repeated ids.
                Set<String> set = new LinkedHashSet<>();
                WhiteSpaceParsingLogic logic = new WhiteSpaceParsingLogic();
                for (String line : IOProperties.readLines(IOProperties.getPath(c, inputPropertyKey))) {
                    String[] cells = logic.split(line);
                    // Blank lines split to no cells and are skipped.
                    if (cells.length > 0) {
                        set.add(cells[0]);
                    }
                }
                logger.info("Loaded {} ids under {}", set.size(), outputPropertyKey);
                c.getSuperContract(depth).put(outputPropertyKey, set);
            }
            getProcessor().consume(c, bucket, endOfInput);
        }
    }
}
