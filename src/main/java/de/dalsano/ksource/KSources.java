package de.dalsano.ksource;

import de.dalsano.cmodel.service.ServiceState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zallalix.base.XId;

/**
 * Ids of sources and the set of started sources.
 */
public class KSources {

	private static final long POLL_MILLIS = 20;

	private static final List<ISource> started = new CopyOnWriteArrayList<ISource>();

	/** @return the id of the item that stands for the source */
	public static XId getSourceId(ISource source) {
		return VocabularySources._VOC.id(source.getPrefix());
	}

	/** Sources call this when they start; {@link #waitUntilAllStopped()} then waits for them. */
	public static void register(ISource source) {
		started.add(source);
	}

	/**
	 * Blocks until every registered source is stopped, then forgets them. Returns early if the
	 * thread is interrupted.
	 */
	public static void waitUntilAllStopped() {
		for (ISource source : started) {
			while (source.getServiceState() != ServiceState.stopped) {
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			started.remove(source);
		}
	}

}
