/*
 * Handles web requests that act on the whole base file: opening, closing, copying, creating,
 * exporting, and importing built-in or uploaded content. The index method turns the command string
 * into a Command and hands the real work to the file manager from the module manager. It then
 * either renders a page through a FileVelocitySupport or sends a redirect. Open, copy and built-in
 * import report progress under the client's progress token. Uploads go through a multipart
 * handler: its stream callback imports the file and its end-of-request callback renders the
 * result, sharing the outcome through the handler's own fields.
 */
package de.dalsano.dwz1.webgui.server.file;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.api.FileUpload;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.dwzmodel.state.FileMeta;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.texthtml.text.CamelCase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.zallalix.annotations.Template;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IMultipartFormDataHandler;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.ProgressManager;
import org.zallalix.restless.RestlessUtils;

// this resource handles a bunch of operations on the whole MyItems Base file, so it cannot be on a item/...
public class FileResource {

	private static final Logger log = LoggerFactory.getLogger(FileResource.class);

	/**
	 * Synchronous call: some operations may take long, so open lock only in
	 * those cases!
	 * <p>
	 * TODO web: web guidance for files
	 * <p>
	 * TODO lock files
	 * <p>
	 * TODO show progress
	 * 
	 * @param res
	 * @param filename
	 *            the file to work on, might be null in some cases
	 *            (e.g. 'close' or 'open' without file)
	 * @param format
	 *            only for export
	 * @param progressToken a random string to be used as token to track
	 * progress. Web clients should send this unique token when making multiple
	 * requests at the same time, such that they can be distinguished. Just
	 * take the time in msecs as String. Optional.
	 * @throws IOException
	 */
	public void index(final IRestlessContext ctx, final HttpServletResponse res, String command, String filename,
	        String format, String progressToken) throws IOException {

		Personalisation p13n = ModuleManager.get().getPersonalisation();

		// One support object is built before the switch, so every branch that renders shares the
		// same title, state, command and filename.
		FileVelocitySupport velocitySupport = new FileVelocitySupport(this, p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
		        ctx.getRequestIdentifier(), Router.get(), false, command, filename);
		velocitySupport.setState("index");
		velocitySupport.setTitle("File " + CamelCase.convertTo__Word_Word_Word(command));

		// Stays false unless a branch assigns it, so the versions and upload branches always
		// render with success false.
		boolean success = false;

		// Matching is by constant name, not by template string, so a request must send "upload" or
		// "builtin", never "import". An unknown name throws IllegalArgumentException, and a null
		// command throws NullPointerException.
		Command cmd = Command.valueOf(command);
		switch(cmd) {

		case open:
			if(filename != null) {
				log.info("Opening " + filename);
				// The page is written before doOpen starts, so the client can watch progress while
				// the open runs. The boolean result is not rendered.
				RenderTool.renderPage(ctx, velocitySupport);

				IMultipartFormDataHandler.IProgressReporter pr = ProgressManager
				        .createDefaultProgressReporter(progressToken);
				try {
					success = ModuleManager.get().getFiles().doOpen(filename, pr);
				} catch(Exception | Error e) {
					ProgressManager.reportException(pr, e);
				}
			} else {
				RenderTool.renderPage(ctx, velocitySupport);
			}
			break;

		case close:
			ModuleManager.get().getFiles().doClose();
			res.sendRedirect(Router.get().url_guide("close"));
			break;

		case copyTo:
			FileManager.CopyResult copyResult = null;
			// Without a filename the plain form is shown again, and since copyResult stays null,
			// success is false.
			if(filename == null) {
				velocitySupport.setState("index");
			} else {
				velocitySupport.setState("copy");
				long rev;
				try {
					// If the rev parameter cannot be read as a long, the IllegalArgumentException
					// is caught and -30 is passed instead.
					rev = RestlessUtils.getUrlParameterAsLong(ctx.getRequest().getParameter("rev"));
				} catch(IllegalArgumentException e) {
					rev = -30;
				}
				log.info("Saving as (make a copy) from " + filename);
				IMultipartFormDataHandler.IProgressReporter pr = ProgressManager
				        .createDefaultProgressReporter(progressToken);
				copyResult = ModuleManager.get().getFiles().doCopyTo(rev, filename, format, pr);
			}
			// Success is judged by a non-null copy result, not by a boolean return.
			velocitySupport.setSuccess(copyResult != null);
			velocitySupport.copyResult = copyResult;
			RenderTool.renderPage(ctx, velocitySupport);
			break;

		case createNew:
			log.info("Create New");
			success = ModuleManager.get().getFiles().doCreateNew();
			velocitySupport.setSuccess(success);
			RenderTool.renderPage(ctx, velocitySupport);
			break;

		case export:
			// Both filename and format are needed to export. If either is missing, the form is
			// rendered with success still false.
			if(filename != null && format != null) {
				success = ModuleManager.get().getFiles().doExportTo(ctx, filename, format);
				// result of computation is a binary file, so render nothing
			} else {
				velocitySupport.setSuccess(success);
				RenderTool.renderPage(ctx, velocitySupport);
			}
			break;

		case versions:
			velocitySupport.setSuccess(success);
			RenderTool.renderPage(ctx, velocitySupport);
			break;

		case upload:
			velocitySupport.setSuccess(success);
			RenderTool.renderPage(ctx, velocitySupport);
			break;

		case builtin:
			if(filename != null) {
				IMultipartFormDataHandler.IProgressReporter pr = ProgressManager
				        .createDefaultProgressReporter(progressToken);
				success = ModuleManager.get().getFiles().doImportBuiltin(ctx, filename, pr);
				// A successful import leaves the page via a redirect to the tag cloud; a failed
				// one renders the page with success false.
				if(success) {
					ctx.getResponse().sendRedirect(Router.get().url_items_tagcloud(null));
				} else {
					velocitySupport.setSuccess(false);
					RenderTool.renderPage(ctx, velocitySupport);
				}
			} else {
				velocitySupport.setSuccess(false);
				RenderTool.renderPage(ctx, velocitySupport);
			}
			break;

		default:
			break;
		}
	}

