/*
 * Reports upload and index-building progress. Each message is logged together with its caller,
 * prefixed with the time elapsed since construction, and passed to every base reporter in the
 * list. The outcome is kept as a tri-state result (null while running, then true or false), plus
 * an optional exception. Completion and exceptions are also passed to the static ProgressManager
 * with this object as argument. The index callbacks feed the same message path, and the counting
 * callback emits only on every thousandth call.
 */
package de.dalsano.mybase.model;

import com.valtevex.common.server.util.ExceptionUtils;
import com.valtevex.common.shared.util.SharedExceptionUtils_GwtEmul;

import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.texthtml.text.TextTool;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.common.NanoClock;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IMultipartFormDataHandler;
import org.zallalix.restless.ProgressManager;

public class IoProgressReporter implements IMultipartFormDataHandler.IProgressReporter, IndexManager.IIndexProgress {

	private static final Logger log = LoggerFactory.getLogger(IoProgressReporter.class);

	private final List<IMultipartFormDataHandler.IProgressReporter> baseReporter = new ArrayList<IMultipartFormDataHandler.IProgressReporter>();
	/**
	 * Null means no outcome yet; it becomes true or false only through reportProgressDone.
	 */
	private Boolean result = null;
	private Throwable exception;
	private final NanoClock clock;
	/**
	 * Elapsed milliseconds at the previous formatted message; -1 until the first one.
	 */
	private long lastMsgTime = -1;

	/**
	 * A null varargs array is tolerated, but each element is asserted non-null. The clock starts
	 * here, so all timestamps count from creation.
	 */
	public IoProgressReporter(IMultipartFormDataHandler.IProgressReporter... progressReporter) {
		if (progressReporter != null) {
			for (IMultipartFormDataHandler.IProgressReporter pr : progressReporter) {
				addBaseReporter(pr);
			}
		}
		this.clock = new NanoClock();
		this.clock.start();
	}

	public void addBaseReporter(IMultipartFormDataHandler.IProgressReporter progressReporter) {
		assert progressReporter != null;
		this.baseReporter.add(progressReporter);
	}

	@Override
	public void reportProgress(String progressMessage) {
		if (log.isInfoEnabled()) {
			log.info("IOP: " + progressMessage + " at " + SharedExceptionUtils_GwtEmul.getCallerAsEclipseHyperlink(
					IoProgressReporter.class,
					ProgressManager.class));
		}
		if (this.baseReporter == null) {
			return;
		}
		// Formatted once, so every reporter gets the same time since the last message.
		String message = format(progressMessage);
		for (final IMultipartFormDataHandler.IProgressReporter reporter : this.baseReporter) {
			reporter.reportProgress(message);
		}
	}

	/**
	 * Example: 65123 ms since start gives secsTotal 65 and minsTotal 1, hence 1 minute, 5 seconds
	 * and 123 millis. The gap to the previous message is shown only when it is positive and a
	 * previous time above zero exists, so the first message never carries one.
	 */
	private String format(String progressMessage) {
		long millisTotal = clock.getDurationSinceStart();
		long sinceLast = 0;
		if (lastMsgTime > 0) {
			sinceLast = millisTotal - lastMsgTime;
		}
		lastMsgTime = millisTotal;
		long secsTotal = millisTotal / 1000;
		long minsTotal = secsTotal / 60;
		long mins = minsTotal;
		long secs = secsTotal - 60 * minsTotal;
		long millis = millisTotal - 1000 * secsTotal;
		String s = TextTool.padLeft("0", ("" + mins), 2) + ":" + TextTool.padLeft("0", ("" + secs), 2) + "."
				+ TextTool.padLeft("0", ("" + millis), 4);
		return s + " " + (sinceLast > 0 ? " (" + TextTool.padLeft("0", ("" + sinceLast), 4) + "): " : "")
				+ progressMessage;
	}

	/**
	 * The result is set before ProgressManager is told, so listeners it notifies already see the
	 * final value.
	 */
	public void reportProgressDone(boolean success) {
		this.result = success;
		ProgressManager.reportProgressDone(this, success);
	}

	/**
	 * Sends the stack trace as a progress message first, then the exception itself.
	 */
	public void reportException(Throwable e) {
		exception = e;

		String ex = ExceptionUtils.toStringWithStacktrace(e, "").toString();
		ProgressManager.reportProgress(this, "Exception: " + ex);
		ProgressManager.reportException(this, e);
	}

	public Throwable getException() {
		return exception;
	}

	/**
	 * @return {@link Boolean#TRUE} on success
	 */
	public Boolean getResult() {
		return this.result;
	}

	public boolean isSuccess() {
		// Identity comparison works because boolean autoboxing always yields the canonical
		// Boolean.TRUE or Boolean.FALSE.
		return result == Boolean.TRUE;
	}

	public void resetResult() {
		result = null;
	}

	public void reportProgressFailed(String progressMessage) {
		reportProgress(progressMessage);
		reportProgressDone(false);
	}

	/**
	 * @return the clock measuring time since this reporter was created
	 */
	public NanoClock getClock() {
		return clock;
	}

	public boolean isFaillure() {
		return result == Boolean.FALSE;
	}

	public void reportProgressSuccess(String progressMessage) {
		reportProgress(progressMessage);
		reportProgressDone(true);
	}

	public void reportStats() {
		reportProgress("Stats: " + getClock().getStats());
	}

	public static IoProgressReporter createOnLogInfo(final Logger log) {
		return new IoProgressReporter(new IMultipartFormDataHandler.IProgressReporter() {
			@Override
			public void reportProgress(String progressMessage) {
				log.info("Progress: " + progressMessage);
			}
		});
	}

	/**
	 * A recorded exception forces a failure, which also sets the result, so the success step below
	 * is skipped. Without an exception, success is reported only when no outcome was set earlier.
	 */
	public void reportProgressSuccessIfNoErrorSoFar() {
		if (exception != null) {
			reportProgressDone(false);
		}
		if (result == null) {
			reportProgressDone(true);
		}
	}

	public void removeBaseReporter(IMultipartFormDataHandler.IProgressReporter reporter) {
		this.baseReporter.remove(reporter);
	}

	int indexProgressCount = 0;

	/**
	 * Called for each indexed unit; only the 1000th, 2000th and later multiples produce a message.
	 */
	public void reportProgress() {
		indexProgressCount++;
		if (indexProgressCount % 1000 == 0) {
			reportProgress("Computing index ...");
		}
	}

	@Override
	public void reportStart(IndexState indexState) {
		reportProgress("Starting to compute " + indexState.getLabel());
	}

	@Override
	public void reportDone(IndexState indexState) {
		reportProgress("Done computing " + indexState.getLabel());
	}

}
