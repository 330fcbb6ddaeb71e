package de.dalsano.cmodel.fact;

import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;

/**
 * Something whose content can be changed.
 */
public interface IHasWritableContent extends IHasContent {

	CWritableBrowserRenderableContent getWritableContent();

}
