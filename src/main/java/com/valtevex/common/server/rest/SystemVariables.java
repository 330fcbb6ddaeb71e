/*
 * Dumps diagnostic facts as plain text at a prefixed GET /systemvariables. The output covers the
 * JVM class path, the servlet context's attribute names and root resource paths, its server info
 * and one App Engine context attribute. Each fact is written as one '* name=value' line.
 */
package com.valtevex.common.server.rest;

import com.valtevex.common.shared.util.CollectionUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;

/**
 * Dump system variables to debug rather obscure dependencies like class paths
 * 
 */
public class SystemVariables {

	private static final Logger log = LoggerFactory.getLogger(SystemVariables.class);

	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/systemvariables", "GET", SystemVariables.class, "get", true,
		        new RestlessParameter[0]);
	}

	public void get(IRestlessContext rc, HttpServletRequest req, HttpServletResponse res)
	        throws IOException {
		res.setContentType("text/plain");
		res.setCharacterEncoding("utf-8");
		// The writer encodes with utf-8 to match the declared charset; OutputStreamWriter buffers,
		// so the flush at the end is what actually sends the text.
		Writer w = new OutputStreamWriter(res.getOutputStream(), "utf-8");
		w.write("* java.class.path=" + System.getProperty("java.class.path") + "\n");
		// Uses the context kept from Restless initialisation rather than one taken from the
		// request.
		ServletContext sc = rc.getRestless().getServletContextFromInit();
		w.write("* sc.attributes=" + CollectionUtils.toString(sc.getAttributeNames()) + "\n");
		w.write("* sc.getResourcePaths=" + CollectionUtils.toString(sc.getResourcePaths("/")) + "\n");
		w.write("* sc.getServerInfo=" + sc.getServerInfo() + "\n");
		// When the attribute is not set, getAttribute returns null and the line ends in '=null'.
		w.write("* sc("
		        + "com.google.apphosting.runtime.jetty.APP_VERSION_CONTEXT_ATTR"
		        + ")="
		        + sc.getAttribute("com.google.apphosting.runtime.jetty.APP_VERSION_CONTEXT_ATTR") + "\n");
		w.flush();
	}
}
