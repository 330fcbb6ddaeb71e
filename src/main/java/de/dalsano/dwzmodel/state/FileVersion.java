package de.dalsano.dwzmodel.state;

import java.util.List;

import org.zallalix.core.model.XModel;
import org.zallalix.core.model.delta.SummaryModel;

/**
 * A run of changes of the open knowledge file, from revision {@link #getFromRev()} to
 * {@link #getRev()}. The models of both revisions are rebuilt on request.
 */
public class FileVersion {

	private final StateManager stateManager;
	private final List<StateManager.Change> changes;
	private final int fromRev;
	private final int rev;

	FileVersion(StateManager stateManager, List<StateManager.Change> changes, int fromRev, int rev) {
		this.stateManager = stateManager;
		this.changes = changes;
		this.fromRev = fromRev;
		this.rev = rev;
	}

	/** @return the revision before the first change of this version */
	public int getFromRev() {
		return this.fromRev;
	}

	/** @return the revision after the last change, the one to give to copyTo */
	public int getRev() {
		return this.rev;
	}

	public int getEventCount() {
		return this.rev - this.fromRev;
	}

	/** @return milliseconds since the epoch of the first change */
	public long getStartTime() {
		return this.changes.get(this.fromRev).time;
	}

	/** @return milliseconds since the epoch of the last change */
	public long getEndTime() {
		return this.changes.get(this.rev - 1).time;
	}

	/** @return the model as it was after this version */
	public XModel getXModel() {
		return this.stateManager.replay(this.changes, this.rev);
	}

	/** @return what this version added, removed and changed */
	public SummaryModel getSummaryModel() {
		return new SummaryModel(this.stateManager.replay(this.changes, this.fromRev), getXModel());
	}

}
