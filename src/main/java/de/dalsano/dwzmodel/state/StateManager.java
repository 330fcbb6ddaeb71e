package de.dalsano.dwzmodel.state;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSink;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.io.common.KnownKgifExporter;
import com.valtevex.kgif.io.common.impl.OutputStreamSink;
import com.valtevex.kgif.v1_1_0.read.KgifXmlImporter;

import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.api.FileUpload;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.io.export_to_x.ExportManager;
import de.dalsano.dwzmodel.io.import_before_kgif.DataFilesImporter;
import de.dalsano.dwzmodel.io.import_before_kgif.ItemsXmlImporter;
import de.dalsano.dwzmodel.io.import_before_kgif.XStreamImporter;
import de.dalsano.dwzmodel.io.persistence.FstIO;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSource;
import de.dalsano.kgif.impl.itemset.KgifItemSetRead;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.change.ChangeType;
import org.zallalix.base.change.XEvent;
import org.zallalix.base.change.XFieldEvent;
import org.zallalix.base.change.XModelEvent;
import org.zallalix.base.change.XObjectEvent;
import org.zallalix.base.rmof.XWritableModel;
import org.zallalix.base.value.XValue;
import org.zallalix.core.change.XFieldEventListener;
import org.zallalix.core.change.XModelEventListener;
import org.zallalix.core.change.XObjectEventListener;
import org.zallalix.core.model.XModel;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * The knowledge files of the data folder and the one that is open. A knowledge file is a folder
 * holding the changes of its model: {@link DwzFileFormats#HISTORY} those up to X,
 * {@link DwzFileFormats#AUTOSAVED_CHANGES} the later ones, {@link DwzFileFormats#PROJECT_PROPERTIES}
 * the revision (the number of changes), and {@link DwzFileFormats#DIR_LOCK} is locked while the file
 * is open. Every change of the open model is recorded and saved a few seconds later, on close and
 * when the program ends. Files are written as ".next" first and then renamed.
 */
public class StateManager {

	private static final Logger log = LoggerFactory.getLogger(StateManager.class);

	/** In the data folder; names the file to open on the next start */
	private static final String WORKSPACE_PROPERTIES = "workspace.properties";
	private static final String KEY_ACTIVE_FILE = "activeFile";
	private static final String KEY_REVISION = "revision";
	/** Folder in the data folder for exported files and files to import */
	private static final String PUBLIC_DIR = "public";
	private static final long AUTOSAVE_SECONDS = 5;
	/** Beyond this many auto-saved changes they are merged into the history */
	private static final int MAX_AUTOSAVED_CHANGES = 5000;

	/** One change of a model. The history of a knowledge file is a list of them, rev is the index. */
	static class Change implements Serializable {
		private static final long serialVersionUID = 1L;
		static final byte ADD_OBJECT = 0, REMOVE_OBJECT = 1, ADD_FIELD = 2, REMOVE_FIELD = 3, SET_VALUE = 4;

		final long rev;
		final long time;
		final byte kind;
		final XId object;
		final XId field;
		final XValue value;

		Change(long rev, long time, byte kind, XId object, XId field, XValue value) {
			this.rev = rev;
			this.time = time;
			this.kind = kind;
			this.object = object;
			this.field = field;
			this.value = value;
		}

		void applyTo(XWritableModel model) {
			switch (this.kind) {
			case ADD_OBJECT:
				model.createObject(this.object);
				break;
			case REMOVE_OBJECT:
				model.removeObject(this.object);
				break;
			case ADD_FIELD:
				model.getObject(this.object).createField(this.field);
				break;
			case REMOVE_FIELD:
				model.getObject(this.object).removeField(this.field);
				break;
			default:
				model.getObject(this.object).getField(this.field).setValue(this.value);
			}
		}
	}

	/** Records the changes of the open model while it is {@link StateManager#recorder} */
	private class Recorder implements XModelEventListener, XObjectEventListener, XFieldEventListener {

		@Override
		public void onChangeEvent(XModelEvent event) {
			record(this, event.getChangeType() == ChangeType.ADD ? Change.ADD_OBJECT : Change.REMOVE_OBJECT, event, null);
		}

		@Override
		public void onChangeEvent(XObjectEvent event) {
			record(this, event.getChangeType() == ChangeType.ADD ? Change.ADD_FIELD : Change.REMOVE_FIELD, event, null);
		}

		@Override
		public void onChangeEvent(XFieldEvent event) {
			record(this, Change.SET_VALUE, event, event.getNewValue());
		}
	}

	private interface Op<T> {
		T run() throws Exception;
	}

	private final IMyBase myBase;
	private final File dataDir;
	private final ReadWriteLock lock;

	private String activeName;
	private FileChannel lockChannel;
	private Recorder recorder;
	private List<Change> changes = new ArrayList<Change>();
	/** changes before this are in the history file */
	private int historyCount;
	/** changes before this are on disk */
	private int savedCount;

	/**
	 * @param lock taken for writing while files are opened or imported, for reading while written
	 */
	StateManager(IMyBase myBase, File dataDir, ReadWriteLock lock) {
		this.myBase = myBase;
		this.dataDir = dataDir;
		this.lock = lock;
		ScheduledExecutorService autosaver = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "dwz-autosave");
			t.setDaemon(true);
			return t;
		});
		autosaver.scheduleWithFixedDelay(this::autosave, AUTOSAVE_SECONDS, AUTOSAVE_SECONDS, TimeUnit.SECONDS);
		Runtime.getRuntime().addShutdownHook(new Thread(this::autosave, "dwz-save-on-exit"));
	}

	private void autosave() {
		try {
			save(false);
		} catch (Throwable t) {
			log.warn("Auto-save of '" + this.activeName + "' failed", t);
		}
	}

	private synchronized void record(Recorder source, byte kind, XEvent event, XValue value) {
		if (source != this.recorder) {
			return;
		}
		XAddress a = event.getChangedEntity();
		this.changes.add(new Change(this.changes.size(), System.currentTimeMillis(), kind, a.getObject(), a.getField(), value));
	}

	/**
	 * Runs op under the lock and this monitor, always in this order. Failures go to iop.
	 * 
	 * @return the result of op, null if it failed
	 */
	private <T> T locked(boolean write, IoProgressReporter iop, Op<T> op) {
		Lock l = write ? this.lock.writeLock() : this.lock.readLock();
		l.lock();
		try {
			synchronized (this) {
				return op.run();
			}
		} catch (Throwable t) {
			log.warn("File operation failed", t);
			iop.reportException(t);
			return null;
		} finally {
			l.unlock();
		}
	}

	/**
	 * Opens the file that was open at the end of the last run, else a new one.
	 */
	void openLastOrCreateNew(IoProgressReporter iop) throws IOException {
		String last = readProperties(new File(this.dataDir, WORKSPACE_PROPERTIES)).getProperty(KEY_ACTIVE_FILE);
		if (last != null && historyFile(fileDir(last)).isFile()) {
			doOpen(last, iop);
		} else {
			doCreateNew(iop);
		}
	}

	public void doOpen(String filename, IoProgressReporter iop) {
		locked(true, iop, () -> {
			if (filename.equals(this.activeName)) {
				iop.reportProgress("'" + filename + "' is open");
				return null;
			}
			File dir = fileDir(filename);
			if (!historyFile(dir).isFile()) {
				iop.reportProgressFailed("There is no knowledge file '" + filename + "'");
				return null;
			}
			List<Change> loaded = new ArrayList<Change>();
			append(loaded, FstIO.readFromBinaryFst(historyFile(dir), iop));
			int loadedHistory = loaded.size();
			append(loaded, FstIO.readFromBinaryFst(new File(dir, DwzFileFormats.AUTOSAVED_CHANGES.getDefaultFileName()), iop));
			String rev = readProperties(propertiesFile(dir)).getProperty(KEY_REVISION);
			if (rev != null && !rev.equals("" + loaded.size())) {
				iop.reportProgress("Warning: '" + filename + "' was saved at revision " + rev + ", found " + loaded.size());
			}
			XModel model = replay(loaded, loaded.size());
			iop.getClock().stopAndStart("open-replay");
			FileChannel channel = lockDir(dir);
			closeActive();
			this.myBase.clear();
			// the events fill the cleared indexes
			this.myBase.itemSet().setXModel(model, true, true, true, true);
			iop.getClock().stopAndStart("open-index");
			activate(filename, channel, loaded, loadedHistory);
			iop.reportProgress("Opened '" + filename + "' at revision " + loaded.size());
			return null;
		});
	}

	/** Adds the changes that follow on the list; those it has already are skipped */
	private static void append(List<Change> to, List<Change> from) throws IOException {
		if (from == null) {
			return;
		}
		for (Change c : from) {
			if (c.rev > to.size()) {
				throw new IOException("Change " + to.size() + " is missing");
			}
			if (c.rev == to.size()) {
				to.add(c);
			}
		}
	}

	XModel replay(List<Change> log, int rev) {
		XModel model = this.myBase.itemSet().createXModel();
		for (int i = 0; i < rev; i++) {
			log.get(i).applyTo(model);
		}
		return model;
	}

	public void doCreateNew(IoProgressReporter iop) {
		locked(true, iop, () -> {
			int i = 1;
			while (new File(this.dataDir, "knowledge-" + i).exists()) {
				i++;
			}
			String name = "knowledge-" + i;
			File dir = fileDir(name);
			Files.createDirectories(dir.toPath());
			FileChannel channel = lockDir(dir);
			closeActive();
			this.myBase.clear();
			activate(name, channel, new ArrayList<Change>(), 0);
			this.myBase.addBuiltInsToItemSet(iop);
			save(true);
			iop.reportProgress("Created '" + name + "' with " + this.changes.size() + " changes");
			return null;
		});
	}

	public void doClose(IMyBase myBase, IoProgressReporter iop) {
		locked(true, iop, () -> {
			String name = this.activeName;
			closeActive();
			myBase.clear();
			iop.reportProgress("Closed '" + name + "'");
			return null;
		});
	}

	private void activate(String name, FileChannel channel, List<Change> loaded, int loadedHistory) throws IOException {
		this.activeName = name;
		this.lockChannel = channel;
		this.changes = loaded;
		this.historyCount = loadedHistory;
		this.savedCount = loaded.size();
		this.recorder = new Recorder();
		XModel model = this.myBase.getXModel();
		model.addListenerForModelEvents(this.recorder);
		model.addListenerForObjectEvents(this.recorder);
		model.addListenerForFieldEvents(this.recorder);
		writeProperty(new File(this.dataDir, WORKSPACE_PROPERTIES), KEY_ACTIVE_FILE, name);
	}

	/** Saves and unlocks the open file; the model stays as it is */
	private void closeActive() throws IOException {
		if (this.activeName == null) {
			return;
		}
		save(true);
		this.recorder = null;
		this.lockChannel.close();
		Files.deleteIfExists(new File(fileDir(this.activeName), DwzFileFormats.DIR_LOCK.getDefaultFileName()).toPath());
		this.activeName = null;
		this.changes = new ArrayList<Change>();
	}

	/**
	 * Writes the unsaved changes of the open file.
	 * 
	 * @param merge to write all changes to the history, else only the changes after it are written
	 */
	synchronized void save(boolean merge) throws IOException {
		if (this.activeName == null) {
			return;
		}
		File dir = fileDir(this.activeName);
		File history = historyFile(dir);
		File autosaved = new File(dir, DwzFileFormats.AUTOSAVED_CHANGES.getDefaultFileName());
		int n = this.changes.size();
		if (merge || n - this.historyCount > MAX_AUTOSAVED_CHANGES || !history.isFile()) {
			if (n > this.historyCount || !history.isFile()) {
				writeAtomically(new ArrayList<Change>(this.changes), history);
				this.historyCount = n;
			}
			Files.deleteIfExists(autosaved.toPath());
		} else if (n > this.savedCount) {
			writeAtomically(new ArrayList<Change>(this.changes.subList(this.historyCount, n)), autosaved);
		} else {
			return;
		}
		this.savedCount = n;
		writeProperty(propertiesFile(dir), KEY_REVISION, "" + n);
	}

	private static void writeAtomically(Object object, File file) throws IOException {
		File next = new File(file.getPath() + "." + DwzFileFormats.NEXT.getDefaultExtension());
		Files.deleteIfExists(next.toPath());
		FstIO.writeToBinaryFst(object, next);
		Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * @return the open channel that holds the lock
	 * @throws IOException if another program or another part of this one holds it
	 */
	private static FileChannel lockDir(File dir) throws IOException {
		FileChannel channel = FileChannel.open(new File(dir, DwzFileFormats.DIR_LOCK.getDefaultFileName()).toPath(),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		try {
			if (channel.tryLock() != null) {
				return channel;
			}
		} catch (OverlappingFileLockException e) {
			// held in this program
		}
		channel.close();
		throw new IOException("'" + dir.getName() + "' is open elsewhere");
	}

	/**
	 * @param sourceRev negative for the current revision
	 * @param fileFormat {@link DwzFileFormats#HISTORY} copies the changes up to sourceRev into a new
	 *            knowledge file and opens it; other formats export the current revision into the
	 *            public folder
	 */
	public FileManager.CopyResult doCopyTo(long sourceRev, String targetName, FileFormat fileFormat, IoProgressReporter iop) {
		FileManager.CopyResult result = copyTo(sourceRev, targetName, fileFormat, iop);
		iop.reportProgressSuccessIfNoErrorSoFar();
		return result;
	}

	private FileManager.CopyResult copyTo(long sourceRev, String targetName, FileFormat fileFormat, IoProgressReporter iop) {
		return locked(true, iop, () -> {
			if (this.activeName == null || sourceRev > this.changes.size()) {
				iop.reportProgressFailed("There is no open file or no revision " + sourceRev);
				return null;
			}
			int rev = sourceRev < 0 ? this.changes.size() : (int) sourceRev;
			if (fileFormat.equals(DwzFileFormats.HISTORY)) {
				File dir = fileDir(targetName);
				if (dir.exists()) {
					iop.reportProgressFailed("'" + targetName + "' exists");
					return null;
				}
				Files.createDirectories(dir.toPath());
				writeAtomically(new ArrayList<Change>(this.changes.subList(0, rev)), historyFile(dir));
				writeProperty(propertiesFile(dir), KEY_REVISION, "" + rev);
				doOpen(targetName, iop);
				return targetName.equals(this.activeName) ? new FileManager.CopyResult(targetName, rev) : null;
			}
			if (rev != this.changes.size() || !canExport(fileFormat, iop)) {
				iop.reportProgressFailed("Only the current revision can be written as " + fileFormat.getLabel());
				return null;
			}
			String ext = fileFormat.getDefaultExtension();
			String name = checkName(ext == null || targetName.endsWith("." + ext) ? targetName : targetName + "." + ext);
			IStreamSink sink = new OutputStreamSink(name, new FileOutputStream(new File(getPublicDir(), name)));
			try {
				ExportManager.doExportToStream(this.myBase, sink, fileFormat, iop);
			} finally {
				sink.close();
			}
			return new FileManager.CopyResult(name, rev);
		});
	}

	private static boolean canExport(FileFormat fileFormat, IoProgressReporter iop) {
		if (KnownKgifExporter.getKgifExporter(fileFormat) == null) {
			iop.reportProgressFailed("There is no exporter for " + fileFormat.getLabel());
			return false;
		}
		return true;
	}

	public void doExportTo(IStreamSink sink, FileFormat fileFormat, IoProgressReporter iop) {
		locked(false, iop, () -> {
			if (canExport(fileFormat, iop)) {
				ExportManager.doExportToStream(this.myBase, sink, fileFormat, iop);
			}
			return null;
		});
	}

	/**
	 * Imports a file of the public folder; a folder there is imported as data files.
	 */
	public void doImportBuiltin(String filename, IoProgressReporter iop) {
		locked(true, iop, () -> {
			File file = new File(getPublicDir(), checkName(filename));
			boolean dataFiles = file.isDirectory();
			String sourceName = dataFiles ? new File(file, DataFilesImporter.MAGIC_FAKE_FILENAME).getPath() : file.getPath();
			IStreamSource source = source(sourceName, () -> Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8));
			if (importFrom(dataFiles ? new DataFilesImporter() : importerFor(filename), source, iop)) {
				iop.reportProgressDone(true);
			}
			return null;
		});
	}

	public void doImportUpload(FileUpload upload, IoProgressReporter iop) {
		locked(true, iop, () -> {
			IStreamSource source = source(upload.getContentName(),
					() -> new InputStreamReader(upload.getInputStream(), StandardCharsets.UTF_8));
			iop.reportProgress("Importing '" + upload.getContentName() + "' (" + upload.getContentType() + ")");
			importFrom(importerFor(upload.getContentName()), source, iop);
			return null;
		});
	}

	private static IStreamSource source(String name, Op<Reader> reader) {
		return new IStreamSource() {

			@Override
			public String getSourceName() {
				return name;
			}

			@Override
			public Reader getReader() throws IOException {
				try {
					return reader.run();
				} catch (IOException | RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		};
	}

	/** @return the importer for the extension of the file name, null if there is none */
	private static IKgifStreamImporter importerFor(String filename) {
		String name = filename.toLowerCase();
		for (IKgifStreamImporter importer : Arrays.asList(new KgifXmlImporter(), new ItemsXmlImporter(), new XStreamImporter())) {
			for (String ext : importer.getFileFormat().getExtensions()) {
				if (name.endsWith("." + ext)) {
					return importer;
				}
			}
		}
		return name.endsWith("items.xml") ? new XStreamImporter() : null;
	}

	/**
	 * Imports into the open file, or into a new one if none is open, and parses the wiki text of
	 * the imported items.
	 */
	private boolean importFrom(IKgifStreamImporter importer, IStreamSource source, IoProgressReporter iop) throws IOException {
		if (importer == null) {
			iop.reportProgressFailed("There is no importer for '" + source.getSourceName() + "'");
			return false;
		}
		if (this.activeName == null) {
			doCreateNew(iop);
		}
		int before = this.changes.size();
		KgifItemSetRead handler = new KgifItemSetRead(this.myBase.itemSet());
		if (!importer.importStream(source, handler, iop)) {
			// drop what a broken file brought in
			int saved = Math.min(this.savedCount, before);
			this.recorder = null;
			XModel model = replay(this.changes, before);
			this.myBase.clear();
			this.myBase.itemSet().setXModel(model, true, true, true, true);
			activate(this.activeName, this.lockChannel, new ArrayList<Change>(this.changes.subList(0, before)), this.historyCount);
			this.savedCount = saved;
			return false;
		}
		final List<IItem> items = new ArrayList<IItem>(handler.getItemsWithWikiContent());
		DwzModel.parseWikiContent(new IItemSource() {

			@Override
			public Iterator<IItem> items() {
				return items.iterator();
			}

			@Override
			public long itemCount() {
				return items.size();
			}
		}, this.myBase, iop);
		save(false);
		return true;
	}

	/** @return the name of the open file, null if none is open */
	public synchronized String getActiveFileName() {
		return this.activeName;
	}

	public File getPublicDir() {
		File dir = new File(this.dataDir, PUBLIC_DIR);
		dir.mkdirs();
		return dir;
	}

	public synchronized List<FileMeta> getLocalFileMetas(IoProgressReporter iop) {
		List<FileMeta> metas = new ArrayList<FileMeta>();
		File[] dirs = this.dataDir.listFiles();
		if (dirs == null) {
			return metas;
		}
		Arrays.sort(dirs);
		for (File dir : dirs) {
			File history = historyFile(dir);
			if (!history.isFile()) {
				continue;
			}
			long lastModified = Math.max(history.lastModified(),
					new File(dir, DwzFileFormats.AUTOSAVED_CHANGES.getDefaultFileName()).lastModified());
			long rev = -1;
			try {
				rev = Long.parseLong(readProperties(propertiesFile(dir)).getProperty(KEY_REVISION, "-1"));
			} catch (NumberFormatException e) {
				log.warn("No revision for '" + dir + "'", e);
			}
			metas.add(new FileMeta(dir.getName(), lastModified, rev, dir.getName().equals(this.activeName)));
		}
		iop.reportProgress("Found " + metas.size() + " knowledge files in " + this.dataDir);
		return metas;
	}

	/**
	 * @return the versions of the open file, newest first. A version ends where the next change
	 *         is more than maxGapBetweenVersions ms later, or after maxEventsPerVersion changes.
	 */
	public synchronized List<FileVersion> getLocalFileVersions(long maxGapBetweenVersions, int maxEventsPerVersion,
			IoProgressReporter iop) {
		List<Change> log = new ArrayList<Change>(this.changes);
		List<FileVersion> versions = new ArrayList<FileVersion>();
		int from = 0;
		for (int i = 1; i <= log.size(); i++) {
			if (i == log.size() || (maxEventsPerVersion > 0 && i - from >= maxEventsPerVersion)
					|| log.get(i).time - log.get(i - 1).time > maxGapBetweenVersions) {
				versions.add(new FileVersion(this, log, from, i));
				from = i;
			}
		}
		Collections.reverse(versions);
		iop.reportProgress(versions.size() + " versions of '" + this.activeName + "'");
		return versions;
	}

	private File fileDir(String name) throws IOException {
		return new File(this.dataDir, checkName(name));
	}

	/** @throws IOException if name is no plain file name */
	private static String checkName(String name) throws IOException {
		if (!name.matches("[\\w\\-. ]+") || name.startsWith(".") || name.equals(PUBLIC_DIR)) {
			throw new IOException("'" + name + "' is not a valid file name");
		}
		return name;
	}

	private static File historyFile(File dir) {
		return new File(dir, DwzFileFormats.HISTORY.getDefaultFileName());
	}

	private static File propertiesFile(File dir) {
		return new File(dir, DwzFileFormats.PROJECT_PROPERTIES.getDefaultFileName());
	}

	private static Properties readProperties(File file) {
		Properties p = new Properties();
		if (file.isFile()) {
			try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException | IllegalArgumentException e) {
				log.warn("Ignored the unreadable " + file, e);
				return new Properties();
			}
		}
		return p;
	}

	private static void writeProperty(File file, String key, String value) throws IOException {
		Properties p = new Properties();
		p.setProperty(key, value);
		try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			p.store(w, null);
		}
	}

}
