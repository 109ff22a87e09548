/*
 * Renders a ClusterPlot to text through Velocity templates loaded from the classpath. The
 * constructor configures a classpath resource loader, starts the engine and loads both the SVG and
 * HTML templates once, so a template that is missing or fails to parse makes construction throw a
 * RuntimeException. format exposes the plot to the template as "clstr" and merges the chosen
 * template into a string; the two helpers rewrite line endings in such text.
 */
package uk.ac.ox.well.t2d.async.genotype.clusterplot;

import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterPlotFormatter
{
	public static String HTML_PLOT_TEMPLATE = "uk/ac/ox/well/t2d/async/genotype/clusterplot/ClusterPlotTemplateHtml.vm";
	public static String SVG_PLOT_TEMPLATE = "uk/ac/ox/well/t2d/async/genotype/clusterplot/ClusterPlotTemplate.vm";

	protected Logger logger = LoggerFactory.getLogger(getClass().getName());

	protected VelocityEngine ve = new VelocityEngine();

	protected Template svgTemplate;
	protected Template htmlTemplate;

	public ClusterPlotFormatter()
	{
		// These properties must be set before ve.init(), which reads them.
		ve.setProperty("resource.loader","classpath");
		ve.setProperty("classpath.resource.loader.description","Velocity Classpath Resource Loader");
		ve.setProperty("classpath.resource.loader.class","org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");

		ve.init();

		svgTemplate = loadTemplate(SVG_PLOT_TEMPLATE);

		htmlTemplate = loadTemplate(HTML_PLOT_TEMPLATE);
	}

	/**
	 * Wraps every template loading failure in an unchecked RuntimeException so the constructor
	 * does not have to declare checked exceptions.
	 */
	protected final Template loadTemplate(String location)
	{
		try
		{

			return ve.getTemplate(location);
		}
		catch(ResourceNotFoundException rnfe)
		{
			throw new RuntimeException(rnfe);
		}
		catch(ParseErrorException pee)
		{
			throw new RuntimeException(pee);
		}
		catch(MethodInvocationException mie)
		{
			throw new RuntimeException(mie);
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Renders the cluster plot with the HTML template or, otherwise, the SVG template.
	 */
	public String format(final ClusterPlot cp, final boolean plotHtml)
	{

		VelocityContext context = new VelocityContext();

		// The templates refer to the plot by the name clstr.
		context.put("clstr",cp);

		StringWriter sw = new StringWriter();

		if(plotHtml)
		{
			htmlTemplate.merge(context,sw);
		}
		else
		{
			svgTemplate.merge(context,sw);
		}

		return sw.toString();
	}

	/**
	 * For example, "a\r\nb" becomes "a\rb"; when any \r\n is present, lone \n characters in the
	 * same text stay unchanged.
	 */
	public String convertLineEndingsToCR(String buf)
	{
		if(buf.contains("\r\n"))
			return buf.replaceAll("\r\n","\r");
		if(buf.contains("\n"))
			return buf.replaceAll("\n","\r");
		return buf;
	}

	/**
	 * Text that already has any \r\n is returned as is; otherwise lone \r, or failing that \n,
	 * becomes \r\n, so "a\nb" becomes "a\r\nb".
	 */
	public String convertLineEndingsToCRLF(String buf)
	{
		if(buf.contains("\r\n"))
			return buf;
		if(buf.contains("\r"))
			return buf.replaceAll("\r","\r\n");
		return buf.replaceAll("\n","\r\n");
	}
}
