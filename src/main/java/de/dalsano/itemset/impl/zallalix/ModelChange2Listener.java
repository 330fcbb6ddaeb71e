/*
 * Registers itself for model, object, field and transaction events on an XModel and forwards them
 * to a single IChangeListener. Events are forwarded only while a flag is set, which happens in
 * startListeningOn and is cleared by stopListening. Model, object and field events that belong to
 * a transaction are dropped, so their changes reach the listener only through the transaction
 * event.
 */
package de.dalsano.itemset.impl.zallalix;

import org.zallalix.base.change.XEvent;
import org.zallalix.base.change.XFieldEvent;
import org.zallalix.base.change.XModelEvent;
import org.zallalix.base.change.XObjectEvent;
import org.zallalix.base.change.XTransactionEvent;
import org.zallalix.core.change.XFieldEventListener;
import org.zallalix.core.change.XModelEventListener;
import org.zallalix.core.change.XObjectEventListener;
import org.zallalix.core.change.XTransactionEventListener;
import org.zallalix.core.model.XModel;

/**
 * {@link XModel} listener that forwards change events to an
 * {@link IChangeListener}.
 * 
 */
public class ModelChange2Listener implements XModelEventListener,
        XObjectEventListener, XFieldEventListener, XTransactionEventListener {
	
	/**
	 * Stays false until startListeningOn runs; stopListening only clears it, so the listener stays
	 * registered on the model and its events are ignored from then on.
	 */
	private boolean isListening;
	private final IChangeListener changeListener;
	
	/**
	 * @param changeListener to report events to
	 */
	public ModelChange2Listener(IChangeListener changeListener) {
		assert changeListener != null;
		this.changeListener = changeListener;
	}
	
	public void onChangeEvent(XFieldEvent event) {
		if(!this.isListening) {
			return;
		}
		// Dropped here because the enclosing transaction event carries this change.
		if(event.inTransaction()) {
			// wait for transaction to finish
			return;
		}
		this.changeListener.onEvent(event);
	}
	
	public void onChangeEvent(XModelEvent event) {
		if(!this.isListening) {
			return;
		}
		if(event.inTransaction()) {
			// wait for transaction to finish
			return;
		}
		this.changeListener.onEvent(event);
	}
	
	public void onChangeEvent(XObjectEvent event) {
		if(!this.isListening) {
			return;
		}
		if(event.inTransaction()) {
			// wait for transaction to finish
			return;
		}
		this.changeListener.onEvent(event);
	}
	
	/**
	 * Transaction events are not filtered by inTransaction, so each one is forwarded whenever
	 * listening is on.
	 */
	public void onChangeEvent(XTransactionEvent event) {
		if(!this.isListening) {
			return;
		}
		this.changeListener.onEvent(event);
	}
	
	public void startListeningOn(XModel xmodel) {
		// All four registrations happen before the flag is set, so any event raised in between is
		// ignored.
		xmodel.addListenerForModelEvents(this);
		xmodel.addListenerForObjectEvents(this);
		xmodel.addListenerForFieldEvents(this);
		xmodel.addListenerForTransactionEvents(this);
		this.isListening = true;
	}
	
	public void stopListening() {
		this.isListening = false;
	}
	
	/** Events get reported here */
	public interface IChangeListener {
		/**
		 * @param e to report
		 */
		void onEvent(XEvent e);
	}
}
