package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.content.CBrowserRenderableContent;

/**
 * Something that carries a content.
 */
public interface IHasContent {

	CBrowserRenderableContent getContent();

}
