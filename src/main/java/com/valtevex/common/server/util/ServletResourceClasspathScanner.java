package com.valtevex.common.server.util;

import de.dalsano.resourceloader.ResourceClasspathScanner;

import java.io.File;
import java.util.List;

import javax.servlet.ServletContext;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class ServletResourceClasspathScanner extends ResourceClasspathScanner {

	private static final Logger log = LoggerFactory.getLogger(ServletResourceClasspathScanner.class);

	/**
	 * @param servletContext the servlet context, if such is given, the location
	 *            of the exploded wars classes directory is treated as part of
	 *            the classpath
	 * @return all location in the classpath where to check for a resource,
	 *         excluding jars which are not relevant
	 */
	public static List<File> getClasspathLocations(ServletContext... servletContext) {
		// The servlet directories are appended to the list that the base scanner returns.
		List<File> locations = ResourceClasspathScanner.getClasspathLocations();

		// Only the first servlet context is used. Passing no context, or null, skips the WEB-INF
		// directories.
		if (servletContext != null && servletContext.length > 0) {
			// getRealPath needs an exploded deployment. Otherwise it yields null, and the File
			// constructor rejects null.
			File webInfClasses = new File(servletContext[0].getRealPath("/WEB-INF/classes"));
			locations.add(webInfClasses);
			File webInfLib = new File(servletContext[0].getRealPath("/WEB-INF/lib"));
			locations.add(webInfLib);
		}

		return locations;
	}
}
