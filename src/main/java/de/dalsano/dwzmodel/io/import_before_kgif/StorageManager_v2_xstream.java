/*
 * Saves and opens an item set as one XStream XML file named items.xml inside a directory. Saving
 * flattens each item, then each statement, into an Entity: a map from field id string to value,
 * keyed by the object's id string. The entities are wrapped in a versioned EntityList and
 * serialized. Opening reverses this by recreating one object per entity in the item set's model
 * and then migrating the schema. Both directions, like XStreamImporter, build their XStream
 * through xstream(), so aliases, converters and allowed types match on both sides.
 */
package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.IFileFormat;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.HasIdComparator;
import de.dalsano.itemset.impl.LexicographicItemComparator;
import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.itemset.impl.zallalix.ItemXy;
import de.dalsano.itemset.impl.zallalix.StatementXy;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;
import de.dalsano.texthtml.text.Unicodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zallalix.base.Base;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.id.RefId;
import org.zallalix.base.rmof.XWritableField;
import org.zallalix.base.rmof.XWritableModel;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.base.value.impl.memory.MemoryLongValue;
import org.zallalix.base.value.impl.memory.MemoryStringValue;
import org.zallalix.core.model.XModel;
import org.zallalix.index.iterator.Iterators;

public class StorageManager_v2_xstream implements IStorageManger {

	/**
	 * A marker class, so XStream puts a class-name tag around the full object
	 * list.
	 * 
	 */
	public static class EntityList {
		/**
		 * Written into every saved file and asserted on open; with assertions enabled, a file
		 * whose version is not v2 fails that check.
		 */
		String version = "v2";
		List<Entity> objects = new ArrayList<Entity>();
	}

	public static class Entity {

		public Entity(String idStr) {
			this.idStr = idStr;
		}

		String idStr;
		/**
		 * A HashMap, so the order of fields in the XML follows hashing rather than the object's
		 * field order.
		 */
		Map<String, XValue> values = new HashMap<String, XValue>();

		/**
		 * @param xo
		 *            from which all data is read
		 */
		public void copyDataFrom(XWritableObject xo) {
			// Field ids are stored as strings and turned back into ids by Base.toId in copyDataTo,
			// so the round trip relies on toString and toId agreeing.
			for (XId fid : xo) {
				XWritableField field = xo.getField(fid);
				XValue value = field.getValue();
				values.put(fid.toString(), value);
			}
		}

		public XId getId() {
			return Base.toId(idStr);
		}

		/**
		 * @param xo
		 *            to write all fields, property values, etc. into
		 * 
		 */
		public void copyDataTo(XWritableObject xo) {
			for (Map.Entry<String, XValue> e : values.entrySet()) {

				XId fid = Base.toId(e.getKey());

				// Fields are created in map iteration order, which does not matter because each
				// value goes into its own field.
				XWritableField field = xo.createField(fid);

				field.setValue(e.getValue());
			}
		}

	}

	/**
	 * Note: XStream will by default convert to {@link SingleValueConverter},
	 * but the result is rather verbose.
	 * 
	 */
	public static class LongValueConverter implements SingleValueConverter {

		@Override
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			// Matches only this exact class, not subclasses, so any other long value type falls
			// back to XStream's default conversion.
			return type.equals(MemoryLongValue.class);
		}

		@Override
		public String toString(Object obj) {
			// For example, a value holding 42 is written as the text 42 and read back with
			// Long.parseLong; text that is not a long throws NumberFormatException.
			return "" + ((MemoryLongValue) obj).contents();
		}

