package de.dalsano.dwz1;

/**
 * TODO in low level UI (gen gwt Entity2Href), get whole RDF representation and create links with tentativity a la <a
 * href="rdf217/x227">name(tentative)</x> <div style="color: red">description </div>
 *
 */
public interface TodoLinking {

}
