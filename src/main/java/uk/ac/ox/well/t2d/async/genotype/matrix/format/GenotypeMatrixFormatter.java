package uk.ac.ox.well.t2d.async.genotype.matrix.format;

import java.nio.CharBuffer;

import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.GenotypeProperties;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixIndex;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixSubset;

/**
 * Keeps the included cells of a matrix and writes them tab-separated in gt_output_order (default:
 * the input order), with no offset lines or cells. Lines go on as soon as they are whole; the
 * written matrix's index is put under GT_MATRIX_INDEX at the end.
 */
public class GenotypeMatrixFormatter extends GenotypeMatrixSubset {

    @Override
    public void initialize(Contract c) {
        order = GenotypeProperties.orderValueOf(c, GenotypeProperties.INPUT_ORDER_KEY);
        order = null != order ? order : inputOrder;
        super.initialize(c);
    }

    @Override
    public Object result(boolean endOfInput) {
        if (!endOfInput && (order != inputOrder || majorMap.isEmpty())) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String[] values : majorMap.values()) {
            sb.append(String.join("\t", values)).append('\n');
        }
        majorMap.clear();
        if (endOfInput) {
            contract.put(GenotypeMatrixIndex.GT_MATRIX_INDEX, index);
        }
        return CharBuffer.wrap(sb);
    }
}
