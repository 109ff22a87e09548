package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.matrix.DuplicateLogic;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixSubset;
import uk.ac.ox.well.t2d.async.metadata.RequiredPropertyValueNotFound;
import uk.ac.ox.well.t2d.async.ped.BedConstants;
import uk.ac.ox.well.t2d.async.ped.BedHandler;
import uk.ac.ox.well.t2d.async.ped.BimEntry;
import uk.ac.ox.well.t2d.async.ped.FamEntry;

/**
 * Class handles the creation of 'filtered' allele matrices.
 * Allele matrices can be filtered by the gender and/or phenotype
 * of an individual (as stored in the .fam or sample file).
 * Individuals are filtered as they are loaded.
 */
public class MultiplotHandler implements BedHandler{

	/** {@link org.slf4j.Logger} to log to */
	public static final Logger logger = LoggerFactory.getLogger(MultiplotHandler.class);

	/** Key indicating if the Alleles should be plotted as Male/Female sets */
	public static final String PLOT_SEX = "MultiplotHandler.PlotBedSex";

	/** Key indicating if the Alleles should be plotted as Case Control sets */
	public static final String PLOT_CC = "MultiplotHandler.PlotBedCc";

	/** Sub-handlers which filter the calls into separate subsets */
	protected List<BedMatrixFilter> filters = new ArrayList<BedMatrixFilter>();

	/** Boolean indicating if data should be plotted by Gender */
	protected boolean plotSex;
	/** Boolean indicating if data should be plotted by Phenotype */
	protected boolean plotCc;

	/** Gets the list of filters */
	public List<BedMatrixFilter> getFilters(){
		return this.filters;
	}

