package de.dalsano.dwz1.webgui;

import de.dalsano.p13n.shared.PersonalisedMessageBundle;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.velocity.VelocityManager;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.restless.IRestlessContext;

/**
 * Renders the pages of the web UI: a Velocity template from the class path inside the layout
 * template. Templates see $page (the velocity support), $msg (its messages), $p13n, $router,
 * $params (the first value of each request parameter) and $enc ({@link EncTool}, for escaping);
 * the page's HTML reaches the layout as $content. A page template that writes a whole document
 * (starting with "&lt;!DOCTYPE") is sent without the layout.
 */
public class RenderTool {

	private static final String TEMPLATES = "de.dalsano.dwz1.templates.";

	private static final VelocityManager velocity = new VelocityManager();

	/**
	 * Renders the template TEMPLATES + prefix + "." + action of the support.
	 */
	public static void renderPage(IRestlessContext ctx, DwzBaseVelocitySupport vs) throws IOException {
		renderPageWithTemplate(ctx, vs, TEMPLATES + vs.getPrefix() + "." + vs.getAction());
	}

	/**
	 * Writes the page and flushes it, but leaves the response open: the handler may go on working
	 * while the browser shows the page.
	 * 
	 * @param templateName dotted, e.g. "de.dalsano.dwz1.templates.graph"
	 */
	public static void renderPageWithTemplate(IRestlessContext ctx, DwzBaseVelocitySupport vs, String templateName)
			throws IOException {
		Map<String, Object> data = velocity.toMap(vs);
		vs.setPersonalisedMessageBundle((PersonalisedMessageBundle)data.get("msg"));
		data.put("router", Router.get());
		data.put("enc", new EncTool());
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, String[]> e : ctx.getRequest().getParameterMap().entrySet()) {
			params.put(e.getKey(), e.getValue()[0]);
		}
		data.put("params", params);

		StringWriter page = new StringWriter();
		velocity.writeTo(velocity.loadTemplate(templateName), data, page, false);

		HttpServletResponse res = ctx.getResponse();
		res.setContentType("text/html; charset=UTF-8");
		Writer w = res.getWriter();
		if (page.toString().trim().regionMatches(true, 0, "<!DOCTYPE", 0, 9)) {
			w.write(page.toString());
			w.flush();
			return;
		}
		data.put("content", page.toString());
		velocity.writeTo(velocity.loadTemplate(TEMPLATES + "layout"), data, w, false);
	}

}
