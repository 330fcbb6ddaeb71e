/*
 * Announces that a statement was indexed or de-indexed, carrying the statement and the change
 * type, over a GWT event bus. Handlers registered under TYPE receive it through onStatementEvent.
 * StatementSourceEvent is its separately typed twin used for per-source listening.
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
public class StatementEvent extends
		Event<StatementEvent.StatementEventHandler>
{

	public interface StatementEventHandler
	{
		void onStatementEvent(StatementEvent event);
	}

	public static final Type<StatementEventHandler> TYPE = new Event.Type<StatementEventHandler>();

	private final AtomicChangeType changeType;
	private final IStatement statement;

	/**
	 * Neither argument is checked, but toString needs a non-null change type.
	 */
	public StatementEvent(IStatement statement, AtomicChangeType changeType) {
		this.statement = statement;
		this.changeType = changeType;
	}

	@Override
	protected void dispatch(StatementEventHandler handler) {
		handler.onStatementEvent(this);
	}

	@Override
	public final Event.Type<StatementEventHandler> getAssociatedType() {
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
		// No separator is placed between the change type and the statement text. A null change
		// type throws NullPointerException here.
		return this.changeType.toString()+this.statement;
	}

}
