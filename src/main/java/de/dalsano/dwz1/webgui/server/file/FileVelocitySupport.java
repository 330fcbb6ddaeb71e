package de.dalsano.dwz1.webgui.server.file;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.KnownKgifExporter;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.dui.versions.Versions;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.dwzmodel.state.FileVersion;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.zallalix.core.model.XModel;
import org.zallalix.core.model.delta.SummaryModel;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * The file pages: the command names the template (see {@link FileResource.Command}).
 */
public class FileVelocitySupport extends DwzBaseVelocitySupport {

	private static final Logger log = LoggerFactory.getLogger(FileVelocitySupport.class);

	/** The data sets that come with the program, class path resources beside this class */
	private static final String[] BUILTIN_DATA = { "dwz-example.kgif.xml" };

	/** Default of the request parameter "gap" of the versions page */
	private static final long VERSION_GAP_SECONDS = 600;

	/** The versions page shows the newest ones */
	private static final int MAX_VERSIONS = 20;

	private final FileResource fileResource;
	private final String command;
	private final String filename;
	private boolean success;
	/** the result of copyTo, or null */
	FileManager.CopyResult copyResult;

	public FileVelocitySupport(FileResource fileResource, Personalisation p13n, String[] messagePackages,
			String requestId, Router router, boolean interpretMarkdown, String command, String filename) {
		super(p13n, messagePackages, requestId, "file", FileResource.Command.valueOf(command).getTemplate(),
				interpretMarkdown);
		this.fileResource = fileResource;
		this.command = command;
		this.filename = filename;
		// the import page of upload and builtin lists them; builtin imports them
		if (FileResource.Command.builtin.getTemplate().equals(getAction())) {
			installBuiltinData();
		}
	}

	/**
	 * Copies the built-in data sets that are missing into the public folder, where the builtin
	 * command imports from.
	 */
	private void installBuiltinData() {
		File dir = getFiles().getPublicDir();
		for (String name : BUILTIN_DATA) {
			File target = new File(dir, name);
			if (target.exists()) {
				continue;
			}
			try (InputStream in = FileVelocitySupport.class.getResourceAsStream("builtin/" + name)) {
				Files.copy(in, target.toPath());
			} catch (IOException e) {
				log.warn("Could not install built-in data '" + name + "' in " + dir, e);
			}
		}
	}

	public FileResource getFileResource() {
		return this.fileResource;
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

	/** @return the file copyTo wrote (Velocity reads no fields) */
	public String getCopyTargetName() {
		return this.copyResult.targetName;
	}

	public long getCopyTargetRev() {
		return this.copyResult.targetRev;
	}

	/** @return the formats with an exporter */
	public List<FileFormat> getExportFormats() {
		List<FileFormat> formats = new ArrayList<FileFormat>();
		for (FileFormat ff : DWZ.getKnownFileFormatsList()) {
			if (KnownKgifExporter.getKgifExporter(ff) != null) {
				formats.add(ff);
			}
		}
		return formats;
	}

	/** @return a knowledge file, then the export formats */
	public List<FileFormat> getCopyFormats() {
		List<FileFormat> formats = getExportFormats();
		formats.add(0, DwzFileFormats.HISTORY);
		return formats;
	}

	/** @return the names of the files in the public folder */
	public List<String> getBuiltinFiles() {
		String[] names = getFiles().getPublicDir().list();
		List<String> list = Arrays.asList(names == null ? new String[0] : names);
		list.sort(null);
		return list;
	}

	/**
	 * @param gapSeconds a version ends where no change came for this long; null or no number for
	 *            the default
	 * @return the newest versions of the open file
	 */
	public List<FileVersion> versions(String gapSeconds) throws IOException {
		long gap = VERSION_GAP_SECONDS;
		try {
			gap = Long.parseLong(gapSeconds);
		} catch (NumberFormatException e) {
			// the default
		}
		List<FileVersion> versions = getFiles().listVersions(gap * 1000, 0);
		return versions.subList(0, Math.min(MAX_VERSIONS, versions.size()));
	}

	/** @return the items, properties and statements the version added, changed and removed */
	public String summaryHtml(FileVersion version) {
		XModel model = version.getXModel();
		SummaryModel summary = version.getSummaryModel();
		Lock lock = ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock();
		lock.lock();
		try {
			return Versions.toVersionSummary(model, ModuleManager.get().getMyBase().itemSet(), summary).toHtml();
		} finally {
			lock.unlock();
		}
	}

	public String time(long millis) {
		return HumanReadableText.fullDateTimeIso(millis);
	}

}
