package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.util.Collection;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

import uk.ac.ox.well.t2d.async.ProcessingContext;
import uk.ac.ox.well.t2d.async.ProcessingResult;
import uk.ac.ox.well.t2d.async.contracts.CollectionFactory;
import uk.ac.ox.well.t2d.async.contracts.Token;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixSubset;
import uk.ac.ox.well.t2d.async.processors.AbstractConveyor;

/**
 * Processor class to generate a collection of ClusterPlots
 * @see ClusterPlot
 */
public class ClusterPlotGenerator
	extends AbstractConveyor <ClusterPlotGenerator.Context, Token, List>
{
	/** Key of data containing the Allele Data (single subset or collection of subsets) */
	public static final String ALLELE_DATA_KEY = "ClusterPlot.alleles";

	/** Key of data containing the XY Data */
	public static final String XY_DATA_KEY = "ClusterPlot.XY";

	/**
	 * Key of string indicating if generated ClusterPlots should plot XY data which has no
	 * allele data
	 */
	public static final String PLOT_EXCLUDED_KEY = "ClusterPlot.PlotExcluded";

	/** Create a new ClusterPlotGenerator. Sets the payload manager to use a non-reusing list collection factory */
	public ClusterPlotGenerator(){
		CollectionFactory factory = new CollectionFactory.ListFactory();
		factory.setReuse(false);
		this.setPayloadManager(factory);
	}

	/** {@inheritDoc} */
	@Override
	protected Context newContext(){
		return new Context();
	}

	/** Context which builds the ClusterPlots for a contract */
	public class Context extends ProcessingContext <Token, List>{
		@Override
		public ProcessingResult process(Token input, List output, boolean endOfContract){
			// XY and allele data are both required; if either is missing the contract fails with a
			// RuntimeException instead of producing an empty plot list.
			GenotypeMatrixSubset xy = (GenotypeMatrixSubset) this.getContract().get(XY_DATA_KEY);
			if(null == xy){ throw new RuntimeException("Did not find XY data"); }
			Object allele = this.getContract().get(ALLELE_DATA_KEY);
			if(null == allele){ throw new RuntimeException("Did not find Allele data"); }
			boolean plotExcluded = false;
			// When the key is absent, plotExcluded stays false. Any value other than "true" (in
			// any case) also gives false. A non-String value fails the cast.
			String plotExcludedStr = (String) this.getContract().get(PLOT_EXCLUDED_KEY);
			if(null != plotExcludedStr){
				plotExcluded = Boolean.parseBoolean(plotExcludedStr);
				this.getLogger().info("Plot XY points with no allele data? "+plotExcluded);
			}
			// A MultiplotHandler yields one subset per filter, so each major key produces one plot
			// per filter. Any other allele value must be a GenotypeMatrixSubset or the cast
			// throws.
			if(allele instanceof MultiplotHandler){
				MultiplotHandler handler = (MultiplotHandler) allele;
				plotSubsets(xy, handler.getResults(), plotExcluded, output);
			}
			else{
				GenotypeMatrixSubset matrix = (GenotypeMatrixSubset) allele;
				plotSubset(xy, matrix, plotExcluded, output);
			}
			// Every plot is produced in this single call, so input and output are both reported
			// complete.
			return ProcessingResult.BOTH_COMPLETE;
		}
	}

	/**
	 * Plots a collection of XY value sets
	 * @param xy  : XY dataset
	 * @param alleles : Collection of Alleles
	 * @param plotExcluded  : Boolean indicating if XY points with no allele data should be plotted
	 * @param output  : List of output ClusterPlots
	 */
	public void plotSubsets(GenotypeMatrixSubset xy,
			 				Collection<GenotypeMatrixSubset> alleles,
			 				boolean plotExcluded,
			 				List output){
		// Each subset is checked against the same XY data. A mismatch in a later subset throws
		// after the earlier subsets' plots are already in output.
		for(GenotypeMatrixSubset subset : alleles){
			plotSubset(xy, subset, plotExcluded, output);
		}
	}

	/**
	 * Creates a ClusterPlot from a XY dataset and allele matrix
	 * @param xy XY dataset subset
	 * @param allele allele matrix subset
	 * @param plotExcluded Boolean indicating if XY points with no allele data should be plotted
	 * @param output output list to put plot/s in
	 */
	public void plotSubset(GenotypeMatrixSubset xy, GenotypeMatrixSubset allele, boolean plotExcluded, List output){
		List<String> alleleIdx = allele.getMinorList();
		List<String> xyIdx = xy.getMinorList();
		// Values are later paired by position, so both minor indices must agree in size and order
		// first.
		checkIndices(alleleIdx, xyIdx);
		Map<String, String[]> alleleMap = allele.getMajorMap();
		Map<String, String[]> xyMap = xy.getMajorMap();
		// One plot is made per allele major key. XY keys absent from the allele matrix are never
		// plotted, and an allele key absent from XY gets a null xyValue.
		for(Map.Entry<String, String[]> alleleEntry : alleleMap.entrySet()){
			String[] xyValue = xyMap.get(alleleEntry.getKey());
			ClusterPlot plot = new ClusterPlot(alleleEntry.getKey(), allele.getMetadata(),
											   allele.getOrder(), alleleIdx, alleleEntry.getValue(), xyValue);
			plot.setPlotExcluded(plotExcluded);
			plot.initialize();
			output.add(plot);
		}
	}

	/**
	 * Checks the index lists are valid
	 * @param alleleIdx Minor index for allele matrix
	 * @param xyIdx Minor index for xy data
	 * @throws RuntimeException if minor indices are not equal
	 */
	public void checkIndices(List<String> alleleIdx, List<String> xyIdx) throws RuntimeException{
		// The size check comes first so the positional loop below cannot run past the end of
		// xyIdx. For example, 3 allele entries against 4 XY entries reports "3" and "4".
		if(alleleIdx.size() != xyIdx.size()){
			Formatter formatter = new Formatter();
			formatter.format("Unable to proceed because minor index of alleles and minor index of xy data is different. "+
							 "Found %s minor entries for alleles, %s minor entries for xy",
							 alleleIdx.size(), xyIdx.size());
			String error = formatter.toString();
			throw new RuntimeException(error);
		}
		for(int i = 0; i < alleleIdx.size(); i++){
			String alleleId = alleleIdx.get(i);
			String xyId = xyIdx.get(i);
			// Matching is positional and exact, so the same ids in a different order still fail.
			if(!alleleId.equals(xyId)){
				Formatter formatter = new Formatter();
				formatter.format("Unable to proceed because minor index of alleles and minor index of xy data is different. "+
								 "At index %s, found minor entry '%s' for alleles, '%s' for xy",
								 i, alleleId, xyId);
				String error = formatter.toString();
				throw new RuntimeException(error);
			}
		}
	}
}