		@Override
		public Object fromString(String str) {
			return XV.toValue(Long.parseLong(str));
		}

	}

	/**
	 * Note: XStream will by default convert to {@link SingleValueConverter},
	 * but the result is rather verbose.
	 * 
	 */
	public static class StringValueConverter implements SingleValueConverter {

		@Override
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			return type.equals(MemoryStringValue.class);
		}

		@Override
		public String toString(Object obj) {
			// Written as the bare string, so on read the element text becomes a string value again
			// without any extra encoding.
			return ((MemoryStringValue) obj).contents();
		}

		@Override
		public Object fromString(String str) {
			return XV.toValue(str);
		}

	}

	/**
	 * Note: XStream will by default convert to {@link SingleValueConverter},
	 * but the result is rather verbose.
	 * 
	 */
	public static class IdConverter implements SingleValueConverter {

		@Override
		public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
			return type.equals(RefId.class);
		}

		@Override
		public String toString(Object obj) {
			return ((XId) obj).toString();
		}

		@Override
		public Object fromString(String str) {
			return Base.toId(str);
		}

	}

	static XStream xstream() {
		XStream xstream = new XStream();
		// NO_REFERENCES writes each object in full and never emits back-references, so a value
		// shared by several fields appears once for each use.
		xstream.setMode(XStream.NO_REFERENCES);

		// Only the types of the stored entity model may be read back
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, EntityList.class, Entity.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(XValue.class);
		xstream.allowTypeHierarchy(XId.class);
		xstream.allowTypeHierarchy(XAddress.class);

		// Setting an alias forces XStream to use type-tags around this type
		// (otherwise it is not necessary)

		xstream.alias("entityList", EntityList.class);
		xstream.alias("entity", Entity.class);

		xstream.alias("longValue", MemoryLongValue.class);
		xstream.alias("stringValue", MemoryStringValue.class);

		xstream.alias("id", RefId.class);

		// Only long and string values get compact converters; the aliases above give their element
		// names.
		xstream.registerConverter(new LongValueConverter());
		xstream.registerConverter(new StringValueConverter());

		return xstream;
	}

	@Override
	public boolean saveAs(IMyBase myBase, File file, String format, IoProgressReporter iop) throws IOException {

		IItemSet itemSet = myBase.itemSet();

		EntityList entityList = new EntityList();

		// then objects & fields

		ArrayList<IItem> itemList = Iterators.toArrayList(itemSet.items());

		// Items are sorted, then statements, so saving the same content twice yields the same
		// entity order.
		Collections.sort(itemList, new LexicographicItemComparator());

		for (IItem item : itemList) {
			// Assumes the item set is backed by ItemXy and StatementXy; any other implementation
			// throws ClassCastException here.
			ItemXy itemXy = (ItemXy) item;
			Entity entity = new Entity(itemXy.getId().toString());
			entity.copyDataFrom(itemXy.getXObject());
			entityList.objects.add(entity);
		}

		// then statements (for practical reasons they are normal items which
		// are shown in the UI, but they have an internal representation as
		// Statement)

		ArrayList<IStatement> statementList = Iterators.toArrayList(itemSet.statements());

		Collections.sort(statementList, new HasIdComparator());

		for (IStatement stmt : statementList) {
			StatementXy stmtXy = (StatementXy) stmt;
			Entity entity = new Entity(stmtXy.getId().toString());
			entity.copyDataFrom(stmtXy.getXObject());
			entityList.objects.add(entity);
		}

		// file is the target directory, not the XML file itself; mkdirs creates it and any missing
		// parents.
		File itemFile = new File(file, "items.xml");
		itemFile.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(itemFile);
		// The writer closes the stream even if serialization fails; the method returns true on
		// every normal exit, and failures surface only as exceptions.
		try (OutputStreamWriter writer = new OutputStreamWriter(fos, Unicodes.UTF8)) {

			XStream xstream = xstream();
			xstream.toXML(entityList, writer);
		}

		// yes, we are done
		
		return true;
	}

	@Override
	public boolean open(File file, IMyBase myBase, IoProgressReporter iop) throws IOException {
		// file must be the directory that holds items.xml; both checks run only with assertions
		// enabled.
		assert file.isDirectory();
		assert file.exists();

		File itemFile = new File(file, "items.xml");
		FileInputStream fis = new FileInputStream(itemFile);
		EntityList entityList;
		try (InputStreamReader reader = new InputStreamReader(fis, Unicodes.UTF8)) {

			XStream xstream = xstream();
			entityList = (EntityList) xstream.fromXML(reader);
		}

		assert entityList.version.equals("v2");

		// then reconstruct XObjects from generic data
		IItemSet itemSet = myBase.itemSet();
		// Requires an ItemSetXy-backed item set, since objects are created directly in its model.
		ItemSetXy itemSetXy = (ItemSetXy) itemSet;
		XModel xModel = itemSetXy.getXModel();

		for (Entity entity : entityList.objects) {
			// Objects are created in file order, items first and then statements, the same order
			// saveAs wrote them.
			XWritableObject xo = ((XWritableModel) xModel).createObject(entity.getId());
			entity.copyDataTo(xo);
		}

		// Runs only after every stored object exists, so the migration sees the whole loaded set.
		SchemaMigration_v100_v112.doSchemaMigration(myBase.itemSet());

		// done, yea!
		return true;
	}

	@Override
	public IFileFormat getFileFormat() {
		return DwzFileFormats.ITEMS_XML;
	}

}
