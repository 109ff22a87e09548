/*
 * Runs its steps in a child contract set up from the parent: the id file path is built, the file
 * is read into a list of ids, and that list is written out by the metadata writer. The steps are
 * added in commence, not in the constructor.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.util.ArrayList;
import java.util.List;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.matrix.MatrixProperties;
import uk.ac.ox.well.t2d.async.io.IOProperties;
import uk.ac.ox.well.t2d.async.metadata.MetadataWriter;

/**
 * Loads the index file stem.suffix IN_SUFFIX, one id a line, where the stem is held under the
 * input key, and writes the list under the output key, depth contracts up from its own.
 */
public class IndexLoaderBlock extends SubSection {

    protected String label;
    /**
     * This becomes the matrix type component of the path, between the stem's dot and IN_SUFFIX.
     * Stem "panel" with suffix "snps" and no IN_SUFFIX gives "panel.snps".
     */
    protected String suffix;
    protected String inputPropertyKey;
    protected MetadataWriter writer = new MetadataWriter();

    public IndexLoaderBlock setLabel(String label) {
        this.label = label;
        return this;
    }

    public IndexLoaderBlock setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public IndexLoaderBlock setInputPropertyKey(String key) {
        this.inputPropertyKey = key;
        return this;
    }

    public IndexLoaderBlock setOutputPropertyKey(String key) {
        writer.setPropertyKey(key);
        return this;
    }

    public IndexLoaderBlock setDepth(int depth) {
        writer.setDepth(depth);
        return this;
    }

    @Override
    public void setupSubContract(Contract c) {
        // This throws RequiredPropertyValueNotFound when the input key is found neither in the
        // child nor in any contract above it. Both values are put only in the child.
        convertRequiredProperty(c, inputPropertyKey, IOProperties.IN_STEM);
        c.put(GenotypeProperties.MATRIX_TYPE_COMPONENT, suffix);
    }

    @Override
    public void commence() {
        addProcessor(new MatrixProperties.InputPathInitiator().setLabel(label));
        addProcessor(new BasicProcessor() {
            @Override
            public void consume(Contract c, Bucket bucket, boolean endOfInput) {
                List<String> ids = new ArrayList<>();
                // The file is read again for every bucket. Blank lines are skipped and the rest
                // stripped, so "rs1", "  ", " rs2 " give [rs1, rs2]; order and duplicates are
                // kept.
                for (String line : IOProperties.readLines(IOProperties.getPath(c, IOProperties.IN_PATH))) {
                    if (!line.isBlank()) {
                        ids.add(line.strip());
                    }
                }
                logger.info("Loaded {} {}", ids.size(), label);
                bucket.setPayload(ids);
                getProcessor().consume(c, bucket, endOfInput);
            }
        });
        addProcessor(writer);
        // Added before super.commence, which links a set bypass to the series entry.
        super.commence();
    }
}
