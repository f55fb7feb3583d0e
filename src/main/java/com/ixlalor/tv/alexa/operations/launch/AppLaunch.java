/*
 * Handles Launcher "LaunchTarget" directives. The payload's string form is loaded into a
 * LaunchTargetModel, then launchTarget picks startApp or startShortCut on the injected interface
 * according to the target's type. A success reply appends ".Response" to the header name and
 * reports a "LaunchTarget" property in the SmartHome.Launcher namespace whose value is the whole
 * target model. A failure reply is named "ErrorResponse" and carries the inherited error type and
 * reason, falling back to UNINSTALLED_APPLICATION and "Unknown application" where these are null.
 */
package com.ixlalor.tv.alexa.operations.launch;

import android.content.Context;

import com.ixlalor.tv.alexa.directive.LaunchTargetInterface;
import com.ixlalor.tv.alexa.model.DirectiveResponseModel;
import com.ixlalor.tv.alexa.model.EventModel;
import com.ixlalor.tv.alexa.model.PayloadModel;
import com.ixlalor.tv.alexa.model.launch.LaunchTargetModel;
import com.ixlalor.tv.alexa.model.payload.CauseModel;
import com.ixlalor.tv.alexa.model.payload.ChangeModel;
import com.ixlalor.tv.alexa.model.payload.PropertyModel;
import com.ixlalor.tv.alexa.operations.AbstractDirective;
import com.ixlalor.tv.alexa.util.Utils;
import com.ixlalor.tv.common.Logger;

import java.util.Arrays;
import java.util.List;

public class AppLaunch<T extends LaunchTargetInterface> extends AbstractDirective<T> {
    private static final String TAG = "AppLaunch";

    public AppLaunch(Context context, T instance) {
        super(context, instance);
    }

    @Override
    public DirectiveResponseModel execute(EventModel model) {
        String directiveName = model.getDirective().getHeader().getName();
        Logger.d(TAG, "directive name " + directiveName);
        Logger.d(TAG, "directive " + model.getDirective().getPayload());
        LaunchTargetModel target = LaunchTargetModel.load(model.getDirective().getPayload().toString());

        boolean isLaunchSucceed = false;
        // A null target or a null directive name skips launching, which leaves isLaunchSucceed
        // false and leads to the error branch.
        if (target != null && directiveName != null) {
            switch (directiveName) {
                case "LaunchTarget":
                    isLaunchSucceed = AppLaunch.this.launchTarget(target);
                    break;
                // Other directive names set no error fields here, so the reply uses whatever the
                // inherited error state holds or the uninstalled-application defaults.
                default:
                    isLaunchSucceed = false;
                    break;
            }
        }

        DirectiveResponseModel response = new DirectiveResponseModel();
        response.setHeader(model.getDirective().getHeader());

        PayloadModel payload = new PayloadModel();
        response.setPayload(payload);
        if (isLaunchSucceed) {
            response.getHeader().setName(model.getDirective().getHeader().getName() + ".Response");

            CauseModel cause = new CauseModel();
            cause.setType("VOICE_INTERACTION");

            PropertyModel property = new PropertyModel();
            property.setName("LaunchTarget");
            property.setNamespace("SmartHome.Launcher");
            // The value is the target model object itself, so the reported change echoes every
            // field that was parsed from the payload.
            property.setValue(target);
            property.setTimeOfSample(Utils.getUTCFormatedTime());

            ChangeModel change = new ChangeModel();
            change.setCause(cause);
            List<PropertyModel> properties = Arrays.asList(property);
            change.setProperties(properties);
            payload.setChange(change);
        } else {
            response.getHeader().setName("ErrorResponse");
            // Only null triggers the fallback; an empty string is sent as it stands, unlike the
            // keypad handler's check.
            if (getErrorType() != null) {
                payload.setErrorType(getErrorType());
            } else {
                payload.setErrorType("UNINSTALLED_APPLICATION");
            }

            if (getErrorReason() != null) {
                payload.setErrorMessage(getErrorReason());
            } else {
                payload.setErrorMessage("Unknown application");
            }
        }

        return response;
    }

    /**
     * Dispatches on the target's type string. A string switch throws on null, so the target's type
     * must be non-null.
     */
    private boolean launchTarget(LaunchTargetModel target) {
        String type = target.getType();
        boolean isLaunchSucceed = false;
        switch (type) {
            case "app":
                // Apps and shortcuts receive the same four fields; how each is started is left to
                // the interface.
                isLaunchSucceed = getDirectiveInterface().startApp(target.getName(),
                        target.getPackage(),
                        target.getClassName(),
                        target.getParams());
                break;
            case "shortcut":
                isLaunchSucceed = getDirectiveInterface().startShortCut(target.getName(),
                        target.getPackage(),
                        target.getClassName(),
                        target.getParams());
                break;
            default:
                isLaunchSucceed = false;
                // A type other than "app" or "shortcut" is answered as INVALID_VALUE instead of
                // the uninstalled-application default.
                setErrorType("INVALID_VALUE");
                setErrorReason("Unknown target type");
                break;
        }
        return isLaunchSucceed;
    }

    @Override
    public String getDirectiveNameSpace() {
        return "SmartHome.Launcher";
    }

    @Override
    public String getReplyName() {
        // The concatenation yields "LauncherResponse".
        return "Launcher" + "Response";
    }
}
