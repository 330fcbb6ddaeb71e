/*
 * Builds a demo page of the library's widgets and writes every event they fire to the logger and
 * to an on-page log. onModuleLoad wires history, a notes data item, email validation, a hover
 * label and a fruit suggest box to the shared log method, then starts the data load and defers
 * play. play drives the widgets with history calls, set values and synthetic key and mouse events,
 * so the same handlers run as for a real user.
 */
package example.client;

import java.util.Arrays;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.web.bindery.event.shared.EventBus;
import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.data.DataManager;
import com.valtevex.common.client.history.HistoryHandler;
import com.valtevex.common.client.util.SuggestionDisplay;
import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.valtevex.common.client.view.forms.suggestion.impl.SuggestionManager;
import com.valtevex.common.client.view.forms.validation.impl.CalculateValidationHelper;
import com.valtevex.common.client.view.hover.HasHoverHandlers;
import com.valtevex.common.client.view.hover.HoverEvent;
import com.valtevex.common.client.view.hover.HoverHandler;
import com.valtevex.common.client.view.resources.CommonResourceBundle;
import com.valtevex.common.client.view.resources.Css;
import com.valtevex.common.shared.data.DataEvent;
import com.valtevex.common.shared.data.DataEventCondition;
import com.valtevex.common.shared.data.DataItemDefinition;
import com.valtevex.common.shared.data.DataSink;
import com.valtevex.common.shared.util.CommonAppState;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Shows the widgets of the client library and logs every event they send. After loading it plays
 * a short script: history steps, data loading, typing into the suggest box, editing the email
 * field and hovering.
 */
public class ExampleEntryPoint implements EntryPoint {

	private static final Logger log = LoggerFactory.getLogger(ExampleEntryPoint.class);

	private final Css css = CommonResourceBundle.INSTANCE.css();
	/**
	 * Holds one label per logged line; lines logged before it is put on the page are kept and show
	 * once it is added at the end of onModuleLoad.
	 */
	private final FlowPanel logPanel = new FlowPanel();

	/** An email input for the validation helper. */
	private static class EmailInput implements IHtml5TextInput {
		final TextBox box = new TextBox();

		@Override
		public TextBoxBase getTextBoxBase() {
			return this.box;
		}

		@Override
		public String getText() {
			return this.box.getText();
		}
	}

	/** A label that sends hover events. */
	private static class HoverLabel extends Label implements HasHoverHandlers {
		private CommonAppState.Is lastHover;

		HoverLabel(String text) {
			super(text);
		}

		@Override
		public com.google.web.bindery.event.shared.HandlerRegistration addHoverHandler(HoverHandler handler) {
			return HoverEvent.addHandler(this, handler);
		}

		@Override
		public CommonAppState.Is getLastHoverFired() {
			return this.lastHover;
		}

		@Override
		public void setLastHoverFired(CommonAppState.Is hoverState) {
			this.lastHover = hoverState;
		}
	}

	/**
	 * Every handler of the page reports through here, so each line goes both to the logger at info
	 * level and, styled small, to the on-page log.
	 */
	private void log(String line) {
		log.info(line);
		Label l = new Label(line);
		l.addStyleName(this.css.small());
		this.logPanel.add(l);
	}

	/**
	 * Titles each block of the page in bold with a 10px top margin.
	 */
	private static void section(FlowPanel page, String title) {
		Label l = new Label(title);
		l.getElement().getStyle().setProperty("fontWeight", "bold");
		l.getElement().getStyle().setProperty("marginTop", "10px");
		page.add(l);
	}

