package de.dalsano.velocity;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;
import org.apache.velocity.runtime.parser.ParseException;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Loads and renders Velocity 1.7 templates (UTF-8), either from a directory or from the class
 * path. Velocity's own warnings and errors go to this class's log.
 */
public class VelocityManager {

	private static final Logger log = LoggerFactory.getLogger(VelocityManager.class);

	private final RuntimeInstance velocity = new RuntimeInstance();

	/**
	 * Templates, and what they #parse or #include, come from below templateRoot.
	 */
	public VelocityManager(File templateRoot) {
		this.velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "file");
		this.velocity.setProperty(RuntimeConstants.FILE_RESOURCE_LOADER_PATH, templateRoot.getAbsolutePath());
		init();
	}

	/**
	 * Templates, and what they #parse or #include, come from the class path.
	 */
	public VelocityManager() {
		this.velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
		this.velocity.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
		this.velocity.setProperty("class.resource.loader.cache", "true");
		init();
	}

	private void init() {
		this.velocity.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
		this.velocity.setProperty(RuntimeConstants.OUTPUT_ENCODING, "UTF-8");
		this.velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM, new LogChute() {

			@Override
			public void init(RuntimeServices rs) {
			}

			@Override
			public void log(int level, String message) {
				log(level, message, null);
			}

			@Override
			public void log(int level, String message, Throwable t) {
				if(isLevelEnabled(level)) {
					VelocityManager.log.warn("Velocity: " + message, t);
				}
			}

			@Override
			public boolean isLevelEnabled(int level) {
				return level >= WARN_ID;
			}
		});
		this.velocity.init();
	}

	/**
	 * @param dottedName e.g. "de.dalsano.dwz1.templates.graph" for the class path resource
	 *            de/dalsano/dwz1/templates/graph.vm
	 */
	public Template loadTemplate(String dottedName) {
		return this.velocity.getTemplate(dottedName.replace('.', '/') + ".vm", "UTF-8");
	}

	/**
	 * @param root the directory the template's name is taken relative to
	 * @param src the template file
	 * @throws IOException if src cannot be read or does not parse
	 */
	public Template loadTemplateFromFile(File root, File src) throws IOException {
		Path path = src.toPath().toAbsolutePath().normalize();
		String name = root.toPath().toAbsolutePath().normalize().relativize(path).toString()
				.replace(File.separatorChar, '/');
		Template template = new Template();
		template.setRuntimeServices(this.velocity);
		template.setName(name);
		template.setEncoding("UTF-8");
		try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			template.setData(this.velocity.parse(r, name));
		} catch (ParseException e) {
			throw new IOException("Template '" + src.getAbsolutePath() + "' does not parse", e);
		}
		template.initDocument();
		return template;
	}

	/**
	 * @return the template context: $page (the support's data), $debug (its debug data, if any),
	 *         $p13n (its Personalisation, else {@link Personalisation#DEFAULT}) and, if it names
	 *         message packages, $msg (a {@link PersonalisedMessageBundle})
	 */
	public Map<String, Object> toMap(IVelocitySupport support) {
		Map<String, Object> map = new HashMap<String, Object>();
		Personalisation p13n = support instanceof AbstractVelocitySupport
				&& ((AbstractVelocitySupport)support).p13n != null ? ((AbstractVelocitySupport)support).p13n
				: Personalisation.DEFAULT;
		map.put("p13n", p13n);
		putIfNotNull(map, "page", support.getDataForContext());
		putIfNotNull(map, "debug", support.getDebugDataForContext());
		if(support.getMessagePackages() != null) {
			map.put("msg", new PersonalisedMessageBundle(p13n, support.getMessagePackages()));
		}
		return map;
	}

	private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
		if(value != null) {
			map.put(key, value);
		}
	}

	/**
	 * Renders the template with the data and flushes the writer.
	 * 
	 * @param closeWriter true to close the writer afterwards
	 */
	public void writeTo(Template template, Map<String, Object> data, Writer writer, boolean closeWriter)
			throws IOException {
		template.merge(new VelocityContext(new HashMap<String, Object>(data)), writer);
		writer.flush();
		if(closeWriter) {
			writer.close();
		}
	}

}
