/*
 * Talks to a model store over HTTP through the GWT request API. Both public methods hand their
 * request to send, which builds the URL and headers and turns the status code into success or
 * failure. Each then wraps the Response in a callback that converts it: JSON into a model for GET,
 * a plain-text number for PUT. Everything is asynchronous, and results reach the caller only
 * through its callback.
 */
package org.zallalix.gwt.store;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.core.serialize.SerializedModel;
import org.zallalix.core.serialize.json.JsonParser;
import org.zallalix.core.serialize.json.JsonSerializer;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.store.ZallalixStore;

/**
 * A {@link ZallalixStore} reached over HTTP from the browser. A model lives at
 * {@code <restApiLocation>/<repository or ->/<model>}: GET answers its JSON (as written by
 * {@link JsonSerializer}) or 404, PUT takes that JSON and answers the stored revision number as
 * text. Actor id and password hash go in the headers X-Actor-Id and X-Password-Hash, if given.
 */
public class GwtZallalixStoreRestClient implements ZallalixStore {

	private static final Logger log = LoggerFactory.getLogger(GwtZallalixStoreRestClient.class);

	private final String restApiLocation;
	private final JsonSerializer serializer;
	private final JsonParser parser;

	public GwtZallalixStoreRestClient(String restApiLocation, JsonSerializer serializer, JsonParser parser) {
		this.restApiLocation = restApiLocation;
		this.serializer = serializer;
		this.parser = parser;
	}

	@Override
	public void getModelSnapshot(final XId actorId, final String passwordHash, XAddress modelAddress,
	        final Callback<XReadableModel> callback) {
		send(RequestBuilder.GET, actorId, passwordHash, modelAddress, null, new Callback<Response>() {

			@Override
			public void onSuccess(Response response) {
				XReadableModel model;
				try {
					// A 404 gets past send only for GET, and here it becomes a null model. Any
					// other answer is parsed as JSON and turned into a model for the given actor
					// and password hash.
					model = response.getStatusCode() == Response.SC_NOT_FOUND ? null : SerializedModel.toModel(
					        actorId, passwordHash, GwtZallalixStoreRestClient.this.parser.parse(response.getText()));
				} catch (RuntimeException e) {
					callback.onFailure(e);
					return;
				}
				// onSuccess sits outside the try, so an exception thrown by the caller's own code
				// is not reported back to it as onFailure.
				callback.onSuccess(model);
			}

			@Override
			public void onFailure(Throwable error) {
				callback.onFailure(error);
			}
		});
	}

	@Override
	public void putModelSnapshot(XId actorId, String passwordHash, XReadableModel model,
	        final Callback<Long> callback) {
		send(RequestBuilder.PUT, actorId, passwordHash, model.getAddress(), this.serializer.serialize(model),
		        new Callback<Response>() {

			        @Override
			        public void onSuccess(Response response) {
				        long revision;
				        try {
					        // Trimming lets an answer such as "42\n" parse as 42. A non-numeric
					        // body becomes a failure instead of an exception escaping the response
					        // handler.
					        revision = Long.parseLong(response.getText().trim());
				        } catch (NumberFormatException e) {
					        callback.onFailure(e);
					        return;
				        }
				        callback.onSuccess(revision);
			        }

			        @Override
			        public void onFailure(Throwable error) {
				        callback.onFailure(error);
			        }
		        });
	}

	/**
	 * Calls back success for 2xx and, on GET, 404; failure for other answers and broken connections.
	 */
	private void send(RequestBuilder.Method method, XId actorId, String passwordHash, XAddress modelAddress,
	        String body, final Callback<Response> callback) {
		// A model without a repository uses "-" as that path segment. For example, location "/api"
		// and model "m" give "/api/-/m".
		final String url = this.restApiLocation + "/"
		        + (modelAddress.getRepository() == null ? "-" : modelAddress.getRepository()) + "/"
		        + modelAddress.getModel();
		// Only GET treats 404 as an answer, so a PUT to a missing model fails.
		final boolean notFoundIsAnswer = method == RequestBuilder.GET;
		RequestBuilder rb = new RequestBuilder(method, url);
		if (actorId != null) {
			rb.setHeader("X-Actor-Id", actorId.toString());
		}
		if (passwordHash != null) {
			rb.setHeader("X-Password-Hash", passwordHash);
		}
		// Only PUT sends a body, so only it declares JSON content.
		if (body != null) {
			rb.setHeader("Content-Type", "application/json; charset=utf-8");
		}
		log.debug(method + " " + url);
		try {
			rb.sendRequest(body, new RequestCallback() {

				@Override
				public void onResponseReceived(Request request, Response response) {
					int status = response.getStatusCode();
					// Integer division picks the status class. For example, 204 gives 2 and
					// succeeds, while 302 gives 3 and fails with the URL, code and status text in
					// the message.
					if (status / 100 != 2 && !(notFoundIsAnswer && status == Response.SC_NOT_FOUND)) {
						callback.onFailure(new IllegalStateException(url + " answered " + status + " "
						        + response.getStatusText()));
						return;
					}
					callback.onSuccess(response);
				}

				@Override
				public void onError(Request request, Throwable exception) {
					callback.onFailure(exception);
				}
			});
		} catch (RequestException e) {
			// Building or sending can fail before any answer arrives; the caller then hears of it
			// through onFailure, within this call.
			callback.onFailure(e);
		}
	}

}