	public IMultipartFormDataHandler upload() throws IOException, FileUploadException {

		// Each call returns a new handler, so success and contentName belong to a single request.
		return new IMultipartFormDataHandler() {

			// If no file part ever arrives, success stays false and contentName stays null, and
			// the result page then uses "upload" as its filename.
			private boolean success = false;
			private String contentName;

			@Override
			public void onContentPartStream(String fieldName, String contentName, Map<String, String> headers,
			        String contentType, InputStream in, IProgressReporter progress) throws IOException {
				FileUpload upload = new FileUpload(contentName, headers, contentType, in);
				// Each file part overwrites both fields, so with several parts the page reports
				// only the last part's outcome.
				this.success = ModuleManager.get().getFiles().doImportUpload(upload, progress);
				this.contentName = contentName;
			}

			@Override
			public void onContentPartString(String fieldName, String contentName, Map<String, String> headerMap,
			        String contentType, String value, IProgressReporter progress) {
			}

			@Override
			public void onEndOfRequest(IRestlessContext ctx, IProgressReporter progress) throws IOException {
				Personalisation p13n = ModuleManager.get().getPersonalisation();

				FileVelocitySupport velocitySupport = new FileVelocitySupport(FileResource.this, p13n,
				        ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(), false, "upload",
				        this.contentName == null ? "upload" : this.contentName);
				velocitySupport.setState("uploaded");
				velocitySupport.setTitle("File");
				velocitySupport.setSuccess(this.success);
				RenderTool.renderPage(ctx, velocitySupport);
			}
		};

	}

	/**
	 * Both the href and the link text are escaped. The token is appended as a "_progressToken_"
	 * parameter before escaping, so its "&" becomes "&amp;", which the browser decodes back inside
	 * the attribute.
	 */
	@SuppressWarnings("unused")
	@Template("link(..)")
	public static String link(String command, FileMeta fileMeta, String progressToken) {
		StringBuilder b = new StringBuilder();
		b.append("<a href='");
		b.append(escapeHtml(Router.get().url_file(command, fileMeta.getFilename()) + "&_progressToken_="
		        + progressToken));
		b.append("'>");
		b.append(escapeHtml(fileMeta.getFilename()));
		b.append("</a>");
		return b.toString();
	}

	private static String escapeHtml(String s) {
		// String.valueOf turns null into "null", so a null argument is escaped instead of
		// throwing.
		String in = String.valueOf(s);
		StringBuilder out = new StringBuilder(in.length());
		// Each special character is replaced by its entity; for example "a<b'" becomes
		// "a&lt;b&#39;". Escaping the single quote matters because link places the href inside
		// single quotes.
		for(int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			switch(c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/* END OF HANDLERS */

	// each command names the template to render
	public static enum Command {
		/**
		 * The upload and builtin commands share the "import" template, while every other command's
		 * template equals its own name.
		 */
		open("open"), copyTo("copyTo"), createNew("createNew"), upload("import"), export("export"), builtin("import"), versions(
		        "versions"), close("close");

		private final String template;

		private Command(String template) {
			this.template = template;
		}

		public String getTemplate() {
			return this.template;
		}
	}
}
