package de.dalsano.dwz1.webgui;

import com.valtevex.common.server.util.BasePageVelocitySupport;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.p13n.shared.Personalisation;

/**
 * The page model of the web UI: prefix (the section) and action (the page) choose the template
 * prefix/action.vm (see {@link RenderTool}); state is the sub-view within the page.
 */
public class DwzBaseVelocitySupport extends BasePageVelocitySupport {

	private final String prefix;
	private String action;
	private String state;
	private String title;
	private String canvas;

	public DwzBaseVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId, String prefix,
			String action, boolean interpretMarkdown) {
		super(p13n, messagePackages, requestId, interpretMarkdown);
		this.prefix = prefix;
		this.action = action;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** @return the graph canvas size asked for, or null */
	public String getCanvas() {
		return this.canvas;
	}

	public void setCanvas(String canvas) {
		this.canvas = canvas;
	}

	public Router getRouter() {
		return Router.get();
	}

	public DWZ getDwz() {
		return DWZ.get();
	}

	public FileManager getFiles() {
		return DWZ.files();
	}

}
