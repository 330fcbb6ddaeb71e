/*
 * Reads and writes single object graphs in FST binary form, to and from files or streams. All
 * calls share one FSTConfiguration, built lazily, in which XId and all its subclasses are written
 * as their string form. The file reader returns null for a missing or empty file. Otherwise it
 * reports the path and size, wraps the file in a progress-reporting stream and hands it to the
 * stream reader. The writer creates parent directories and truncates the target before writing.
 */
package de.dalsano.dwzmodel.io.persistence;

import de.dalsano.dwzmodel.io.util.ReportingImportStream;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.nustaq.serialization.FSTBasicObjectSerializer;
import org.nustaq.serialization.FSTClazzInfo;
import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class FstIO {

	private static final Logger log = LoggerFactory.getLogger(FstIO.class);

	/**
	 * Shared by all reads and writes; stays null until the first call to getConfiguredFst.
	 */
	private static FSTConfiguration fstConf = null;

	/**
	 * Synchronized so the null check and the assignment run as one step and only one configuration
	 * is ever built.
	 */
	private static synchronized FSTConfiguration getConfiguredFst() {
		if (fstConf == null) {
			fstConf = FSTConfiguration.createDefaultConfiguration();

			boolean alsoForAllSubclasses = true;
			// With subclasses included, an id of any XId subtype is stored as a string and comes
			// back as whatever Base.toId returns for it.
			fstConf.registerSerializer(XId.class, new IdSerializer(), alsoForAllSubclasses);
		}

		return fstConf;
	}

	/**
	 * Writes an {@link XId} as its string form and reads it back via
	 * {@link Base#toId(String)}.
	 */
	public static class IdSerializer extends FSTBasicObjectSerializer {
		@Override
		public void writeObject(FSTObjectOutput out, Object toWrite, FSTClazzInfo clzInfo, FSTClazzInfo.FSTFieldInfo referencedBy,
				int streamPosition) throws IOException {
			XId id = (XId) toWrite;
			// The string written here is exactly what instantiate reads back, so the two methods
			// must stay symmetric.
			out.writeStringUTF(id.toString());
		}

		@Override
		public Object instantiate(@SuppressWarnings("rawtypes") Class objectClass, FSTObjectInput in, FSTClazzInfo serializationInfo,
				FSTClazzInfo.FSTFieldInfo referencee, int streamPositioin)
				throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
			String s = in.readStringUTF();
			return Base.toId(s);
		}

	}

	public static <T> T readFromBinaryFst(File f, IoProgressReporter iop) throws IOException {
		// A missing or zero-length file gives null instead of an exception, so callers must handle
		// null.
		if (!f.exists() || f.length() == 0) {
			return null;
		}
		iop.reportProgress("Streaming data in from " + f.getAbsolutePath() + " (" + HumanReadableText.fileSize(f.length()) + ")");

		try (FileInputStream fis = new FileInputStream(f); ReportingImportStream ris = new ReportingImportStream(iop, fis)) {
			ris.setExpectedSize(f.length());
			return readFromBinaryFst(ris, iop);
		} catch (Throwable t) {
			log.warn("Error while reading " + f.getAbsolutePath());
			throw t;
		}
	}

	public static <T> T readFromBinaryFst(InputStream is, IoProgressReporter iop) throws IOException {
		assert is != null;
		assert is.available() > 0;

		FSTObjectInput in = getConfiguredFst().getObjectInput(is);

		try {
			// Unchecked cast: a stored object of the wrong type only fails with ClassCastException
			// where the caller assigns the result.
			T object = (T) in.readObject();
			is.close();

			return object;
		} catch (Exception e) {
			// Any failure from readObject, including an IOException, is rethrown unchecked, and on
			// this path the stream is not closed here.
			throw new RuntimeException("Error", e);
		}
	}

	public static <T> void writeToBinaryFst(T object, File f) throws IOException {
		Files.createDirectories(f.toPath().getParent());

		// SYNC forces writes through to storage, and TRUNCATE_EXISTING drops old content so a
		// shorter graph leaves no stale bytes behind.
		try (OutputStream out = Files.newOutputStream(f.toPath(), StandardOpenOption.SYNC, StandardOpenOption.CREATE,
				StandardOpenOption.TRUNCATE_EXISTING)) {

			FSTObjectOutput foo = getConfiguredFst().getObjectOutput(out);
			foo.writeObject(object);
			// Flushes FST's own buffer into out before out is flushed and closed; otherwise the
			// tail of the data would not reach the file.
			foo.flush();
			out.flush();
		}
	}

}
