/*
 * Holds a submitted BeanShell script for the shell page and runs it at most once, the first time
 * the template asks for its result, output or error text. execute pre-imports a set of model
 * classes and binds module and model objects as script variables. It captures the script's
 * standard output and error in UTF-8 buffers and keeps the returned value. Evaluation errors
 * become error text; other throwables are logged and rethrown.
 */
package de.dalsano.dwz1.webgui.server.shell;

import bsh.EvalError;
import bsh.Interpreter;

import com.valtevex.common.server.util.ExceptionUtils;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.p13n.shared.Personalisation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.zallalix.base.XId;
import org.zallalix.core.XX;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.sharedutils.ReflectionUtils;

public class ShellVelocitySupport extends DwzBaseVelocitySupport {

	private static final Logger log = LoggerFactory.getLogger(ShellVelocitySupport.class);

	/**
	 * Set once a run has been attempted, so later getter calls return the stored results instead
	 * of running the script again.
	 */
	private boolean executed = false;
	private final String input;
	private Object resultObject;
	private final String script;
	private final ShellResource semResource;
	private String strErr = "";
	private String strOut = "";

	public ShellVelocitySupport(ShellResource semResource, Personalisation p13n, String[] messagePackages,
	        String requestId,
	        Router routerService, boolean quick, String input, String script) {
		super(p13n, messagePackages, requestId, "shell", "index", false);
		this.semResource = semResource;
		this.input = input;
		this.script = script;
	}

	private void execute() {
		if(executed) {
			return;
		}
		// A null script leaves executed false, so isExecuted reports false; a blank script marks
		// it executed without creating an interpreter.
		if(script == null) {
			return;
		}
		if(script.trim().length() == 0) {
			executed = true;
			return;
		}

		Interpreter in = new Interpreter();
		try {
			ByteArrayOutputStream baosErr = new ByteArrayOutputStream();
			// Both streams autoflush; UTF-8 is always supported by Java, so the encoding exception
			// caught below is not expected.
			PrintStream psErr = new PrintStream(baosErr, true, "UTF-8");
			ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
			PrintStream psOut = new PrintStream(baosOut, true, "UTF-8");
			in.setErr(psErr);
			in.setOut(psOut);
			in.setShowResults(true);

			try {

				// The imports let scripts use these classes by their simple names.
				in.eval("import " + XX.class.getCanonicalName());
				in.eval("import " + XId.class.getCanonicalName());

				in.eval("import " + IEntity.class.getCanonicalName());
				in.eval("import " + IItem.class.getCanonicalName());
				in.eval("import " + IStatement.class.getCanonicalName());
				in.eval("import " + IProperty.class.getCanonicalName());

				in.eval("import " + Items.class.getCanonicalName());

				in.eval("import " + ItemSets.class.getCanonicalName());

				in.eval("import " + MyBases.class.getCanonicalName());

				in.eval("import " + WikiItem.class.getCanonicalName());

				// TODO import WikiUtil + static *Utils classes
				// TODO static import all XX methods
				// TODO make this amg configurable

				in.set("MM", ModuleManager.get());
				// Scripts see the module manager as MM, plus DWZ, mybase, router and the submitted
				// input.
				in.set("DWZ", DWZ.get());
				in.set("mybase", ModuleManager.get().getMyBase());

				in.set("router", super.getRouter());

				in.set("input", input);
				// Buffered text is copied only after success, so after an EvalError strOut stays
				// empty and strErr holds only the error report built below.
				this.resultObject = in.eval(script);
				this.strErr = baosErr.toString("UTF-8");
				psErr.close();
				this.strOut = baosOut.toString("UTF-8");
				psOut.close();
			} catch (EvalError e) {
				log.warn("error", e);
				this.strErr += "\nERROR: " + e.getMessage() + "\n";
				this.strErr += "Line " + e.getErrorLineNumber() + "\n";
				this.strErr += "Text " + e.getErrorText() + "\n";
				this.strErr += "Trace " + e.getScriptStackTrace() + "\n";
				this.strErr += "Causes:\n";
				for (Throwable t : e.getSuppressed()) {
					this.strErr += t.toString() + "\n  " + ReflectionUtils.firstNLines(t, 200);
				}
				log.warn("EvalError = " + ExceptionUtils.toHtmlStringWithStacktrace(e));
				return;
			} catch (Throwable t) {
				log.warn("Throable = " + ExceptionUtils.toHtmlStringWithStacktrace(t), t);
				throw t;
			} finally {
				// The flag is set even when evaluation fails or throws, so a failing script is not
				// retried by the next getter.
				executed = true;
			}

		} catch (UnsupportedEncodingException e1) {
			// Wraps the checked exception so execute needs no throws clause.
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Each of getErrStream, getOutStream and getResult calls execute first, so whichever the
	 * template reads first triggers the run.
	 */
	public String getErrStream() {
		execute();
		return strErr;
	}

	public String getInput() {
		return input;
	}

	public String getOutStream() {
		execute();
		return strOut;
	}

	public Object getResult() {
		execute();
		return resultObject;
	}

	public String getScript() {
		return script;
	}

	public ShellResource getSemResource() {
		return semResource;
	}

	/**
	 * Returns the same resource as getSemResource.
	 */
	public ShellResource getShellResource() {
		return semResource;
	}

	public boolean isExecuted() {
		return executed;
	}

}