	/**
	 * Initializes a MultiplotHandler
	 * @param  contract Contract containing the properties
	 * @throws RequiredPropertyValueNotFound
	 */
	public void initialize(Contract contract) throws RequiredPropertyValueNotFound{
		// The rule may be null; the subsets then keep whatever duplicate rule they already have.
		DuplicateLogic.Rule rule = DuplicateLogic.ruleValueOf(contract, "DuplicateLogic.Rule");
		this.plotSex = false;
		// Both flags are reset on every call, so a handler that is initialized again does not keep
		// earlier settings. Only "true" in any case enables a flag.
		String plotSexStr = (String) contract.get(PLOT_SEX);
		if(null != plotSexStr){
			this.plotSex = Boolean.parseBoolean(plotSexStr);
			logger.info("Generating separate gender plots? "+this.plotSex);
		}
		this.plotCc = false;
		String plotCcStr = (String) contract.get(PLOT_CC);
		if(null != plotCcStr){
			this.plotCc = Boolean.parseBoolean(plotCcStr);
			logger.info("Generating separate case/control plots? "+this.plotCc);
		}
		// Clearing the list lets initialize run again without duplicating filters. "All" is always
		// first and unfiltered, so there are at most five filters.
		this.filters.clear();
		this.filters.add(new BedMatrixFilter("All"));
		if(this.plotSex){
			// Sex is compared as a string. Individuals with values other than "1" or "2" appear
			// only in the All subset.
			this.filters.add(new SexFilter("Male", "1"));
			this.filters.add(new SexFilter("Female", "2"));
		}
		if(this.plotCc){
			this.filters.add(new PhenotypeFilter("Controls", "1"));
			this.filters.add(new PhenotypeFilter("Cases", "2"));
		}
		// The duplicate rule is applied to every subset, including All, before each subset is
		// initialized.
		for(BedMatrixFilter filter : this.getFilters()){
			if(null != rule){
				filter.getSubset().setDuplicateRule(rule);
			}
			filter.initialize(contract);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void handleCall(FamEntry famEntry, BimEntry bimEntry, BedConstants.Call call, Object output){
		// Every call is offered to every filter, and each filter decides for itself whether to
		// keep it. The output argument is not passed on.
		for(BedMatrixFilter filter : this.getFilters()){
			filter.handleCall(famEntry, bimEntry, call, null);
		}
	}

	/**
	 * Returns the (filtered) GenotypeMatrixSubsets
	 * @return Collection of (filtered) GenotypeMatrixSubsets
	 */
	public Collection<GenotypeMatrixSubset> getResults(){
		// A new list is built on each call, but it holds the filters' own subset objects in filter
		// order: All, Male, Female, Controls, Cases.
		List<GenotypeMatrixSubset> results = new ArrayList<GenotypeMatrixSubset>();
		for(BedMatrixFilter filter : this.getFilters()){
			System.out.println("Adding Filter!! " + filter.getLabel());
			results.add(filter.getSubset());
		}
		return results;
	}

	/** Subhandler to Genotype Matrix */
	public static class BedMatrixFilter implements BedHandler{

		/** Filter label */
		protected String label;
		/** GenotypeSubset with alleles */
		protected GenotypeMatrixSubset subset;
		/** Boolean indicating if no alleles have yet been loaded in the subset */
		protected boolean isFirst;

		/** Constructor */
		public BedMatrixFilter(String label){
			this.label = label;
			this.subset = new GenotypeMatrixSubset();
			this.isFirst = true;
		}

		/** Get Label */
		public String getLabel(){
			return this.label;
		}

		/** Get GenotypeSubset */
		public GenotypeMatrixSubset getSubset(){
			return this.subset;
		}

		/**
		 * Initializes this filter
		 * @param contract Contract containing Properties
		 */
		public void initialize(Contract contract){
			this.subset.initialize(contract);
		}

		/** {@inheritDoc} */
		@Override
		public void handleCall(FamEntry famEntry, BimEntry bimEntry, BedConstants.Call call, Object output){
			// MajorInfo and FilterLabel are recorded from the first call this filter accepts. For
			// a filtered subset that is the first matching entry, not the first entry overall.
			if(this.isFirst){
				if(this.subset.isIndMajor()){
					this.subset.getMetadata().put("MajorInfo", famEntry);
				}
				else{
					this.subset.getMetadata().put("MajorInfo", bimEntry);
				}
				this.subset.getMetadata().put("FilterLabel", this.label);
				this.isFirst = false;
			}
			// The two alleles of a call are stored as minor positions 0 and 1 under the SNP id and
			// individual id.
			String[] alleles = bimEntry.toArray(call);
			this.subset.handleCell(bimEntry.getSnpId(), famEntry.getIndividualId(), 0, alleles[0], null);
			this.subset.handleCell(bimEntry.getSnpId(), famEntry.getIndividualId(), 1, alleles[1], null);
		}
	}

	/** Subhandler which performs Gender filtering */
	public static class SexFilter extends BedMatrixFilter{

		/** Gender to filter on */
		String gender;

		/** Constructor */
		public SexFilter(String label, String genderValue){
			super(label);
			this.gender = genderValue;
		}

		/** {@inheritDoc} */
		@Override
		public void handleCall(FamEntry famEntry, BimEntry bimEntry, BedConstants.Call call, Object output){
			// A null sex never matches, so such individuals reach only the All subset.
			if(null != famEntry.getSex() && this.gender.equals(famEntry.getSex())){
				super.handleCall(famEntry, bimEntry, call, output);
			}
		}
	}

	/** Subhandler which performs Phenotype (Control/Case) filtering */
	public static class PhenotypeFilter extends BedMatrixFilter{

		/** Phenotype to filter on */
		String pheno;

		/** Constructor */
		public PhenotypeFilter(String label, String phenoValue){
			super(label);
			this.pheno = phenoValue;
		}

		/** {@inheritDoc} */
		@Override
		public void handleCall(FamEntry famEntry, BimEntry bimEntry, BedConstants.Call call, Object output){
			// A null phenotype or a value other than this filter's value is dropped; such
			// individuals reach only the All subset.
			if(null != famEntry.getPhenotype() && this.pheno.equals(famEntry.getPhenotype())){
				super.handleCall(famEntry, bimEntry, call, output);
			}
		}
	}
}
