package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.genotype.matrix.GenotypeMatrixLdrBlck;
import uk.ac.ox.well.t2d.async.metadata.PropertyReporter;
import uk.ac.ox.well.t2d.async.parser.rig.Bypass;

/**
 * Class to load XY Data and optionally Allele Data.
 * @see GenotypeMatrixLdrBlck
 */
public class XyLdrBlock extends GenotypeMatrixLdrBlck{

	/** Key of Allele Stem */
	public static final String ALLELE_STEM = "allele_stem";

	/** XY Loader */
	protected DataLdrBlock xyLdr;

	/** Allele Loader */
	protected AlleleLoader alleleLdr;

	/** Create a new XyLdrBlock */
	public XyLdrBlock(){
		// XY metadata is written at depth 1 and allele metadata at depth 2.
		this.xyLdr = new DataLdrBlock(GenotypeProperties.NORMALIZED_XY_SUFFIX, ClusterPlotGenerator.XY_DATA_KEY);
		this.xyLdr.getMetadataWriter().setDepth(1);
		this.alleleLdr = new AlleleLoader();
		// The XY loader and its required reporter are added before the allele loader, so a missing
		// XY result is reported before any allele loading.
		this.addProcessor(this.xyLdr);
		PropertyReporter xyRprtr = new PropertyReporter();
		xyRprtr.setKey(ClusterPlotGenerator.XY_DATA_KEY)
			   .setLabel("XY Data")
			   .setIsRequired(true);
		this.addProcessor(xyRprtr);
		this.addProcessor(this.alleleLdr);
		PropertyReporter alleleRprtr = new PropertyReporter();
		alleleRprtr.setKey(ClusterPlotGenerator.ALLELE_DATA_KEY)
				.setLabel("Allele Data")
			    .setIsRequired(false);
		this.addProcessor(alleleRprtr);
	}

	/** Processor which will load the Alleles */
	public class AlleleLoader extends SubSection{

		/** Data Loader */
		DataLdrBlock alleleLdr;

		/** Create a new AlleleLoader */
		public AlleleLoader(){
			// The bypass is set in the constructor so it is in place before commence adds the
			// allele loader.
			this.bypass = new AlleleLoaderBypass();
			this.alleleLdr = new DataLdrBlock(GenotypeProperties.ALLELE_SUFFIX, ClusterPlotGenerator.ALLELE_DATA_KEY);
			this.alleleLdr.getMetadataWriter().setDepth(2);
		}

		/** {@inheritDoc} */
		@Override
		public void commence(){
			super.addProcessor(this.alleleLdr);
			super.commence();
		}
	}

	/** Bypasses the Allele Loading if an Allele Stem is set */
	public class AlleleLoaderBypass extends Bypass{

		/** {@inheritDoc} */
		@Override
		protected boolean bypassRequired(Contract contract, Bucket bucket, boolean endOfInput){
			// Only the presence of ALLELE_STEM matters; any non-null value skips loading.
			// ALLELE_DATA_KEY must then be filled elsewhere, or ClusterPlotGenerator throws.
			if(null == contract.get(ALLELE_STEM)){
				logger.info("Did not find an Allele Stem set. Attempting to load Allele data using XY Stem.");
				return false;
			}
			logger.info("An Allele Stem has been set, therefore Alleles not being loaded from XY Stem.");
			return true;
		}
	}
}
