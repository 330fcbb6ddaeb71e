package org.zallalix.restless;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.utils.HostUtils;

/**
 * A REST dispatcher servlet. At init it calls the static <code>restless(Restless, String prefix)</code>
 * of each app class named in the init parameter {@value #INIT_PARAM_APPS}; the apps register
 * handler methods with {@link #addMethod}.
 * 
 * A request goes to the route whose path template (<code>/item/{id}</code>, trailing slash
 * ignored) and HTTP method match, preferring fewer path variables. The handler's parameters get
 * {@link IRestlessContext}, {@link HttpServletRequest}, {@link HttpServletResponse} and
 * {@link Restless} by type, and its String parameters, in order, the values of the route's
 * {@link RestlessParameter}s: from the path variable of that name, else the request parameter, else
 * the default. A returned String is written as the answer (text/plain unless a content type was
 * set); a returned {@link IMultipartFormDataHandler} receives the multipart body. Answers are UTF-8
 * unless the handler sets another encoding. Admin-only routes are served under
 * {@value #ADMIN_PREFIX} + path, to local requests only.
 */
public class Restless extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(Restless.class);

	/** init parameter: app class names, separated by commas or whitespace */
	public static final String INIT_PARAM_APPS = "apps";

	/** init parameter: the prefix passed to each app's restless method, default "" */
	public static final String INIT_PARAM_PREFIX = "prefix";

	/** boolean conf key: unmatched requests go to the servlet named "default" instead of a 404 */
	public static final String DELEGATE_UNHANDLED = "delegateUnhandledRequestsToDefaultServlet";

	public static final String ADMIN_PREFIX = "/admin";

	public interface IRequestListener {
		void onRequestStarted(IRestlessContext context);

		void onRequestFinished(IRestlessContext context);
	}

	private static final AtomicLong requestCounter = new AtomicLong();

	private final List<Route> routes = new CopyOnWriteArrayList<>();
	private final List<RestlessExceptionHandler> exceptionHandlers = new CopyOnWriteArrayList<>();
	private final List<IRequestListener> requestListeners = new CopyOnWriteArrayList<>();
	private final Map<Class<?>, Object> handlerInstances = new ConcurrentHashMap<>();
	private transient ServletContext servletContextFromInit;

	private static class Route {
		final String template;
		final String[] segments;
		final String httpMethod;
		final Class<?> handlerClass;
		final Method method;
		final boolean adminOnly;
		final RestlessParameter[] params;
		final int vars;

		Route(String template, String httpMethod, Class<?> handlerClass, Method method, boolean adminOnly,
				RestlessParameter[] params) {
			this.template = template;
			this.segments = segments(template);
			this.httpMethod = httpMethod;
			this.handlerClass = handlerClass;
			this.method = method;
			this.adminOnly = adminOnly;
			this.params = params;
			int v = 0;
			for(String s : this.segments)
				if(isVar(s))
					v++;
			this.vars = v;
		}

		/** @return the path variables, or null if the path does not match */
		Map<String, String> match(String[] path) {
			if(path.length != this.segments.length)
				return null;
			Map<String, String> values = new HashMap<>();
			for(int i = 0; i < path.length; i++) {
				if(isVar(this.segments[i]) && !path[i].isEmpty())
					values.put(this.segments[i].substring(1, this.segments[i].length() - 1), path[i]);
				else if(!this.segments[i].equals(path[i]))
					return null;
			}
			return values;
		}

		@Override
		public String toString() {
			return this.httpMethod + " " + this.template + " -> " + this.handlerClass.getSimpleName() + "."
					+ this.method.getName() + Arrays.toString(this.params);
		}
	}

	private static final class Context implements IRestlessContext {
		private final HttpServletRequest req;
		private final HttpServletResponse res;
		private final String id;
		private final Restless restless;

		Context(HttpServletRequest req, HttpServletResponse res, Restless restless) {
			this.req = req;
			this.res = res;
			this.restless = restless;
			this.id = Long.toString(System.currentTimeMillis(), 36) + "-" + requestCounter.incrementAndGet();
		}

		@Override
		public HttpServletRequest getRequest() {
			return this.req;
		}

		@Override
		public HttpServletResponse getResponse() {
			return this.res;
		}

		@Override
		public String getRequestIdentifier() {
			return this.id;
		}

		@Override
		public Restless getRestless() {
			return this.restless;
		}
	}

	private static boolean isVar(String segment) {
		return segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}");
	}

	/** "/a/b/" and "a/b" give [a, b]; "/" gives [] */
	private static String[] segments(String path) {
		int start = path.startsWith("/") ? 1 : 0;
		int end = path.endsWith("/") && path.length() > start ? path.length() - 1 : path.length();
		return start >= end ? new String[0] : path.substring(start, end).split("/", -1);
	}

	@Override
	public void init() throws ServletException {
		this.servletContextFromInit = getServletContext();
		String prefix = getInitParameter(INIT_PARAM_PREFIX) == null ? "" : getInitParameter(INIT_PARAM_PREFIX);
		addMethod("/restless/", "GET", Restless.class, "listRoutes", true);
		ProgressManager.restless(this, prefix);
		String apps = getInitParameter(INIT_PARAM_APPS);
		for(String app : apps == null ? new String[0] : apps.trim().split("[,\\s]+")) {
			if(app.isEmpty())
				continue;
			try {
				Class<?> c = Class.forName(app, true, Restless.class.getClassLoader());
				c.getMethod("restless", Restless.class, String.class).invoke(null, this, prefix);
			} catch(InvocationTargetException e) {
				throw new ServletException("App " + app + " failed to set up", e.getCause());
			} catch(ReflectiveOperationException e) {
				throw new ServletException("App class " + app + " with static restless(Restless, String) not found", e);
			}
		}
		log.info("Restless started with " + this.routes.size() + " routes");
	}

	public void addGet(String pathTemplate, Class<?> handlerClass, String methodName, RestlessParameter... params) {
		addMethod(pathTemplate, "GET", handlerClass, methodName, false, params);
	}

	/**
	 * @param adminOnly if true, the route is served at {@value #ADMIN_PREFIX} + pathTemplate, to local
	 *            requests only
	 * @throws IllegalArgumentException if the class has no public method of that name whose String
	 *             parameters match params in number, or it has parameters of other types
	 */
	public void addMethod(String pathTemplate, String httpMethod, Class<?> handlerClass, String methodName,
			boolean adminOnly, RestlessParameter... params) {
		Method method = null;
		for(Method m : handlerClass.getMethods())
			if(m.getName().equals(methodName))
				method = m;
		if(method == null)
			throw new IllegalArgumentException("No public method " + handlerClass.getName() + "." + methodName);
		int strings = 0;
		for(Class<?> t : method.getParameterTypes()) {
			if(t == String.class)
				strings++;
			else if(t != IRestlessContext.class && t != HttpServletRequest.class && t != HttpServletResponse.class
					&& t != Restless.class)
				throw new IllegalArgumentException("Cannot pass a " + t.getName() + " to " + method);
		}
		if(strings != params.length)
			throw new IllegalArgumentException(method + " takes " + strings + " Strings, but " + params.length
					+ " parameters are declared");
		Route route = new Route(adminOnly ? ADMIN_PREFIX + pathTemplate : pathTemplate, httpMethod.toUpperCase(),
				handlerClass, method, adminOnly, params);
		this.routes.add(route);
		log.debug("Route " + route);
	}

	public void addExceptionHandler(RestlessExceptionHandler handler) {
		this.exceptionHandlers.add(handler);
	}

	public void addRequestListener(IRequestListener listener) {
		this.requestListeners.add(listener);
	}

	/** @return the init parameters of this servlet */
	public Map<String, String> getWebXmlInitParameter() {
		Map<String, String> map = new LinkedHashMap<>();
		for(String name : Collections.list(getInitParameterNames()))
			map.put(name, getInitParameter(name));
		return map;
	}

	/** @return the servlet context seen in {@link #init()} */
	public ServletContext getServletContextFromInit() {
		return this.servletContextFromInit;
	}

	public Object getServletContextAttribute(String name) {
		return getServletContext().getAttribute(name);
	}

	/** forwards to the container's servlet named "default"; 404 if there is none */
	public void delegateToDefaultServlet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		RequestDispatcher rd = getServletContext().getNamedDispatcher("default");
		if(rd == null) {
			res.sendError(404);
			return;
		}
		try {
			rd.forward(req, res);
		} catch(ServletException e) {
			throw new IOException(e);
		}
	}

	/** the handler of the admin route /restless/: the registered routes as text */
	public String listRoutes() {
		StringBuilder b = new StringBuilder();
		for(Route r : this.routes)
			b.append(r).append('\n');
		return b.toString();
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		Context ctx = new Context(req, res, this);
		for(IRequestListener l : this.requestListeners)
			l.onRequestStarted(ctx);
		try {
			dispatch(ctx);
		} finally {
			for(IRequestListener l : this.requestListeners)
				l.onRequestFinished(ctx);
		}
	}

	private void dispatch(Context ctx) throws ServletException, IOException {
		HttpServletRequest req = ctx.getRequest();
		HttpServletResponse res = ctx.getResponse();
		String raw = req.getRequestURI().substring(req.getContextPath().length());
		if(raw.startsWith(req.getServletPath()))
			raw = raw.substring(req.getServletPath().length());
		String[] path = segments(raw);
		for(int i = 0; i < path.length; i++) {
			try {
				path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
			} catch(IllegalArgumentException e) {
				// malformed escape: keep as is
			}
		}
		Route route = null;
		Map<String, String> vars = null;
		boolean pathMatched = false;
		for(Route r : this.routes) {
			Map<String, String> m = r.match(path);
			if(m == null)
				continue;
			pathMatched = true;
			boolean methodMatches = r.httpMethod.equals(req.getMethod())
					|| (r.httpMethod.equals("GET") && req.getMethod().equals("HEAD"));
			if(methodMatches && (route == null || r.vars < route.vars)) {
				route = r;
				vars = m;
			}
		}
		if(route == null) {
			if(pathMatched)
				res.sendError(405);
			else if(Env.get().conf().getBoolean(DELEGATE_UNHANDLED))
				delegateToDefaultServlet(req, res);
			else
				res.sendError(404);
			return;
		}
		if(route.adminOnly && !HostUtils.isLocalRequest(req)) {
			res.sendError(403, "Admin pages answer local requests only");
			return;
		}
		Class<?>[] types = route.method.getParameterTypes();
		Object[] args = new Object[types.length];
		int s = 0;
		for(int i = 0; i < types.length; i++) {
			if(types[i] == String.class) {
				RestlessParameter p = route.params[s++];
				String value = vars.containsKey(p.name) ? vars.get(p.name) : req.getParameter(p.name);
				if(value == null && p.required) {
					res.sendError(400, "Missing parameter '" + p.name + "'");
					return;
				}
				args[i] = value == null ? p.defaultValue : value;
			} else if(types[i] == IRestlessContext.class) {
				args[i] = ctx;
			} else if(types[i] == HttpServletRequest.class) {
				args[i] = req;
			} else if(types[i] == HttpServletResponse.class) {
				args[i] = res;
			} else {
				args[i] = this;
			}
		}
		res.setCharacterEncoding("UTF-8");
		try {
			respond(call(route, args), ctx);
		} catch(Throwable t) {
			handleException(t, ctx);
		}
	}

	private Object call(Route route, Object[] args) throws Throwable {
		Object target = null;
		if(!Modifier.isStatic(route.method.getModifiers()))
			target = route.handlerClass.isInstance(this) ? this
					: this.handlerInstances.computeIfAbsent(route.handlerClass, Restless::newHandler);
		try {
			return route.method.invoke(target, args);
		} catch(InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static Object newHandler(Class<?> c) {
		try {
			return c.getConstructor().newInstance();
		} catch(ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create handler " + c.getName(), e);
		}
	}

	private static void respond(Object result, IRestlessContext ctx) throws IOException, FileUploadException {
		HttpServletResponse res = ctx.getResponse();
		if(result instanceof String) {
			if(res.getContentType() == null) {
				res.setContentType("text/plain");
				res.setCharacterEncoding("utf-8");
			}
			res.getWriter().write((String)result);
			res.getWriter().flush();
		} else if(result instanceof IMultipartFormDataHandler) {
			receiveMultipart((IMultipartFormDataHandler)result, ctx);
		}
	}

	private static void receiveMultipart(IMultipartFormDataHandler handler, IRestlessContext ctx)
			throws IOException, FileUploadException {
		HttpServletRequest req = ctx.getRequest();
		IMultipartFormDataHandler.IProgressReporter progress = ProgressManager
				.createDefaultProgressReporter(req.getParameter(ProgressManager.PARAM_PROGRESS_TOKEN));
		if(ServletFileUpload.isMultipartContent(req)) {
			FileItemIterator it = new ServletFileUpload().getItemIterator(req);
			while(it.hasNext()) {
				FileItemStream item = it.next();
				Map<String, String> headers = new LinkedHashMap<>();
				FileItemHeaders h = item.getHeaders();
				for(Iterator<String> names = h == null ? Collections.<String>emptyIterator() : h.getHeaderNames(); names
						.hasNext();) {
					String name = names.next();
					headers.put(name, h.getHeader(name));
				}
				try(InputStream in = item.openStream()) {
					if(item.isFormField())
						handler.onContentPartString(item.getFieldName(), item.getName(), headers, item.getContentType(),
								Streams.asString(in, "UTF-8"), progress);
					else
						handler.onContentPartStream(item.getFieldName(), item.getName(), headers, item.getContentType(),
								in, progress);
				}
			}
		}
		handler.onEndOfRequest(ctx, progress);
	}

	/**
	 * Offers t to the exception handlers in registration order; rethrows it if none handles it.
	 */
	private void handleException(Throwable t, IRestlessContext ctx) throws IOException, ServletException {
		for(RestlessExceptionHandler h : this.exceptionHandlers)
			if(h.handleException(t, ctx))
				return;
		if(t instanceof IOException)
			throw (IOException)t;
		if(t instanceof RuntimeException)
			throw (RuntimeException)t;
		if(t instanceof Error)
			throw (Error)t;
		throw new ServletException(t);
	}
}
