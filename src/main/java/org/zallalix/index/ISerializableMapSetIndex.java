package org.zallalix.index;

import java.io.Serializable;

/**
 * A {@link IMapSetIndex} that can be serialised.
 */
public interface ISerializableMapSetIndex<K, E> extends IMapSetIndex<K, E>, Serializable {
	
}
