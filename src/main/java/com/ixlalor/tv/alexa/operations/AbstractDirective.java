package com.ixlalor.tv.alexa.operations;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ixlalor.tv.alexa.directive.DirectiveInterface;
import com.ixlalor.tv.alexa.impl.ToCloud;
import com.ixlalor.tv.alexa.model.DirectiveResponseModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.model.PayloadModel;
import com.ixlalor.tv.alexa.model.payload.CauseModel;
import com.ixlalor.tv.alexa.model.payload.ChangeModel;
import com.ixlalor.tv.alexa.model.payload.PropertyModel;

import java.util.List;
import java.util.UUID;

/**
 * abstract class for all directive
 *
 * @param <T>
 */
abstract public class AbstractDirective<T extends DirectiveInterface> {

    /**
     * content context
     */
    private Context mContext = null;
    /**
     * Holds the error type and reason for this directive; the error setters and getters below all
     * delegate to it, so they throw if it was given as null.
     */
    private T mDirectiveInterface = null;

    /**
     * Constructor
     *
     * @param context
     * @param di      object of DirectiveInterface for update device state
     */
    public AbstractDirective(Context context, T di) {
        mContext = context;
        mDirectiveInterface = di;
    }

    /**
     * get DirectiveInterface object
     *
     * @return
     */
    public T getDirectiveInterface() {
        return mDirectiveInterface;
    }

    /**
     * get Context object
     *
     * @return
     */
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * set error type for the directive
     *
     * @param error
     */
    public void setErrorType(String error) {
        getDirectiveInterface().setErrorType(error);
    }

    /**
     * get Get error type
     *
     * @return
     */
    public String getErrorType() {
        return getDirectiveInterface().getErrorType();
    }

    /**
     * set error reason
     *
     * @param error
     */
    public void setErrorReason(String error) {
        getDirectiveInterface().setErrorReason(error);
    }

    /**
     * get error reason
     *
     * @return
     */
    public String getErrorReason() {
        return getDirectiveInterface().getErrorReason();
    }


    /**
     * abstract method which must be override with actual implement
     *
     * @return the directive namespace
     */
    abstract public String getDirectiveNameSpace();

    /**
     * get the directive reply name
     *
     * @return
     */
    abstract public String getReplyName();

    /**
     * execute the directive with channel response
     *
     * @param model
     * @param context
     * @return
     */
    public boolean execute(EventModel model, ToCloud.TopicContext context) {
        // A null result from the subclass means failure and is replaced by an error response, so a
        // reply is always written.
        DirectiveResponseModel response = execute(model);
        if (response == null) {
            response = generateErrorResponse(model);
        }

        // Every reply gets a fresh random message id, replacing whatever id the header carried.
        response.getHeader().setMessageId(UUID.randomUUID().toString());
        response.setContext(model.getDirective().getContext());

        EventModel event = new EventModel();
        event.setDirectiveResponse(response);

        // Always returns true; nothing is reported back about the write itself.
        context.writeResponse(event, getReplyName());
        return true;
    }

    /**
     * abstract  to execute directive
     *
     * @param model
     * @return
     */
    abstract public DirectiveResponseModel execute(EventModel model);

    /**
     * utility function to generate response message
     *
     * @param model
     * @param causeType
     * @param properties
     * @return response message
     */
    public DirectiveResponseModel generateResponse(EventModel model, String causeType, List<PropertyModel> properties) {
        DirectiveResponseModel response = new DirectiveResponseModel();
        response.setHeader(model.getDirective().getHeader());
        // The reply name is the request name plus ".Response", e.g. "TurnOn" becomes
        // "TurnOn.Response".
        response.getHeader().setName(model.getDirective().getHeader().getName() + ".Response");

        PayloadModel payload = new PayloadModel();
        response.setPayload(payload);

        CauseModel cause = null;
        // A null or empty cause type leaves the cause null, so the change carries only the
        // properties.
        if (causeType != null && !causeType.isEmpty()) {
            cause = new CauseModel();
            cause.setType(causeType);
        }

        ChangeModel change = new ChangeModel();
        change.setCause(cause);
        change.setProperties(properties);

        payload.setChange(change);

        return response;
    }

    /**
     * utility function to generate response message on error
     *
     * @param model
     * @return error response message
     */
    public DirectiveResponseModel generateErrorResponse(EventModel model) {
        DirectiveResponseModel response = new DirectiveResponseModel();
        response.setHeader(model.getDirective().getHeader());
        // The header's other fields are kept; only the name becomes "ErrorResponse".
        response.getHeader().setName("ErrorResponse");

        PayloadModel payload = new PayloadModel();
        String errorType = getDirectiveInterface().getErrorType();
        // Falls back to INTERNAL_ERROR and a generic message when the directive interface recorded
        // no type or reason, whether null or empty.
        if (errorType != null && !errorType.isEmpty()) {
            payload.setErrorType(getDirectiveInterface().getErrorType());
        } else {
            payload.setErrorType("INTERNAL_ERROR");
        }

        String errorReason = getDirectiveInterface().getErrorReason();
        if (errorReason != null && !errorReason.isEmpty()) {
            payload.setErrorMessage(getDirectiveInterface().getErrorReason());
        } else {
            payload.setErrorMessage("Unknow error");
        }

        response.setPayload(payload);

        return response;
    }

    /**
     * make a msg box to display on screen
     *
     * @param message
     */
    protected void makeToast(final String message) {
        // A toast has to be shown on the main thread, and directives run on worker threads, so the
        // call is posted to the main looper.
        new Handler(mContext.getMainLooper()).post(() -> Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show());
    }
}
