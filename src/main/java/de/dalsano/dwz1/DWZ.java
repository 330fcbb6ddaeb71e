/*
 * Static helpers that turn the item set reached through the inherited getMyBase() into HTML
 * fragments for the web GUI: wiki page html, related-item tables with add and delete controls,
 * relation and property usage tables, SPARQL result tables and a sorted list of file formats. Each
 * method reads the item set, builds markup with the htmlwidgets classes and takes every URL from
 * Router.get(). None of these methods keeps state between calls. The only shared field is the
 * lazily created instance returned by get().
 */
package de.dalsano.dwz1;

import com.valtevex.common.server.util.ExceptionUtils;
import com.valtevex.kgif.io.FileFormat;

import de.dalsano.dwz1.webgui.ItemWidget;
import de.dalsano.dwz1.webgui.PartialEditLinks;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.htmlwidgets.elements.Link;
import de.dalsano.htmlwidgets.elements.Span;
import de.dalsano.htmlwidgets.elements.form.Form;
import de.dalsano.htmlwidgets.elements.form.HiddenInput;
import de.dalsano.htmlwidgets.elements.form.SubmitInput;
import de.dalsano.htmlwidgets.elements.form.TextInput;
import de.dalsano.htmlwidgets.elements.list.OrderedList;
import de.dalsano.htmlwidgets.elements.table.Table;
import de.dalsano.htmlwidgets.elements.table.TableCell;
import de.dalsano.htmlwidgets.elements.table.TableRow;
import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlNode;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.impl.wiki.WikiConfig;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.api.SesameWrapper;
import de.dalsano.mybase.model.api.render.RelatedItems;
import de.dalsano.mybase.model.api.render.RelatedItemsTreeRoot;
import de.dalsano.mybase.model.api.render.RenderRel;
import de.dalsano.mybase.model.api.render.RenderTarget;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openrdf.query.Binding;
import org.openrdf.query.BindingSet;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryException;
import org.zallalix.base.XId;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.impl.SerializableMapSetIndex;
import org.zallalix.index.impl.SmallEntrySetFactory;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class DWZ extends DwzModel {
    
    private static final Logger log = LoggerFactory.getLogger(DWZ.class);

    /**
     * Returns "" for a null id or an id with no item. For an item without wiki source, it returns
     * a placeholder text if the item's display string is a built-in page name, and null otherwise.
     * Callers must therefore tell null apart from "". In every other case the source is parsed to
     * html with manual links, auto links and pipes enabled, and partial edit links are then added
     * using the same source.
     */
    public static String getWikiHtml(XId itemId) throws IOException {
        if(itemId==null) {
            return "";
        }
        IItem item = getMyBase().itemSet().getItemById(itemId);
        if(item==null) {
            log.warn("request for wikiHtml for a null-item with id '"+itemId+"'");
            return "";
        }

        assert item != null;
        String wikiSource = WikiItem.getWikiSource(item);
        if (wikiSource == null) {
            // The built-in page check compares the display string, not the id, against the
            // configured list.
            if (WikiConfig.builtInPagesList.contains(item.getDisplayString())) {
                return "Loading wiki content...";
            } else {
                return null;
            }
        }
        boolean createManualLinks = true;
        boolean createAutoLinks = true;
        boolean usePipes = true;
        String html = WikiFacet.parseToHtmlWithSideEffects(getMyBase(), getEntity2Href(), item, wikiSource,
                createManualLinks, createAutoLinks, usePipes);
        // add semantic part links
        html = PartialEditLinks.addPartialEditLinks(itemId, wikiSource, html);
        
        // Holds the parsed html with the partial edit links already added.
        return html;
    }
    
    public static FileManager files() {
        return ModuleManager.get().getFiles();
    }

    /**
     * @return a html table of the item's related items, with forms for adding
     *         and links for deleting targets
     */
    public static String getRelatedItemsHtml(IItem item, XId relationId) {
        // Caps the output at 50 relation rows and 100 listed targets per relation. Anything beyond
        // is reached through a query link instead.
        int maxRels = 50;
        int maxTargetsPerRel = 100;
        
        RelatedItems relatedItems = MyBases.getRelatedItems(getMyBase(), item, null);
        RelatedItemsTreeRoot rri = relatedItems.toRenderRelatedItems(getMyBase(), relationId);
        
        ILinkListener.LinkCause linkCause = ILinkListener.LinkCause.app;
        
        Table<TableCell> table = new Table<TableCell>();
        table.cssClasses("table");
        
        int relCount = 0;
        for (RenderRel renderRel : rri.getRels()) {
            // The counter is incremented before the check, so relations 1 to 50 are rendered and
            // the 51st ends the loop.
            if (++relCount > maxRels)
                break;

            TableRow row = table.row();
            row.cssClasses(renderRel.isInverse() ? "backward" : "forward");
            // relCell is kept in a variable so the overflow branch below can append a target count
            // to the relation link.
            TableCell relCell = row.dataCell(
                    toLink( renderRel.id, linkCause.name(), "rel", renderRel.infd ? "inf" : "stated" ).toString());
            TableCell cell = row.dataCell();
            cell.cssClasses("targets");
            OrderedList ol = new OrderedList(cell).cssClasses("targets");
            int targetCount = 0;
            for (RenderTarget rt : renderRel.targets) {
                // With 120 targets, targets 1 to 100 become list items. On the 101st, the relation
                // cell gets a "(120)" link, a final "... and more" item is added and the loop
                // stops. Only stated targets get a delete link, never inferred ones. For an
                // inverse relation, subject and object are swapped in the delete URL, so the
                // stored triple is target, relation, item.
                if (++targetCount <= maxTargetsPerRel) {
                    ol.li_HTML(toLink( rt.id, linkCause.name(),
                            rt.infd ? "inf" : "stated")
                            + (rt.infd ? "" :
                                    "<a class='" + "remove" + "' title='Delete this link' href='"
                                    +(renderRel.isInverse() ? Router.get().url_item_relation_delete(rt.id, renderRel.id, item.getId())
                                            : Router.get().url_item_relation_delete(item.getId(), renderRel.id, rt.id))
                                    + "'><span class='glyphicon glyphicon-remove'></span></a>"))
                            .cssClasses("target");
                } else {
                    // too many targets: link to the spo query showing all of them
                    String sId = item.getId().toString();
                    String pId = renderRel.id.toString();
                    // For a forward relation the query fixes the item as subject. For an inverse
                    // relation it is replaced by a query with the item as object.
                    String queryHref = Router.get().url_query_spo(sId, pId, null);
                    if(renderRel.isInverse()) {
                    	queryHref = Router.get().url_query_spo(null, pId, sId);
                    }
                    String queryLabel = "("+renderRel.targets.size()+")";
                    {
                    	// The cell's plain value is moved into an html node together with the
                    	// count link, and the value is then set to empty.
                    	HtmlNode htmlNode = new HtmlNode(relCell.getValue()+" <a href='"+queryHref+"'>"+queryLabel+"</a>");
                    	relCell.setValue("");
                    	relCell.html(htmlNode);
                    }
                    
                    ol.li_HTML("... and more. <a href='"+queryHref+"'>Show all "+renderRel.targets.size()+"</a>")
                    	.cssClasses("target");
                    break;
                }
            }
            // form for adding a new target
            Form form = new Form(cell, Form.METHOD.POST, Router.get().url_item_relation(item.getId(), renderRel.id));
            // The hidden oId starts empty and carries the autocomplete-item-id class. The inverse
            // flag is sent along with it so the POST handler knows the direction.
            form.inputHidden("oId", "").cssClasses("autocomplete-item-id");
            // flag the rel as inverse
            form.inputHidden("inverse", "" + renderRel.isInverse());
            form.inputText("New target...", "oName", null)
            	.cssClasses("typeahead")
            	.addAttribute("style", "max-width: 110px;")
                .addAttribute("required", "required")
                .cssClasses("autocomplete-item-name-submit");
            form.inputSubmit("!");
            // The cell's final content is the rendered target list followed by the add form.
            cell.setValue(
                    ol.toHtml("    ")
                    + form.toHtml("    "));
        }
        // The result has one row per rendered relation, or an empty table when the item has no
        // relations.
        return table.toHtml("  ");
    }
    
    /**
     * @param id
     * @param maxLimit
     * @return the property usage table of the item with the given id; an empty
     *         table if there is no such item
     */
    public static Table<ItemWidget> getPropertyUsage(XId id, int maxLimit) {
        // An unknown id gives an empty table rather than null, so callers can always render the
        // result.
        IItem item = getMyBase().itemSet().getItemById(id);
        if(item==null) {
            return new Table<ItemWidget>();
        } else {
            return getPropertyUsage(item, maxLimit);
        }
    }

    /**
     * @param id
     * @param maxLimit
     * @return the relation usage table of the item with the given id; an empty
     *         table if there is no such item
     */
    public static Table<ItemWidget> getRelationUsage(XId id, int maxLimit) {
        // Same lookup rule as the property variant: unknown ids yield an empty table.
        IItem item = getMyBase().itemSet().getItemById(id);
        if(item==null) {
            return new Table<ItemWidget>();
        } else {
            return getRelationUsage(item, maxLimit);
        }
    }

    
    /**
     * @param relationItemId
     * @return a form for adding a new source and target of the given relation
     */
    public static Form getAdd_XPX_Table(XId relationItemId) {
        // The form posts to the relation URL. It holds a one-row table with three cells: source
        // (hidden sId plus text sName), an arrow, and target (hidden oId, text oName, submit).
        // Both text inputs are required and carry fixed element ids.
        Form form = new Form(null, Form.METHOD.POST, Router.get().url_relation(relationItemId));
        
        Table<ItemWidget> formTable = new Table<ItemWidget>();
        formTable.cssClasses("table","spo-table");
        
        TableRow tableRow1 = formTable.row();
        {
            TableCell cell = tableRow1.dataCell();
            HiddenInput hiddenInput = new HiddenInput(cell, "sId", "");
            hiddenInput.addAttribute("class", "autocomplete-item-id");
            hiddenInput.addAttribute("id", "relation-xpx-adder-s-id");
            cell.children.add(hiddenInput);
            TextInput textInput = new TextInput(cell, "New source...", "sName", "");
            textInput.cssClasses("autocomplete-item-name","typeahead");
            textInput.addAttribute("id", "relation-xpx-adder-s-name");
            textInput.addAttribute("style", "max-width: 110px;");
            textInput.addAttribute("required", "required");
            cell.children.add(textInput);
        }
        {
            // TODO maybe a span with icons for incoming/outgoing edges
            tableRow1.dataCell("<span class='glyphicon glyphicon-arrow-right'></span>");
        }
        {
            TableCell cell = tableRow1.dataCell();
            HiddenInput hiddenInput = new HiddenInput(cell, "oId", "");
            hiddenInput.addAttribute("class", "autocomplete-item-id");
            hiddenInput.addAttribute("id", "relation-xpx-adder-o-id");
            cell.children.add(hiddenInput);
            TextInput textInput = new TextInput(cell, "New target...", "oName", "");
            textInput.cssClasses("autocomplete-item-name","typeahead");
            textInput.addAttribute("id", "relation-xpx-adder-o-name");
            textInput.addAttribute("style", "max-width: 110px;");
            textInput.addAttribute("required", "required");
            cell.children.add(textInput);
            SubmitInput submit = new SubmitInput(cell, "!");
            cell.children.add(submit);
        }

        form.children.add(formTable);
        return form;
    }
    
    /**
     * Groups every statement whose predicate is the given relation by subject. The subjects are
     * sorted by item content. Each row shows the subject link, an arrow and an ordered list of the
     * subject's objects rendered with toLink_Value. A maxLimit of -1 disables the limit.
     */
    public static Table<ItemWidget> getRelationUsage(IItem relationItem, int maxLimit) {
        ILinkListener.LinkCause linkCause = ILinkListener.LinkCause.query;
        Table<ItemWidget> table = new Table<ItemWidget>();
        table.cssClasses("table","spo-table");
        
        final SerializableMapSetIndex<XId, XId> soMap = new SerializableMapSetIndex<XId, XId>(
                new SmallEntrySetFactory());
        IItemSet itemSet = getMyBase().itemSet();
        // Null subject and object act as wildcards, so all statements using this relation are
        // collected.
        Set<IStatement> relations = itemSet.getStatementsFor(null, relationItem.getId(), null); 
        for(IStatement stmt: relations) {
            soMap.index(stmt.getTriple().s(), stmt.getTriple().o());
        }

        List<XId> sList = ItemSets.sortByItemContent(itemSet, soMap.keyIterator());

        int c = 0;
        for(XId s: sList) {
            // c counts rendered rows and is tested before rendering. With maxLimit 2, rows are
            // drawn for c = 0, 1 and 2, and the loop breaks at c = 3, so maxLimit + 1 rows appear.
            if(maxLimit > -1 && c > maxLimit) {
                break;
            }
            TableRow row = table.row();
            row.dataCell(toLink( s, linkCause.name()).toString());
            // TODO maybe a span with icons for incoming/outgoing edges
            row.dataCell("<span class='glyphicon glyphicon-arrow-right'></span>");
            IEntrySet<XId> oSet = soMap.lookup(s);
            // The list is built without a parent and inserted as an html string.
            OrderedList ul = new OrderedList(null, new Attribute[0]);
            ul.cssClasses("targets");
            for(XId o : oSet) {
                ul.li_HTML(toLink_Value( o, linkCause.name()).toString()).cssClasses("target");
            }
            row.dataCell(ul.toString());
            c++;
        }
        return table;
    }
    
    /**
     * @param item
     * @param maxLimit
     * @return a table for displaying and editing all the item's properties
     */
    public static Table<ItemWidget> getPropertyUsage(IItem item, int maxLimit) {
        // Indexes the properties that getPropertiesFor returns for a null first argument and this
        // item's id, keyed by source entity. Subjects are sorted by item content. Each row holds
        // the source link, an arrow and an edit form for that source's property. The limit behaves
        // as in getRelationUsage: maxLimit + 1 rows, or all rows when it is -1.
        ILinkListener.LinkCause linkCause = ILinkListener.LinkCause.query;
        Table<ItemWidget> table = new Table<ItemWidget>();
        table.cssClasses("table","spo-table");
        
        final SerializableMapSetIndex<XId, IProperty> soMap = new SerializableMapSetIndex<XId, IProperty>(
                new SmallEntrySetFactory());
        IItemSet itemSet = getMyBase().itemSet();
        Set<IProperty> props = itemSet.getPropertiesFor(null, item.getId()); 
        for(IProperty prop : props) {
        	// Checked only when assertions are enabled.
        	assert prop.getWritableContent().getContentValue() != null;
            soMap.index(prop.getSourceEntityId(), prop);
        }

        List<XId> sList = ItemSets.sortByItemContent(itemSet, soMap.keyIterator());

        int c = 0;
        for(XId s: sList) {
            // Same off-by-one limit as in getRelationUsage: the check runs before rendering, so
            // maxLimit 0 still yields one row.
            if(maxLimit > -1 && c > maxLimit) {
                break;
            }
            TableRow row = table.row();
            row.dataCell(toLink( s, linkCause.name()).toString());
            // TODO maybe a span with icons for incoming/outgoing edges
            row.dataCell("<span class='glyphicon glyphicon-arrow-right'></span>");
            IEntrySet<IProperty> oSet = soMap.lookup(s);
            // Expects exactly one property per source. When assertions are disabled, only the
            // first property from the set's iterator is shown.
            assert oSet.size() == 1;
            
            IProperty prop = oSet.iterator().next();
            {
				// The form posts the new oValue to the property URL of this source and property
				// key.
				Form form = new Form(null, Form.METHOD.POST, Router.get().url_item_property(s, prop.getPropertyKey()));					
				
				// The field is prefilled with the current value's string form.
				String propertyValueStr = prop.getPropertyValue().toString();
				form.inputText("", "oValue", propertyValueStr).addAttribute("required", "required");
				// The delete link has empty text. Its visible content is the span with the remove
				// icon classes, set as its html child.
				Link link = new Link(null, "", Router.get().url_entity_delete(prop.getId()), new Attribute("title", "Delete this property"))
						.cssClasses("remove");
				Span span = new Span(link);
				span.cssClasses("glyphicon glyphicon-remove");
				link.html(span);
				form.html(link);
            	form.inputSubmit("!");
                row.dataCell(form.toHtml("  "));
            }
            c++;
        }        
        return table;
    }

    /**
     * Executes a SPARQL query against the wrapped Sesame Repository.
     */
    public static String sparqlQuery(final String query) {
        // create a new HTML table
        Table<ItemWidget> resultTable = new de.dalsano.htmlwidgets.elements.table.Table<ItemWidget>();
        // Needs getMyBase() to be a MyBaseImpl, because the cast fails otherwise. One header row
        // of binding names is written before the first data row, so an empty result gives an empty
        // table. A malformed query returns an html error with its stack trace instead of a table.
        // Repository and evaluation errors are rethrown as unchecked exceptions.
        resultTable.cssClasses("table");
        
        TupleQueryResult result;
        SesameWrapper wrapper = ((MyBaseImpl)getMyBase()).getSesameWrapper();
        try {
            result = wrapper.query(query);
            // The inner try closes the result even when rendering a row throws.
            try {
                boolean first = true;
                while (result.hasNext()) {
                    BindingSet bindingSet = result.next();
                    // One column per binding name of the query, in its order; empty where unbound.
                    Map<String, String> res = new LinkedHashMap<String, String>();
                    for (String name : result.getBindingNames()) {
                        Binding binding = bindingSet.getBinding(name);
                        res.put(name, binding == null ? "" : binding.getValue().stringValue());
                    }
                    
                    // write out to html
                    if(first) {
                        TableRow row = resultTable.row();
                        for (String name : res.keySet()) {
                            TableCell cell = row.headerCell();
                            cell.setValue(encodeCellText(name));
                        }
                        first = false;
                    }
                    TableRow row = resultTable.row();
                    
                    for (Map.Entry<String, String> e: res.entrySet()) {
                        TableCell cell = row.dataCell();
                        String value = e.getValue();

                        // is it an entity?
                        if(SesameWrapper.isXid(value)) {
                            XId id = SesameWrapper.toXId(value);
                            StringBuilder s = DWZ.toLink(id,
                                    ILinkListener.LinkCause.app);
                            cell.setValue(s.toString());
                        } else {
                            // plain text value
                            cell.setValue(encodeCellText(value));
                        }
                    }
                }
            } finally {
                // Closing happens before any outer catch clause runs.
                result.close();
            }
        } catch (RepositoryException e) {
            // Repository failures are rethrown unchecked, so callers see no checked exception.
            throw new RuntimeException("Error", e);
        } catch (MalformedQueryException e) {
            // report the malformed query as html
            return ExceptionUtils.toHtmlStringWithStacktrace(e);
        } catch (QueryEvaluationException e) {
            throw new RuntimeException("Error", e);
        }
        return resultTable.toHtml("  ");
    }

    /**
     * Escapes the five HTML-special characters; null passes through as null. Example: a<b & "c"
     * becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String encodeCellText(String text) {
        if (text == null) {
            return null;
        }
        // The builder starts at the input length and grows when entities make the text longer.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * @return the known file formats, sorted
     */
    public static List<FileFormat> getKnownFileFormatsList() {
        // Copies the formats into a new list, so sorting leaves the source collection unchanged.
        // Collections.sort orders them by FileFormat's natural ordering.
        List<FileFormat> list = new ArrayList<FileFormat>();
        list.addAll(DwzFileFormats.getKnownFileFormats());
        Collections.sort(list);
        return list;
    }
    
    /**
     * Each call returns a new adapter. Item ids map to the item view URL and names map to the
     * items-by-name URL, both resolved through Router at call time.
     */
    public static IEntity2Href createEntity2Href() {
        return new IEntity2Href() {
        	
        	@Override
        	public String getViewItemUrl(XId itemId) {
        		return Router.get().url_item(itemId);
        	}
        	
        	@Override
        	public String getDisambiguateItemsUrl(String name) {
        		return Router.get().url_items_byName(name);
        	}
        };
    }

    /**
     * Only read and written inside the synchronized get().
     */
    private static DWZ INSTANCE;
    
    /**
     * Synchronization makes concurrent first calls create a single instance, and later calls
     * return that same object.
     */
    public static synchronized DWZ get() {
        if(INSTANCE==null) {
            INSTANCE = new DWZ();
        }
        return INSTANCE;
    }
}
