/*
 * Per-source twin of StatementEvent: it carries the same statement and change type but has its own
 * TYPE. ItemSetListeners registers handlers for it for a single source id only.
 */
package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import de.dalsano.itemset.IStatement;

import org.zallalix.core.model.delta.AtomicChangeType;

/**
 * A statement was (de)indexed.
 * 
 * 
 */
public class StatementSourceEvent extends
		Event<StatementSourceEvent.StatementSourceEventHandler>
{

	public interface StatementSourceEventHandler
	{
		void onStatementSourceEvent(StatementSourceEvent event);
	}

	public static final Type<StatementSourceEventHandler> TYPE = new Event.Type<StatementSourceEventHandler>();

	private final AtomicChangeType changeType;
	private final IStatement statement;

	/**
	 * Neither argument is checked. toString still calls toString on the change type, so that one
	 * must not be null.
	 */
	public StatementSourceEvent(IStatement statement, AtomicChangeType changeType) {
		this.statement = statement;
		this.changeType = changeType;
	}

	@Override
	protected void dispatch(StatementSourceEventHandler handler) {
		handler.onStatementSourceEvent(this);
	}

	@Override
	public final Event.Type<StatementSourceEventHandler> getAssociatedType() {
		return TYPE;
	}

	public AtomicChangeType getChangeType() {
		return this.changeType;
	}

	public IStatement getStatement() {
		return this.statement;
	}

	@Override
	public String toString() {
		// Concatenates the change type and the statement with no separator between them.
		return this.changeType.toString()+this.statement;
	}

}
