package de.dalsano.mybase.model.names;

import java.util.Iterator;

import org.zallalix.conf.annotations.RequireConfInstance;
import org.zallalix.env.Env;
import org.zallalix.index.IMapIndex;
import org.zallalix.index.impl.MapIndex;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Pair;

/**
 * ASSUMPTION: Namespaces (or URI schemes) are parsed as prefix before the 1st
 * ':' occurence.
 */
@RequireConfInstance(WikiNamespaceRegistry.ISchemeHandler.class)
public class WikiNamespaceRegistry {

	public static class DummySchemeHandler implements ISchemeHandler {

		@Override
		public String handle(String scheme, String localPart) {
			// The registry never calls this, because the handler lists no schemes.
			throw new IllegalStateException("Doens't handle any scheme");
		}

		@Override
		public Iterator<String> getSchemesIterator() {
			return Iterators.none();
		}
	}

	public interface ISchemeHandler {
		String handle(String scheme, String localPart);

		Iterator<String> getSchemesIterator();
	}

	private final IMapIndex<String, ISchemeHandler> scheme2handler = new MapIndex<String, ISchemeHandler>();

	private static WikiNamespaceRegistry INSTANCE;

	/**
	 * The one configured handler is registered under every scheme it lists. Keys are stored as
	 * given but looked up lowercased, so only lowercase schemes can be found.
	 */
	private WikiNamespaceRegistry() {
		ISchemeHandler schemeHandler = Env.get().conf()
				.resolve(ISchemeHandler.class);

		Iterator<String> keyIt = schemeHandler.getSchemesIterator();
		while(keyIt.hasNext()) {
			String key = keyIt.next();
			this.scheme2handler.index(key, schemeHandler);
		}
	}

	/**
	 * Created lazily on first use, which needs the Env configuration to resolve ISchemeHandler.
	 */
	public static WikiNamespaceRegistry get() {
		if(INSTANCE == null) {
			INSTANCE = new WikiNamespaceRegistry();
		}
		return INSTANCE;
	}

	/**
	 * Parses a name to a scheme-localpart pair. Examples: doi:abc -> doi,abc
	 * 
	 * @param s the name to parse
	 * @return a pair consisting of two strings or NULL if s has no scheme/
	 *         namespace. ASSUMPTION: Namespaces (or URI schemes, and
	 *         abbreviations) are all parsable at the beginning of the s string.
	 */
	public static Pair<String, String> parseToSchemaAndLocalpart(String s) {
		int i = s.indexOf(':');
		// No colon, or a leading colon, gives null. "doi:abc" gives (doi, abc), and "a:b:c" gives
		// (a, b:c).
		if(i > 0) {
			return new Pair<String, String>(s.substring(0, i), s.substring(i + 1,
					s.length()));
		} else {
			return null;
		}
	}

	public ISchemeHandler getHandler(String scheme) {
		return this.scheme2handler.lookup(scheme.toLowerCase());
	}

}
