/*
 * Carries out file actions on the active document by delegating to one StateManager. Each action
 * builds an IoProgressReporter, often after DwzFileFormats.init() and a lookup of the format by
 * name. It then turns the reporter's state into a boolean or a result. An unknown format name logs
 * a warning and yields false or null. Export streams straight into the HTTP response with download
 * headers, while the listing methods log their progress at info level.
 */
package de.dalsano.dwzmodel.state;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.impl.OutputStreamSink;

import de.dalsano.dwzmodel.api.FileUpload;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.annotations.Template;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IMultipartFormDataHandler;
import org.zallalix.restless.IRestlessContext;

public class FileManager {

	/**
	 * Name and revision of the file a copy produced; the fields are public and mutable.
	 */
	public static class CopyResult {
		public String targetName;
		public long targetRev;

		public CopyResult(String targetName, long targetRev) {
			this.targetName = targetName;
			this.targetRev = targetRev;
		}
	}

	private static final Logger log = LoggerFactory.getLogger(FileManager.class);

	private final StateManager stateManager;

	@Template("downloadName")
	public static String getDownloadName(FileFormat fileFormat, String filename) {
		// The result is the filename, "--", a readable timestamp and, if the format has a default
		// extension, a dot and that extension; for example "games" with extension "csv" gives
		// "games--<date>.csv", and with no extension there is no trailing dot.
		String dateTime = HumanReadableText.fullDate(System.currentTimeMillis());
		String ext = fileFormat.getDefaultExtension();
		return filename + "--" + dateTime + (ext == null ? "" : ("." + ext));
	}

	public FileManager(StateManager stateManager) {
		this.stateManager = stateManager;
	}

	public void doClose() throws IOException {
		IMyBase myBase = ModuleManager.get().getMyBase();
		assert myBase != null;
		IoProgressReporter iop = new IoProgressReporter();

		stateManager.doClose(myBase, iop);
	}

	/**
	 * @param sourceRev of active file to copy
	 * @param tagetFilename of new file to open
	 * @param format of target file
	 * @param progress receives progress messages
	 * @return the result or NULL if the operation failed.
	 * @throws IOException on I/O errors
	 */
	public CopyResult doCopyTo(long sourceRev, String tagetFilename, String format,
			IMultipartFormDataHandler.IProgressReporter progress) throws IOException {
		assert tagetFilename != null;
		assert format != null && format.length() > 0;
		assert progress != null;

		// Formats are initialised before the name lookup below, as in the other import, open and
		// export methods.
		DwzFileFormats.init();

		IoProgressReporter iop = new IoProgressReporter(progress);
		FileFormat ff = FileFormats.getFormatByName(format);
		if (ff == null) {
			log.warn("Could not find fileFormat '" + format + "'");
			return null;
		}
		return stateManager.doCopyTo(sourceRev, tagetFilename, ff, iop);
	}

	public boolean doCreateNew() throws IOException {
		IoProgressReporter iop = new IoProgressReporter();
		stateManager.doCreateNew(iop);

		// The returned flag is the reporter's success state after this final success report.
		iop.reportProgressSuccessIfNoErrorSoFar();
		return iop.isSuccess();
	}

	public boolean doExportTo(IRestlessContext ctx, String filename, String format) throws IOException {
		assert filename != null;
		assert format != null && format.length() > 0;

		DwzFileFormats.init();

		FileFormat ff = FileFormats.getFormatByName(format);
		if (ff == null) {
			log.warn("Could not find fileFormat '" + format + "'");
			return false;
		}

		HttpServletResponse res = ctx.getResponse();

		// Expires -1 and the must-revalidate/private Cache-Control values keep caches from reusing
		// the download; addHeader appends a second Cache-Control value instead of replacing the
		// first.
		res.setHeader("Expires", "-1");
		res.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		res.addHeader("Cache-Control", "private");

		String contentType = ff.getContentType();
		if (contentType == null) {
			// A format that declares no content type is sent as generic binary.
			contentType = "application/octet-stream";
		}
		res.setHeader("Content-Type", contentType);

		// The filename is used as given; getDownloadName is not applied here.
		String downloadName = filename;

		res.setHeader("Content-Disposition", "attachment; filename=\"" + downloadName + "\";");
		res.setHeader("Content-Transfer-Encoding", "binary");

		// All headers are set before the body stream is taken, because once the servlet response
		// is committed, header changes are ignored.
		OutputStream outputStream = res.getOutputStream();

		IoProgressReporter iop = new IoProgressReporter();

		IStreamSink sink = new OutputStreamSink("servlet-out", outputStream);

		stateManager.doExportTo(sink, ff, iop);

		sink.close();

		iop.reportProgressSuccessIfNoErrorSoFar();
		return iop.isSuccess();
	}

	public boolean doImportBuiltin(IRestlessContext ctx, String filename,
			IMultipartFormDataHandler.IProgressReporter progress) throws IOException {
		assert filename != null;

		DwzFileFormats.init();
		IoProgressReporter iop = new IoProgressReporter(progress);

		stateManager.doImportBuiltin(filename, iop);

		// Unlike the other actions, this reports done only on success and logs a warning on
		// failure.
		if (iop.isSuccess()) {
			iop.reportProgressDone(true);
			return true;
		}
		log.warn("Could not import '" + filename + "'");
		return false;
	}

	public boolean doImportUpload(FileUpload upload, IMultipartFormDataHandler.IProgressReporter progress)
			throws IOException {
		assert upload != null;

		DwzFileFormats.init();

		IoProgressReporter iop = new IoProgressReporter(progress);

		// import

		stateManager.doImportUpload(upload, iop);

		iop.reportProgressSuccessIfNoErrorSoFar();
		return iop.isSuccess();
	}

	public boolean doOpen(String filename, IMultipartFormDataHandler.IProgressReporter pr) throws IOException {
		assert filename != null;

		DwzFileFormats.init();
		IoProgressReporter iop = new IoProgressReporter(pr);

		stateManager.doOpen(filename, iop);

		iop.reportProgressSuccessIfNoErrorSoFar();
		return iop.isSuccess();
	}

	/**
	 * Null when no file is active, which is the test that hasActiveFile relies on.
	 */
	public String getActiveLocalname() {
		return stateManager.getActiveFileName();
	}

	public File getPublicDir() {
		return stateManager.getPublicDir();
	}

	@Template("hasActiveFile")
	public boolean hasActiveFile() {
		return stateManager.getActiveFileName() != null;
	}

	public List<FileMeta> listFiles() throws IOException {
		// Progress messages from listing go to this class's log at info level, not to a client.
		IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
		return stateManager.getLocalFileMetas(iop);
	}

	@Template("listVersions")
	public List<FileVersion> listVersions(long maxGapBetweenVersions, int maxEventsPerVersion) throws IOException {
		IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);
		return stateManager.getLocalFileVersions(maxGapBetweenVersions, maxEventsPerVersion, iop);
	}

}