	@Override
	public void onModuleLoad() {
		this.css.ensureInjected();
		FlowPanel page = new FlowPanel();
		page.addStyleName(this.css.corporateFont());
		RootPanel.get().add(page);

		// history: URL events on popstate
		final HistoryHandler history = new HistoryHandler();
		history.addUrlEventHandler(e -> log("URL event: " + e.getUrl()));

		// data: load the notes model locally, else from the store; wait for it
		EventBus bus = ClientApp.getEventBus();
		final DataItemDefinition notes = new DataItemDefinition(
		        Base.toAddress(Base.toId("repo1"), Base.toId("notes"), null, null), "example.notes.");
		XId actor = Base.toId("alice");
		// The manager shares the bus with its DataSink and with the handler below, and knows notes
		// as its only item definition.
		final DataManager data = new DataManager(actor, Base.toId("repo1"), "hash", bus, Arrays.asList(notes),
		        new DataSink(bus), "store");
		bus.addHandler(notes.getEventType(), e -> log("Data event: " + e.getKind() + " " + e.getData()));
		// Registered before the load starts at the end of onModuleLoad, so a load or fetch success
		// for notes can reach it; the callback logs, stores notes, then defers the sync.
		DataManager.registerWatcher(bus, () -> {
			log("Data watcher: notes model is there");
			data.store(notes);
			// the syncer is made after the event that called us
			Scheduler.get().scheduleDeferred(() -> data.synchronize(notes));
		}, new DataEventCondition(notes, DataEvent.ActionKind.LoadSuccess, DataEvent.ActionKind.FetchSuccess));

		// validation
		section(page, "Email (required)");
		final EmailInput email = new EmailInput();
		page.add(email.box);
		final CalculateValidationHelper validation = new CalculateValidationHelper(email, false);
		validation.setRequired(true);
		validation.setType("email");
		// Clears the invalid style and logs the accepted text; the event's source is the
		// EmailInput.
		validation.addValidationHandler(e -> {
			email.box.removeStyleName(this.css.invalid());
			log("Validation event: '" + e.getSource().getText() + "' is valid");
		});
		// Marks the box invalid and logs the helper's message for the rejected text.
		validation.addInvalidationHandler(e -> {
			email.box.addStyleName(this.css.invalid());
			log("Invalidation event: '" + e.getSource().getText() + "' is " + validation.getValidationMessage());
		});
		// All handlers are added before the helper is started here, so events it fires while
		// starting are logged too.
		validation.onLoad();
		validation.setValidation(true);

		// hover
		section(page, "Hover me");
		final HoverLabel hover = new HoverLabel("Hover area");
		hover.addStyleName(this.css.btn());
		page.add(hover);
		// Needed so the label's mouse events turn into the HoverEvents the handler below listens
		// for.
		HoverEvent.registerHoverEventsOn(hover);
		hover.addHoverHandler(e -> {
			hover.setStyleName(this.css.hovered(), e.isHoverStart());
			log("Hover event: " + (e.isHoverStart() ? "start" : "end"));
		});

		// suggestions
		section(page, "Fruit (suggest box)");
		final TextBox fruit = new TextBox();
		page.add(fruit);
		// room for the list
		fruit.getElement().getStyle().setMarginBottom(90, Unit.PX);
		// The oracle matches word prefixes, so 'ap' finds apple and apricot and 'b' finds banana,
		// blackberry and blueberry.
		MultiWordSuggestOracle oracle = new MultiWordSuggestOracle();
		oracle.addAll(Arrays.asList("apple", "apricot", "banana", "blackberry", "blueberry", "cherry"));
		final SuggestionManager suggestions = new SuggestionManager(oracle, fruit, new SuggestionDisplay());
		// A TextBox fires value changes only on its change event, so each key up fires one with
		// the current text to make the manager suggest while typing.
		fruit.addKeyUpHandler(e -> ValueChangeEvent.fire(fruit, fruit.getText()));
		fruit.addValueChangeHandler(suggestions);
		// Key down (arrows, enter) and blur reach the manager as raw browser events, for moving
		// through, picking and closing the list.
		fruit.addKeyDownHandler(e -> suggestions.onBrowserEvent(Event.as(e.getNativeEvent())));
		fruit.addBlurHandler(e -> suggestions.onBrowserEvent(Event.as(e.getNativeEvent())));
		suggestions.addSelectionHandler(e -> log("Suggestion selected: " + e.getSelectedItem().getReplacementString()));
		suggestions.addShowSuggestionHandler(e -> log("Suggestions shown for '" + fruit.getText() + "'"));
		suggestions.addHideSuggestionHandler(e -> log("Suggestions hidden"));

		section(page, "Event log");
		page.add(this.logPanel);

		data.loadDataTryLocalFirstThenRemote();
		// Deferred so the script runs once onModuleLoad has returned and the whole page is built.
		Scheduler.get().scheduleDeferred(() -> play(history, fruit, email, hover));
	}

	/** The script run after loading, as a user would click and type. */
	private void play(final HistoryHandler history, final TextBox fruit, EmailInput email, HoverLabel hover) {
		history.pushState(null, "", "?step=1");
		history.pushState(null, "", "?step=2");
		history.back();

		// Goes through the same key handlers as typing: 'ap' opens suggestions, down moves the
		// highlight, enter picks.
		type(fruit, "ap");
		key(fruit, KeyCodes.KEY_DOWN);
		key(fruit, KeyCodes.KEY_ENTER);

		// true fires a ValueChangeEvent, as a user edit would; the first value is no email address
		// and the second is one.
		email.box.setValue("not-an-email", true);
		email.box.setValue("someone@example.org", true);

		Document doc = Document.get();
		// Each mouse event is sent twice, so the log shows what repeated overs and outs produce.
		hover.getElement().dispatchEvent(doc.createMouseOverEvent(0, 0, 0, 0, 0, false, false, false, false, 0, null));
		hover.getElement().dispatchEvent(doc.createMouseOverEvent(0, 0, 0, 0, 0, false, false, false, false, 0, null));
		hover.getElement().dispatchEvent(doc.createMouseOutEvent(0, 0, 0, 0, 0, false, false, false, false, 0, null));
		hover.getElement().dispatchEvent(doc.createMouseOutEvent(0, 0, 0, 0, 0, false, false, false, false, 0, null));

		// leave a list open for the screenshot
		new Timer() {
			@Override
			public void run() {
				// Runs 500 ms after the other steps and leaves the suggestions for 'b' shown.
				type(fruit, "b");
			}
		}.schedule(500);
	}

	/**
	 * setText fires no event, so a key up is dispatched to reach the handler that turns it into a
	 * value change.
	 */
	private static void type(TextBox box, String text) {
		box.setText(text);
		box.getElement().dispatchEvent(Document.get().createKeyUpEvent(false, false, false, false, 0));
	}

	private static void key(TextBox box, int keyCode) {
		box.getElement().dispatchEvent(Document.get().createKeyDownEvent(false, false, false, false, keyCode));
	}
}
