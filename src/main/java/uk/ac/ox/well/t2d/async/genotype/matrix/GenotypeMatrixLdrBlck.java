package uk.ac.ox.well.t2d.async.genotype.matrix;

import uk.ac.ox.well.t2d.async.Contract;

/**
 * A block which converts the xy_* properties into the properties used
 * by the genotype matrix loaders.
 */
public class GenotypeMatrixLdrBlck extends GenotypeMatrixMdataLdrBlck {

    public static final String XY_ORDER = "xy_order";
    public static final String XY_COLUMN_OFFSET = "xy_column_offset";
    public static final String XY_ROW_OFFSET = "xy_row_offset";

    @Override
    public void setupSubContract(Contract c) {
        convertProperty(c, XY_ORDER, "gt_input_order");

        convertProperty(c, XY_COLUMN_OFFSET, "GenotypeTableHandler.ColumnOffset");

        convertProperty(c, XY_ROW_OFFSET, "GenotypeTableHandler.RowOffset");

        // The xy_order and offset keys are mapped before the base class maps the stem, suffix and
        // inclusion paths.
        super.setupSubContract(c);
    }

}
