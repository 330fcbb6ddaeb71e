/*
 * Checks two template paths. In the first, a classpath Velocity template is rendered with a
 * support object's message package and context data. In the second, a CSS template is compiled
 * into a file inside a temporary folder.
 */
package de.dalsano.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevex.common.server.util.CssTemplateCompiler;

import de.dalsano.p13n.shared.Personalisation;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelocityManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rendersClasspathTemplateWithMessagesAndParse() throws Exception {
		// Supplies German personalisation, one message package and a map whose name entry, Welt,
		// appears after the greeting in the expected output.
		IVelocitySupport support = new AbstractVelocitySupport(Personalisation.GERMANY) {
			@Override
			public String[] getMessagePackages() {
				return new String[] { "de.dalsano.p13n.shared" };
			}

			@Override
			public Object getDataForContext() {
				return Collections.singletonMap("name", "Welt");
			}
		};
		VelocityManager vm = new VelocityManager();
		StringWriter w = new StringWriter();
		// toMap turns the support object into the template context, and the template is looked up
		// by a dotted name.
		vm.writeTo(vm.loadTemplate("de.dalsano.velocity.page"), vm.toMap(support), w, true);
		assertEquals("<h1>de</h1>\nGrüß Gott, Welt! 123", w.toString());
	}

	@Test
	public void cssTemplateCompilerWritesCss() throws Exception {
		File root = this.tmp.getRoot();
		File src = new File(root, "x/src/main/resources/theme.css.vm");
		src.getParentFile().mkdirs();
		Files.writeString(src.toPath(), "#set($c = 'red')\nbody { color: $c; }\n");
		// The compiled file lands directly under the given root as theme.css, where it is read
		// back below.
		CssTemplateCompiler.compileForMojo(src, root);
		String css = Files.readString(new File(root, "theme.css").toPath());
		// Only the start and the end are compared, because the header carries a generation stamp
		// that changes with each run.
		assertTrue(css, css.startsWith("/* Generated on ") && css.endsWith(" */\nbody { color: red; }\n"));
	}

}
