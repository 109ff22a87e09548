/*
 * Path initiators read a stem, the matrix type component and an optional suffix from the contract,
 * store the resulting path under a path key, and pass the bucket on unchanged. The input and
 * output forms differ only in the three keys they use.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix;

import java.nio.file.Path;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.GenotypeProperties;
import uk.ac.ox.well.t2d.async.io.IOProperties;
import uk.ac.ox.well.t2d.async.metadata.RequiredPropertyValueNotFound;

/** Builds matrix file paths: stem, '.', the matrix type component, then the suffix. */
public class MatrixProperties {

    public static class PathInitiator extends BasicProcessor {

        protected final String stemKey;
        protected final String suffixKey;
        protected final String pathKey;
        protected String label;

        protected PathInitiator(String stemKey, String suffixKey, String pathKey) {
            this.stemKey = stemKey;
            this.suffixKey = suffixKey;
            this.pathKey = pathKey;
            // The label defaults to the path key and appears only in the log line.
            this.label = pathKey;
        }

        public PathInitiator setLabel(String label) {
            this.label = label;
            return this;
        }

        @Override
        public void consume(Contract c, Bucket bucket, boolean endOfInput) {
            // Lookups go through Contract.get, so values in any super contract count. The stem is
            // checked before the type, so a contract missing both reports the stem.
            Object stem = c.get(stemKey);
            if (null == stem) {
                throw new RequiredPropertyValueNotFound(stemKey);
            }
            Object type = c.get(GenotypeProperties.MATRIX_TYPE_COMPONENT);
            if (null == type) {
                throw new RequiredPropertyValueNotFound(GenotypeProperties.MATRIX_TYPE_COMPONENT);
            }
            Object suffix = c.get(suffixKey);
            // The suffix is appended with no separator. Stem "cohort", type "gen" and suffix ".gz"
            // give "cohort.gen.gz", and without a suffix "cohort.gen"; the name goes with the base
            // directory to IOProperties.toPath.
            Path path = IOProperties.toPath(IOProperties.getBaseDir(c),
                stem + "." + type + (null != suffix ? suffix : ""));
            logger.info("{}: {}", label, path);
            // Stored in the contract it got; a parent keeps its own value under this key, while
            // later steps in this contract see the new path.
            c.put(pathKey, path);
            getProcessor().consume(c, bucket, endOfInput);
        }
    }

    /** IN_PATH = IN_STEM.type IN_SUFFIX */
    public static class InputPathInitiator extends PathInitiator {
        public InputPathInitiator() {
            super(IOProperties.IN_STEM, IOProperties.IN_SUFFIX, IOProperties.IN_PATH);
        }
    }

    /** OUT_PATH = OUT_STEM.type OUT_SUFFIX */
    public static class OutputPathInitiator extends PathInitiator {
        public OutputPathInitiator() {
            super(IOProperties.OUT_STEM, IOProperties.OUT_SUFFIX, IOProperties.OUT_PATH);
        }
    }
}
