/*
 * Holds a matrix's SNP ids and sample ids as two lists that start empty; the getters return the
 * lists themselves, so filling them changes the index.
 */
package uk.ac.ox.well.t2d.async.genotype.matrix;

import java.util.ArrayList;
import java.util.List;

/** The SNP and sample lists of a genotype matrix. */
public class GenotypeMatrixIndex {

    public static final String GT_MATRIX_INDEX = "GenotypeMatrixIndex.GT_MATRIX_INDEX";

    protected List<String> snpList = new ArrayList<>();

    protected List<String> indList = new ArrayList<>();

    public List<String> getSnpList() {
        return snpList;
    }

    public List<String> getIndList() {
        return indList;
    }
}
