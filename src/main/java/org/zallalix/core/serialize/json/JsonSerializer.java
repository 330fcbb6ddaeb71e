package org.zallalix.core.serialize.json;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.value.XValue;
import org.zallalix.core.serialize.SerializedModel;
import org.zallalix.core.serialize.ValueDeSerializer;
import org.zallalix.core.serialize.ZallalixOut;

/**
 * Writes models and values as JSON. Each element becomes an object with its name under "$name",
 * its attributes as string members, its content under "$content" and its children in an array
 * "$children"; {@link JsonParser} reads that back.
 */
public class JsonSerializer {

	private static class JsonOut implements ZallalixOut {

		private final StringBuilder b = new StringBuilder();
		/** Per open element: whether its "$children" array has been started */
		private final List<Boolean> childrenStarted = new ArrayList<Boolean>();

		@Override
		public void open(String name) {
			int last = this.childrenStarted.size() - 1;
			if (last >= 0) {
				if (this.childrenStarted.get(last)) {
					this.b.append(',');
				} else {
					this.b.append(",\"$children\":[");
					this.childrenStarted.set(last, true);
				}
			}
			this.b.append("{\"$name\":").append(quote(name));
			this.childrenStarted.add(false);
		}

		@Override
		public void attribute(String name, String value) {
			this.b.append(',').append(quote(name)).append(':').append(quote(value));
		}

		@Override
		public void content(String text) {
			this.b.append(",\"$content\":").append(quote(text));
		}

		@Override
		public void close(String name) {
			if (this.childrenStarted.remove(this.childrenStarted.size() - 1)) {
				this.b.append(']');
			}
			this.b.append('}');
		}
	}

	public String serialize(XReadableModel model) {
		JsonOut out = new JsonOut();
		SerializedModel.serialize(model, out);
		return out.b.toString();
	}

	public String serialize(XValue value) {
		JsonOut out = new JsonOut();
		out.open("value");
		ValueDeSerializer.serialize(value, out);
		out.close("value");
		return out.b.toString();
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < ' ') {
				String hex = Integer.toHexString(c);
				b.append("\\u").append("0000".substring(hex.length())).append(hex);
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

}
