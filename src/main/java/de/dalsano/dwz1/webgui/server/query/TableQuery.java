/*
 * Renders a grid of subjects against predicates as an HTML table whose cells hold an edit form for
 * a stored property value plus links to the other objects found in inferred triples. The
 * no-argument toHtml picks the orientation and hands off to one of two builders. Each builder
 * holds the ItemSet and InfModel read lock while it reads. The cell logic splits each (s, p) pair
 * into a property value, shown in a form, and the remaining objects, shown as sorted links.
 * getPredicates and getRows expose the same subjects and predicates for row-wise rendering through
 * TableRow.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.cmodel.util.CUtils;
import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.htmlwidgets.elements.Link;
import de.dalsano.htmlwidgets.elements.Span;
import de.dalsano.htmlwidgets.elements.form.Form;
import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.impl.MapIndex;
import org.zallalix.index.impl.SerializableMapSetIndex;
import org.zallalix.index.impl.SmallEntrySetFactory;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;

public class TableQuery {
	
	private final List<XId> predicates;
	private final List<XId> subjects;
	private final IItemSet itemSet;
	private final IInfModel infModel;
	
	public TableQuery(IItemSet itemSet, IInfModel infModel, List<XId> subjects, List<XId> predicates) {
		this.subjects = subjects;
		this.predicates = predicates;
		this.itemSet = itemSet;
		this.infModel = infModel;
	}
	
	public String toHtml() {
		// Subjects become columns when there are no more of them than predicates: 2 subjects and 5
		// predicates gives true, and so do equal counts, while 6 and 5 gives false.
		boolean columnsSubjects = subjects.size() <= predicates.size(); // TODO better heuristics ?
		return toHtml(columnsSubjects);
	}
	
	public String toHtml(boolean columnsSubjects) {
		StringBuilder b = new StringBuilder();
		b.append("<table class='table semantic-table'>\n");
		if(columnsSubjects) {
			appendHtmlColumnsSubjects(b);
		} else {
			appendHtmlColumnsPredicates(b);
		}
		b.append("</table>");
		return b.toString();
	}
	
	private void appendHtmlColumnsSubjects(StringBuilder b) {
		// The lock covers every read of itemSet and infModel, so the whole table comes from one
		// state; the finally block releases it even if rendering throws.
		ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().lock();
		try {
			DWZ dwz = DWZ.get();
			
			// s's as columns
			b.append("  <tr>\n");
			b.append("    <th>&nbsp;</th>\n");
			for(XId s : subjects) {
				b.append("    <th>");
				b.append(DwzModel.toLink(s, linkCause));
				b.append("</th>\n");
			}
			b.append("  </tr>\n");
			
			// p's as rows
			for(XId p : predicates) {
				b.append("  <tr>\n");
				b.append("    <td>");
				b.append(DwzModel.toLink(p, linkCause));
				b.append("</td>\n");
				// A predicate counts as in use if any subject in the row has a property for it;
				// then subjects without one get an empty creation form so the row can be filled
				// in.
				boolean this_p_isUsedAsProperty = false;
				for(XId s : subjects) {
					Set<IProperty> props = itemSet.getPropertiesFor(s, p);
					if(props.size() > 0) {
						this_p_isUsedAsProperty = true;
						break;
					}
				}
				for(XId s : subjects) {
					b.append("    <td>\n");
					
					boolean needLineBreak = false;
					
					// form
					Set<IProperty> props = itemSet.getPropertiesFor(s, p);
					if(props.size() > 0) {
						// property values
						assert props.size() == 1;
						// Only the first property is rendered; the assert states that a (s, p)
						// pair carries at most one.
						IProperty property = props.iterator().next();
						
						Form form = new Form(null, Form.METHOD.POST, Router.get().url_item_property(s, p));
						String propertyValueStr = property.getPropertyValue().toString();
						form.inputText("", "oValue", propertyValueStr ).addAttribute("required", "required");
						
						// The delete link is placed inside the form and takes the glyph span as
						// its content, so it renders as a remove icon.
						Link link = new Link(null, "", Router.get().url_entity_delete(property.getId()), new Attribute(
						        "title", "Delete this property"))
						                .cssClasses("remove");
						Span span = new Span(link);
						span.cssClasses("glyphicon glyphicon-remove");
						link.html(span);
						form.html(link);
						
						form.inputSubmit("!");
						b.append(form.toHtml("  "));
						needLineBreak = true;
					} else if(this_p_isUsedAsProperty) {
						// empty form that creates a new property
						Form form = new Form(null, Form.METHOD.POST, Router.get().url_item_property(s, p));
						form.inputText("", "oValue", "").addAttribute("required", "required");
						form.inputSubmit("!");
						b.append(form.toHtml("  "));
						needLineBreak = true;
					}
					// The break separates the form from the object links that follow in the same
					// cell.
					if(needLineBreak) {
						b.append("<br/>\n");
					}
					
					// set-valued objects
					Iterator<ITriple<XId, XId, XId>> it = infModel.getTriples(s, p, null);
					List<XId> os = new ArrayList<XId>();
					while(it.hasNext()) {
						ITriple<XId, XId, XId> triple = it.next();
						// Triples whose subject and predicate are backed by a property are
						// skipped, because their value already appears in the form.
						if(isPropertyTriple(triple)) {
							continue;
						}
						XId o = triple.o();
						os.add(o);
					}
					appendObjects(dwz, b, os.iterator());
					b.append("    </td>\n");
				}
				b.append("  </tr>\n");
			}
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().unlock();
		}
	}
	
	/**
	 * Collects the objects, sorts them by content and writes one link per object, with a break
	 * between links but none after the last; an empty iterator writes nothing.
	 */
	private static void appendObjects(DWZ dwz, StringBuilder b, Iterator<XId> it) {
		// optional nested links for all o's
		List<XId> oList = Iterators.toArrayList(it);
		// sort them according to content values
		DwzModel.sortByContent(oList);
		// print links for all o's
		Iterator<XId> oIt = oList.iterator();
		while(oIt.hasNext()) {
			XId oId = oIt.next();
			b.append(DwzModel.toLink(oId, linkCause));
			if(oIt.hasNext()) {
				b.append("<br/>\n");
			}
		}
	}
	
	/**
	 * The object is not compared: once any property exists for the subject and predicate, every
	 * triple with that pair counts as a property triple.
	 */
	private boolean isPropertyTriple(ITriple<XId, XId, XId> triple) {
		Set<IProperty> props = itemSet.getPropertiesFor(triple.s(), triple.p());
		return !props.isEmpty();
	}
	
	/**
	 * Every link in the table is tagged with the query cause.
	 */
	private static final ILinkListener.LinkCause linkCause = ILinkListener.LinkCause.query;
	
	/** Escapes a value for use inside a single-quoted HTML attribute */
	private static String escapeHtmlAttribute(String s) {
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; for example, "a<b" becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;")
		        .replace(">", "&gt;");
	}
	
	private void appendHtmlColumnsPredicates(StringBuilder b) {
		ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().lock();
		try {
			DWZ dwz = DWZ.get();
			
			// p's as columns
			b.append("  <tr>\n");
			b.append("    <th>&nbsp;</th>\n");
			for(XId p : predicates) {
				b.append("    <th>");
				b.append(DwzModel.toLink(p, linkCause));
				b.append("</th>\n");
			}
			b.append("  </tr>\n");
			
			// s's as rows
			for(XId s : subjects) {
				
				// prepare
				MapIndex<XId, XValue> p_value = new MapIndex<XId, XValue>();
				SerializableMapSetIndex<XId, XId> p_o = new SerializableMapSetIndex<XId, XId>(
				        new SmallEntrySetFactory());
				// A null predicate fetches all properties of s.
				Set<IProperty> props = itemSet.getPropertiesFor(s, null);
				// Byte arrays have identity equality, so the TreeSet with Arrays::compare makes
				// membership depend on content.
				Set<byte[]> propTriples = new TreeSet<byte[]>(Arrays::compare);
				for(IProperty prop : props) {
					assert prop.getWritableContent().getContentValue() != null;
					p_value.index(prop.getPropertyKey(), prop.getPropertyValue());
					// A triple is matched at the contains check only when CUtils.getTripleId
					// yields the same bytes as this combination of source entity and key.
					propTriples.add(CUtils.combine(prop.getSourceEntityId(), prop.getPropertyKey()));
				}
				Iterator<ITriple<XId, XId, XId>> tit = infModel.getTriples(s, null, null);
				while(tit.hasNext()) {
					ITriple<XId, XId, XId> triple = tit.next();
					if(propTriples.contains(CUtils.getTripleId(triple))) {
						// is a property (promoted)
					} else {
						p_o.index(triple.p(), triple.o());
					}
				}
				
				// generate row
				b.append("  <tr>\n");
				b.append("    <td>");
				b.append(DwzModel.toLink(s, linkCause));
				b.append("</td>\n");
				for(XId p : predicates) {
					b.append("    <td>\n");
					
					// The lookup returns null when s has no property with key p, and the input
					// then starts empty.
					XValue value = p_value.lookup(p);
					
					// form
					b.append("<form action='" + Router.get().url_item_property(s, p) + "' method='POST'>\n");
					b
					        .append("<input type='text' name='oValue' value='"
					                + (value == null ? "" : escapeHtmlAttribute(value.toString())) + "' size='15'>\n");
					b.append("<input type='submit' value='!'>\n");
					b.append("</form>");
					b.append("<br/>\n");
					
					// optional nested links for all o's
					IEntrySet<XId> os = p_o.lookup(p);
					// The lookup returns null when s has no non-property triple with p, and the
					// cell then holds only the form.
					if(os != null) {
						appendObjects(dwz, b, os.iterator());
					}
					b.append("    </td>\n");
				}
				b.append("  </tr>\n");
			}
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().unlock();
		}
	}
	
	public Iterator<XId> getPredicates() {
		return predicates.iterator();
	}
	
	/**
	 * Rows are created lazily as the iterator advances, and each TableRow is given this query and
	 * its subject.
	 */
	public Iterator<TableRow> getRows() {
		return Iterators.transform(subjects.iterator(), new ITransformer<XId, TableRow>() {
			
			@Override
			public TableRow transform(XId s) {
				return new TableRow(itemSet, infModel, TableQuery.this, s);
			}
		});
	}
	
}
