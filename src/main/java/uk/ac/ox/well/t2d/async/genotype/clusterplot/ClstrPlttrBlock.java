/*
 * Turns input data into cluster plots and writes each plot to its own file. commence registers, in
 * order, a generator, a collection serializer, a parallel multiplexer, the path formatter below, a
 * plotter, a character encoder, an asynchronous file writer and a demultiplexer, then starts the
 * sub-section. The path formatter sits between the multiplexer and the plotter, so each
 * ClusterPlot payload has IOProperties.OUT_PATH set in the contract before it is rendered and
 * written. The string constants are property keys shared across the package; BedLdrBlock, for
 * example, writes allele data under ALLELE_DATA_KEY.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import uk.ac.ox.well.t2d.async.BasicProcessor;
import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.Contract;
import uk.ac.ox.well.t2d.async.contracts.Demultiplexer;
import uk.ac.ox.well.t2d.async.contracts.ParallelMultiplexer;
import uk.ac.ox.well.t2d.async.io.AsynchronousFileChannelWriter;
import uk.ac.ox.well.t2d.async.io.CharacterEncoder;
import uk.ac.ox.well.t2d.async.io.IOProperties;
import uk.ac.ox.well.t2d.async.processors.CollectionSerializer;

public class ClstrPlttrBlock
	extends SubSection
{
	public static final String ALLELE_DATA_KEY = "ClusterPlot.alleles";
	public static final String XY_DATA_KEY = "ClusterPlot.XY";
	public static final String PLOT_EXCLUDED_KEY = "ClusterPlot.PlotExcluded";

	public static final String PLOT_FORMAT_KEY = "ClusterPlotter.PlotFormat";

	/**
	 * Compared case-insensitively with the PLOT_FORMAT_KEY value; any other value, or none, gives
	 * an .svg file name.
	 */
	public static final String HTML_FORMAT = "HTML";

	@Override
	public void commence()
	{
		super.addProcessor(new ClusterPlotGenerator());

		super.addProcessor(new CollectionSerializer<>());

		// The path formatter must stay after the multiplexer and before the plotter, or plots
		// reach the writer without their own output path.
		super.addProcessor(new ParallelMultiplexer());
		super.addProcessor(new ClsterPltPthFormatter());
		super.addProcessor(new ClusterPlotter());
		super.addProcessor(new CharacterEncoder());
		super.addProcessor(new AsynchronousFileChannelWriter());
		super.addProcessor(new Demultiplexer<>());

		super.commence();
	}

	/**
	 * Builds the output file path for one ClusterPlot payload, stores it in the contract and then
	 * forwards the bin unchanged to the next processor.
	 */
	public class ClsterPltPthFormatter
		extends BasicProcessor
	{
		@Override
		public void consume(final Contract c, final Bucket bin, final boolean endOfInput)
		{

			//Get out path
			String dirStr = (String) c.get("IOProperties.OUT_DIRECTORY");

			// A missing output directory stops the run, because every plot needs a file location.
			if(null == dirStr)
			{
				throw new RuntimeException("No Out Directory Path found!!");
			}

			String formatStr = (String) c.get(PLOT_FORMAT_KEY);
			boolean plotHtml = false;
			// Flag to plot as an html table
			if(null != formatStr && HTML_FORMAT.equalsIgnoreCase(formatStr))
			{
				plotHtml = true;
			}

			Path dirPath = null;
			try
			{
				Path baseDir = IOProperties.getBaseDir(c);

				dirPath = IOProperties.toPath(baseDir, dirStr);

				// Creates any missing parent directories; a directory that already exists is not
				// an error.
				Files.createDirectories(dirPath);
			}
			catch(IOException ioe)
			{
				throw new RuntimeException(ioe);
			}

			// The payload must be a ClusterPlot, otherwise this cast throws ClassCastException.
			ClusterPlot plot = (ClusterPlot) bin.getPayload();
			StringBuilder sb = new StringBuilder();
			// File name is id, then an optional filter label, then the extension: id "snpA" with
			// FilterLabel "pass" in HTML mode gives "snpA.pass.html", and with no label in SVG
			// mode gives "snpA.svg".
			sb.append(plot.getId());
			if(plot.getMetadata().containsKey("FilterLabel"))
			{
				sb.append(".");
				sb.append(plot.getMetadata().get("FilterLabel"));
			}

			if(plotHtml)
			{
				sb.append(".html");
			}
			else
			{
				sb.append(".svg");
			}

			Path path = dirPath.resolve(sb.toString());

			// Overwritten for every plot, so downstream processors must read it while handling
			// this same bin.
			c.put("IOProperties.OUT_PATH", path);

			getProcessor().consume(c, bin, endOfInput);
		}
	}
}
