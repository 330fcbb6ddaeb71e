package de.dalsano.cmodel.fact.impl.mem;

import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.ICanDebug;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.index.iterator.Iterators;

/**
 * An in-memory set of symbols, by id.
 */
public class MemorySymbolSet implements ICanDebug {

	private final XId id;
	private final Map<XId, CSymbol> symbols = new LinkedHashMap<XId, CSymbol>();

	public MemorySymbolSet(XId id) {
		this.id = id;
	}

	/** Replaces a symbol with the same id. */
	public void addSymbol(CSymbol symbol) {
		this.symbols.put(symbol.getId(), symbol);
	}

	/** @return null if there is no such symbol */
	public CSymbol getSymbolById(XId symbolId) {
		return this.symbols.get(symbolId);
	}

	public Iterator<CSymbol> getSymbols() {
		return this.symbols.values().iterator();
	}

	public void removeSymbol(CSymbol symbol) {
		removeSymbol(symbol.getId());
	}

	public void removeSymbol(XId symbolId) {
		this.symbols.remove(symbolId);
	}

	/**
	 * Replaces every occurrence of search in all String attribute values of all symbols.
	 */
	public void searchAndReplaceInStringValues(String search, String replace) {
		for (CSymbol symbol : this.symbols.values()) {
			// a copy of the ids, since setAttribute may change the attributes while iterating
			for (XId attId : Iterators.toList(symbol.attributes())) {
				XValue value = symbol.getAttribute(attId);
				if (value != null && value.getType() == ValueType.String && value.toString().contains(search)) {
					symbol.setAttribute(attId, XV.toValue(value.toString().replace(search, replace)));
				}
			}
		}
	}

	@Override
	public String toDebugString() {
		StringBuilder b = new StringBuilder("symbols of " + this.id + ":\n");
		for (CSymbol symbol : this.symbols.values()) {
			b.append(symbol.getId()).append("\n");
		}
		return b.toString();
	}

}
