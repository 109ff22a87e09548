package uk.ac.ox.well.t2d.async.genotype.matrix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.clusterplot.GenotypeProperties;
import uk.ac.ox.well.t2d.async.genotype.matrix.format.GenotypeMatrixFormatterIndex;
import uk.ac.ox.well.t2d.async.parser.TableCellHandler;
import uk.ac.ox.well.t2d.async.ped.BedConstants;

/**
 * The values of the included ids of a genotype matrix, two a minor id under each major id, stored
 * in its own order (gt_output_order, default SNP_MAJOR). As a table handler it reads a matrix laid
 * out in gt_input_order (default SNP_MAJOR), past the offset lines and cells.
 */
public class GenotypeMatrixSubset implements TableCellHandler {

    public static final String ROW_OFFSET = "GenotypeTableHandler.RowOffset";
    public static final String COLUMN_OFFSET = "GenotypeTableHandler.ColumnOffset";
    public static final String DUPLICATE_RULE = "DuplicateLogic.Rule";

    protected BedConstants.Order order = BedConstants.Order.SNP_MAJOR;
    protected BedConstants.Order inputOrder = BedConstants.Order.SNP_MAJOR;
    protected int rowOffset = 0;
    protected int columnOffset = 0;
    protected Contract contract;
    protected GenotypeMatrixFormatterIndex index = new GenotypeMatrixFormatterIndex();
    protected Map<String, Integer> minorPositions = new HashMap<>();
    protected Set<String> majors = new HashSet<>();
    protected Map<String, String[]> majorMap = new LinkedHashMap<>();
    protected Map<String, Object> metadata = new LinkedHashMap<>();

    public void setDuplicateRule(DuplicateLogic.Rule rule) {
        index.setDuplicateRule(rule);
    }

    @Override
    public void initialize(Contract c) {
        contract = c;
        BedConstants.Order output = GenotypeProperties.orderValueOf(c, GenotypeProperties.OUTPUT_ORDER_KEY);
        order = null != output ? output : order;
        BedConstants.Order input = GenotypeProperties.orderValueOf(c, GenotypeProperties.INPUT_ORDER_KEY);
        inputOrder = null != input ? input : inputOrder;
        rowOffset = offset(c, ROW_OFFSET);
        columnOffset = offset(c, COLUMN_OFFSET);
        DuplicateLogic.Rule rule = DuplicateLogic.ruleValueOf(c, DUPLICATE_RULE);
        if (null != rule) {
            index.setDuplicateRule(rule);
        }
        index.setOrder(order);
        index.initialize(c);
        List<String> minors = index.getMinorList();
        for (int i = 0; i < minors.size(); i++) {
            minorPositions.put(minors.get(i), i);
        }
        majors.addAll(index.getMajorList());
    }

    private static int offset(Contract c, String key) {
        Object value = c.get(key);
        return null == value ? 0 : Integer.parseInt(value.toString().strip());
    }

    public BedConstants.Order getOrder() {
        return order;
    }

    public boolean isIndMajor() {
        return index.isIndMajor();
    }

    public List<String> getMinorList() {
        return index.getMinorList();
    }

    /** Major id to its values: cells 2j and 2j+1 belong to the j-th minor id. */
    public Map<String, String[]> getMajorMap() {
        return majorMap;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    /** Stores a value; ids outside the included index are ignored. */
    public void handleCell(String snpId, String indId, int pos, String value, Object output) {
        String major = isIndMajor() ? indId : snpId;
        Integer minor = minorPositions.get(isIndMajor() ? snpId : indId);
        if (null != minor && majors.contains(major)) {
            majorMap.computeIfAbsent(major, k -> new String[2 * minorPositions.size()])[2 * minor + pos] = value;
        }
    }

    /** Line i of the table is the i-th id of the input major list, cells 2j and 2j+1 the j-th minor id. */
    @Override
    public void handleCell(int row, int column, String value) {
        int line = row - rowOffset;
        int cell = column - columnOffset;
        if (line < 0 || cell < 0) {
            return;
        }
        boolean snpLines = BedConstants.Order.SNP_MAJOR == inputOrder;
        String lineId = index.lineId(snpLines, line);
        String cellId = index.lineId(!snpLines, cell / 2);
        if (null != lineId && null != cellId) {
            handleCell(snpLines ? lineId : cellId, snpLines ? cellId : lineId, cell % 2, value, null);
        }
    }

    @Override
    public Object result(boolean endOfInput) {
        return endOfInput ? this : null;
    }
}
