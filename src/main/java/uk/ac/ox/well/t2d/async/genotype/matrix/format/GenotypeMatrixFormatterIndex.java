/*
 * Builds the SNP and sample ids to keep from the indexes held in a contract, and records the line
 * each one is kept at. For each index, keep drops ids outside the optional inclusion set and
 * settles repeated ids by the duplicate rule. It then refills the inherited list in index order
 * and returns a per-line array that lineId reads. The duplicate rule must be set before
 * initialize, since keep reads it; the order only chooses which kept list is major and which is
 * minor.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix.format;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.FilterLdrBlock;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.IndSnpIdxLdrBlock;
import uk.ac.ox.well.t2d.async.genotype.matrix.DuplicateLogic;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixIndex;
import uk.ac.ox.well.t2d.async.metadata.RequiredPropertyValueNotFound;
import uk.ac.ox.well.t2d.async.ped.BedConstants;

/**
 * The included ids of the loaded SNP and sample index, in index order. An id found twice is
 * handled by the duplicate rule.
 */
public class GenotypeMatrixFormatterIndex extends GenotypeMatrixIndex {

    /**
     * Defaults to SNP-major, so getMajorList gives the SNP list until setOrder says otherwise.
     */
    protected BedConstants.Order order = BedConstants.Order.SNP_MAJOR;

    /**
     * With the default FAIL, an id kept twice in one index makes initialize throw.
     */
    protected DuplicateLogic.Rule duplicateRule = DuplicateLogic.Rule.FAIL;

    /** For each line of the loaded index, its id when that line is kept, else null. */
    protected String[] snpLines;

    /**
     * Same per-line ids for the sample index, filled from the sample inclusion set.
     */
    protected String[] indLines;

    public void setOrder(BedConstants.Order order) {
        this.order = order;
    }

    public void setDuplicateRule(DuplicateLogic.Rule duplicateRule) {
        this.duplicateRule = duplicateRule;
    }

    /**
     * Fills both per-line arrays and refills snpList and indList in place; it must run before
     * lineId reads the arrays.
     */
    public void initialize(Contract c) {
        snpLines = keep(c, IndSnpIdxLdrBlock.SNP_INDEX_KEY, FilterLdrBlock.SNP_INCLUSION_SET, snpList);
        indLines = keep(c, IndSnpIdxLdrBlock.IND_INDEX_KEY, FilterLdrBlock.IND_INCLUSION_SET, indList);
    }

    protected String[] keep(Contract c, String indexKey, String inclusionKey, List<String> kept) {
        // The index list is required, but a missing (null) inclusion set lets every id through the
        // filter.
        List<String> index = (List<String>) c.get(indexKey);
        if (null == index) {
            throw new RequiredPropertyValueNotFound(indexKey);
        }
        Set<String> inclusion = (Set<String>) c.get(inclusionKey);
        Map<String, Integer> lineOf = new HashMap<>();
        for (int i = 0; i < index.size(); i++) {
            String id = index.get(i);
            if (null != inclusion && !inclusion.contains(id)) {
                continue;
            }
            // A repeat of a kept id: FAIL throws, KEEP_FIRST leaves the first line in lineOf, and
            // any other rule falls through, so the later line overwrites it and the last
            // occurrence wins.
            if (lineOf.containsKey(id)) {
                if (DuplicateLogic.Rule.FAIL == duplicateRule) {
                    throw new RuntimeException("Found id '" + id + "' twice in the index " + indexKey);
                }
                if (DuplicateLogic.Rule.KEEP_FIRST == duplicateRule) {
                    continue;
                }
            }
            lineOf.put(id, i);
        }
        // A second pass keeps a line only when lineOf points back at it, so each kept id appears
        // once, at its chosen line. For index [a, b, a] under KEEP_FIRST, lines is [a, b, null]
        // and the list is [a, b]; when the last line wins, they are [null, b, a] and [b, a].
        String[] lines = new String[index.size()];
        kept.clear();
        for (int i = 0; i < index.size(); i++) {
            // Integer.equals is false for the null that lineOf gives an id outside the inclusion
            // set, so those lines stay null with no separate check.
            if (Integer.valueOf(i).equals(lineOf.get(index.get(i)))) {
                lines[i] = index.get(i);
                kept.add(lines[i]);
            }
        }
        return lines;
    }

    /** The id kept at a line of the SNP or the sample index, else null. */
    public String lineId(boolean snp, int line) {
        String[] lines = snp ? snpLines : indLines;
        // A line past the end of the index gives null, as an excluded line does.
        return line < lines.length ? lines[line] : null;
    }

    public boolean isIndMajor() {
        return BedConstants.Order.IND_MAJOR == order;
    }

    /**
     * The major list is samples for IND_MAJOR and SNPs otherwise; getMinorList always gives the
     * other one.
     */
    public List<String> getMajorList() {
        return isIndMajor() ? indList : snpList;
    }

    public List<String> getMinorList() {
        return isIndMajor() ? snpList : indList;
    }
}
