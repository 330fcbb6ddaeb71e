package de.dalsano.dwz1.webgui.server.file;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.p13n.shared.Personalisation;

/**
 * The file pages: the command names the template (see {@link FileResource.Command}).
 */
public class FileVelocitySupport extends DwzBaseVelocitySupport {

	private final String command;
	private final String filename;
	private boolean success;
	/** the result of copyTo, or null */
	FileManager.CopyResult copyResult;

	public FileVelocitySupport(FileResource fileResource, Personalisation p13n, String[] messagePackages,
			String requestId, Router router, boolean interpretMarkdown, String command, String filename) {
		super(p13n, messagePackages, requestId, "file", FileResource.Command.valueOf(command).getTemplate(),
				interpretMarkdown);
		this.command = command;
		this.filename = filename;
	}

	public String getCommand() {
		return this.command;
	}

	public String getFilename() {
		return this.filename;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public FileManager.CopyResult getCopyResult() {
		return this.copyResult;
	}

}
