/*
 * Holds contract keys and file suffixes shared by the genotype loaders, and a helper that reads a
 * BedConstants.Order from a contract.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.ped.BedConstants;

public class GenotypeProperties{
    public static final String MATRIX_TYPE_COMPONENT = "GenotypeProperties.MatrixTypeComponent";

    public static final String REMAP_SUFFIX = "remap";
    public static final String SNP_SUFFIX = "snp";
    public static final String IND_SUFFIX = "sample";
    public static final String ALLELE_SUFFIX = "allele";
    public static final String RAW_XY_SUFFIX = "raw";
    public static final String NORMALIZED_XY_SUFFIX = "nor";
    public static final String LOG_R_SUFFIX = "logr";

    public static final String INPUT_ORDER_KEY = "gt_input_order";
    public static final String OUTPUT_ORDER_KEY = "gt_output_order";

    public static BedConstants.Order orderValueOf(Contract contract, String key){
        // Returns null both when the key is absent and when the value's toString names no Order
        // constant, so callers cannot tell these cases apart; matching is exact and
        // case-sensitive, as with enum valueOf.
        Object value = contract.get(key);
        if(null == value){
            return null;
        }
        try{
            return BedConstants.Order.valueOf(value.toString());
        }catch(IllegalArgumentException iae){
            return null;
        }
    }
}
