/*
 * Turns each ClusterPlot that arrives on a contract into a CharBuffer holding its formatted text.
 * Each context created by the conveyor formats through the conveyor's one ClusterPlotFormatter,
 * choosing HTML or non-HTML output from a contract property.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.nio.CharBuffer;

import uk.ac.ox.well.t2d.async.Bucket;
import uk.ac.ox.well.t2d.async.ProcessingContext;
import uk.ac.ox.well.t2d.async.ProcessingResult;
import uk.ac.ox.well.t2d.async.processors.AbstractConveyor;

/**
 * Processor class to format ClusterPlots into CharBuffer
 * @see ClusterPlotFormatter
 */
public class ClusterPlotter
	extends AbstractConveyor <ClusterPlotter.Context, ClusterPlot, CharBuffer>
{	
	protected ClusterPlotFormatter formatter = new ClusterPlotFormatter();
	
	@Override
	protected Context newContext(){
		// Every context is handed this same formatter instance, so all contexts share one
		// formatter.
		return new Context(formatter);
	}
	
	public static class Context extends ProcessingContext <ClusterPlot, CharBuffer>{
		
		ClusterPlotFormatter fmtr;
		
		public Context(ClusterPlotFormatter formatter){
			this.fmtr = formatter;
		}
		
		@Override
		public ProcessingResult process (ClusterPlot input, Bucket <CharBuffer> output, boolean endOfContract){
			// The format is read again on each call; only "HTML" in any letter case (for example
			// "html") sets plotHtml, and a missing or other value leaves it false.
			String formatStr = (String) this.getContract().get("ClusterPlotter.PlotFormat");
			boolean plotHtml = false;
			if (null != formatStr && "HTML".equalsIgnoreCase(formatStr)){
				plotHtml = true;
			}
			String content = fmtr.format(input, plotHtml);
			CharBuffer cb = CharBuffer.wrap(content);
			output.setPayload(cb);
			return ProcessingResult.BOTH_COMPLETE;
		}
	}
}
