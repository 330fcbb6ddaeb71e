/*
 * Validates the text of one HTML5 text input against ordered string validators and reports changes
 * of the result as ValidationEvent or InvalidationEvent on the app event bus, with the input as
 * source. The constructor hooks the input's value changes, which are acted on only after
 * setValidation(true). Each computation keeps the most critical validator result and fires only
 * when it differs from the last fired one. onLoad adds a text validator built from the required
 * flag and type and runs a first computation, onUnload clears the validators, and reset makes the
 * next computation fire again.
 */
package com.valtevex.common.client.view.forms.validation.impl;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.view.forms.Html5DomUtil;
import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.valtevex.common.client.view.forms.validation.HasInvaliationHandlers;
import com.valtevex.common.client.view.forms.validation.HasValidationHandlers;
import com.valtevex.common.client.view.forms.validation.InvalidationEvent;
import com.valtevex.common.client.view.forms.validation.InvalidationHandler;
import com.valtevex.common.client.view.forms.validation.ValidationEvent;
import com.valtevex.common.client.view.forms.validation.ValidationHandler;
import com.valtevex.common.shared.validation.IStringValidator;
import com.valtevex.common.shared.validation.TextValidator;
import com.valtevex.common.shared.validation.ValidationMessage;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.web.bindery.event.shared.HandlerRegistration;

