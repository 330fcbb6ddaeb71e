package de.dalsano.itemset.index;

import java.io.Serializable;

/**
 * An index whose content can be saved and restored, to skip recomputing it.
 */
public interface ICanSerialize {

	Serializable getSerializableState();

	void setSerializableState(Serializable serializableState);

}
