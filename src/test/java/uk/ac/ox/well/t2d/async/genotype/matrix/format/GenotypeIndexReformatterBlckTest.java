/*
 * Runs GenotypeIndexReformatterBlck on the study stem and on small stems written to the temporary
 * folder. It checks the sample and SNP id files it writes, how inclusion lists filter them, the
 * default and two named duplicate rules, and that a missing stem property is named in the failure.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.ac.ox.well.t2d.async.RigTestBase;

public class GenotypeIndexReformatterBlckTest extends RigTestBase {

    private static final Program INDEXER = GenotypeIndexReformatterBlck::main;

    @Test
    public void writesTheIncludedIdsInIndexOrder() throws Exception {
        run(INDEXER, "xy_stem=" + STUDY, "IOProperties.OUT_STEM=all");
        assertEquals("S1\nS2\nS3\nS4\nS5\nS6\n", read("all.sample"));
        assertEquals("rs1\nrs2\nrs3\n", read("all.snp"));

        file("keep.snps", "rs3\nrs1\n");
        file("keep.samples", "S6\nS2\n");
        run(INDEXER, "xy_stem=" + STUDY, "IOProperties.OUT_STEM=kept", "xy_snp_inclusion=keep.snps",
            "xy_ind_inclusion=keep.samples");
        // The inclusion files list S6 before S2 and rs3 before rs1, yet the output keeps the index
        // order.
        assertEquals("S2\nS6\n", read("kept.sample"));
        assertEquals("rs1\nrs3\n", read("kept.snp"));
    }

    @Test
    public void appliesTheDuplicateRule() throws Exception {
        file("dup.snp", "rs1\nrs2\nrs1\n");
        file("dup.sample", "S1\n");
        // With no rule set, a repeated id stops the run.
        assertTrue(failure(INDEXER, "xy_stem=dup", "IOProperties.OUT_STEM=out").contains("Found id 'rs1' twice"));
        run(INDEXER, "xy_stem=dup", "IOProperties.OUT_STEM=first", "DuplicateLogic.Rule=KEEP_FIRST");
        assertEquals("rs1\nrs2\n", read("first.snp"));
        run(INDEXER, "xy_stem=dup", "IOProperties.OUT_STEM=last", "DuplicateLogic.Rule=KEEP_LAST");
        // KEEP_LAST keeps the second rs1, so it moves after rs2.
        assertEquals("rs2\nrs1\n", read("last.snp"));
    }

    @Test
    public void stopsNamingAMissingStem() {
        // Each failure names the one property left out.
        assertTrue(failure(INDEXER, "xy_stem=" + STUDY).contains("IOProperties.OUT_STEM"));
        assertTrue(failure(INDEXER, "IOProperties.OUT_STEM=out").contains("xy_stem"));
    }
}