import java.util.SortedMap;
import java.util.TreeMap;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class CalculateValidationHelper implements HasValidationHandlers,
        HasInvaliationHandlers {

    private static final Logger log = LoggerFactory
            .getLogger(CalculateValidationHelper.class);

    /**
     * Most critical result of the latest computeValidation; null until that first runs, so
     * getValidationMessage returns null before any computation.
     */
    private ValidationMessage currentValidationMessage;

    /**
     * null is the initial value, i.e. neither ErrorWrong nor OK has been
     * computed so far. We need to be able to see the initial invocation.
     */
    private ValidationMessage lastFiredValidationMessage = null;

    private boolean required = false;

    /**
     * When true, required and type stay only in this object and are never written to the DOM
     * element.
     */
    private final boolean simulateValidation;

    private final IHtml5TextInput source;

    /**
     * Never null, because setType maps null to the empty string.
     */
    private String type = "";

    /**
     * If false, the source does not care about validation events.
     */
    private boolean validation = false;

    public void setValidation(boolean active) {
        this.validation = active;
    }

    /**
     * Iterated in ascending key order; putting under an existing key replaces that validator, so
     * repeated onLoad calls swap the order-2 validator instead of stacking a second one.
     */
    private final SortedMap<Integer, IStringValidator> validators = new TreeMap<Integer, IStringValidator>();

    public CalculateValidationHelper(IHtml5TextInput source, boolean simulateValidation) {
        this.source = source;
        this.simulateValidation = simulateValidation;

        // Every value change of the text box reaches onUserTypedTextChanged, which ignores it
        // while validation is off.
        this.source.getTextBoxBase().addValueChangeHandler(new ValueChangeHandler<String>() {

            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                onUserTypedTextChanged(event.getValue());
            }

        });
    }

    public void addValidator(Integer order, IStringValidator validator) {
        this.validators.put(order, validator);
    }

    /**
     * validate and fire events if needed (changed status)
     * 
     * @param userTypedText
     */
    void computeAndFireEvents(String userTypedText) {
        computeValidation();

        /*
         * fire an event only if the status changed
         */

        if (!currentValidationMessage.equals(lastFiredValidationMessage)) {
            log.trace("firing now " + currentValidationMessage);

            fireValidityChangeEvent(currentValidationMessage);
        } else {
            log.trace("fired already " + lastFiredValidationMessage);
        }
    }

    private void fireValidityChangeEvent(ValidationMessage m) {
        // Any level that counts as valid fires a ValidationEvent; every other level fires an
        // InvalidationEvent.
        if (m.level.isValid()) {
            ClientApp.getEventBus().fireEventFromSource(new ValidationEvent(this.source), this.source);
        } else {
            ClientApp.getEventBus().fireEventFromSource(new InvalidationEvent(this.source), this.source);
        }
        // Stored only after firing, so a handler running during the fire still sees the previous
        // message here.
        this.lastFiredValidationMessage = m;

    }

    public String getType() {
        return this.type;
    }

    public ValidationMessage getValidationMessage() {
        return this.currentValidationMessage;
    }

    public boolean isRequired() {
        return this.required;
    }

    /**
     * (Re-)load all validators.
     */
    public void onLoad() {
        // Built from the current required flag and type, so setRequired and setType must be called
        // before onLoad to affect it.
        IStringValidator requiredValidator = new TextValidator(isRequired(), getType(),
                "Global__errorNoEmailAddress__pageMessage",
                "Global__errorInvalidEmail__pageMessage");
        addValidator(2, requiredValidator);

        String userTypedText = this.source.getText();

        // Runs even while validation is off, so each load computes and may fire once.
        computeAndFireEvents(userTypedText);
    }

    private void onUserTypedTextChanged(String userTypedText) {
        if (!this.validation)
            return;

        computeAndFireEvents(userTypedText);
    }

    /**
     * Forget the last fired state (without removing added validators), so the
     * next computation fires again.
     */
    public void reset() {
        this.lastFiredValidationMessage = null;
    }

    public void setRequired(boolean required) {
        this.required = required;
        // In simulate mode the flag is kept only here. In the other mode the browser also receives
        // the required property, or loses it.
        if (!this.simulateValidation)
            // only use the native browser support if we do not simulate it
            Html5DomUtil.setPropertyString(this.source.getTextBoxBase(), "required", required ? "required" : null);
    }

    public void setRequired(String attributeValue) {
        // Only "required" or an empty value turns the flag on; any other value leaves it unchanged
        // rather than clearing it, and a null value throws.
        if (attributeValue.equals("required") || attributeValue.equals("")) {
            setRequired(true);
        }
    }

    public void setType(String type) {
        // The field gets "" for null, but the DOM call below receives the original argument.
        this.type = type != null ? type : "";
        if (!this.simulateValidation)
            // only use the native browser support if we do not simulate it
            Html5DomUtil.setPropertyString(this.source.getTextBoxBase(), "type", type);
    }

    // #################################################################
    // # EVENT HANDLING
    // #################################################################

    @Override
    public HandlerRegistration addInvalidationHandler(InvalidationHandler handler) {
        // Registered against the input rather than this helper, matching the source used when
        // events are fired.
        return ClientApp.getEventBus().addHandlerToSource(InvalidationEvent.TYPE, this.source, handler);
    }

    @Override
    public HandlerRegistration addValidationHandler(ValidationHandler handler) {
        return ClientApp.getEventBus().addHandlerToSource(ValidationEvent.TYPE, this.source, handler);
    }

    public ValidationMessage computeValidation() {
        String userTypedText = this.source.getText();
        // With no validators the loop is skipped and the result is ALL_OK.
        ValidationMessage worst = ValidationMessage.ALL_OK;
        for (IStringValidator v : this.validators.values()) {
            ValidationMessage m = v.computeValidation(userTypedText);
            log.trace("Validator " + v.getClass() + " says: " + m);
            // Only a strictly more critical level replaces the current worst, so on equal levels
            // the message from the lower order key is kept.
            if (m.level.moreCriticalThan(worst.level)) {
                worst = m;
            }
            // ErrorWrong stops the loop, so validators with higher order keys are not run once one
            // reports it.
            if (worst.level == ValidationMessage.Level.ErrorWrong)
                break;
        }
        this.currentValidationMessage = worst;
        log.trace("validating content '" + userTypedText + "' as " + this.currentValidationMessage);
        return this.currentValidationMessage;
    }

    public void onUnload() {
        // Also drops the order-2 text validator; a later onLoad restores only that one, not
        // validators added through addValidator.
        this.validators.clear();
    }

}
