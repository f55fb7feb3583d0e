/*
 * Switches the TV to a requested input source. It resolves a spoken name to a TvInputInfo from
 * TvInputManager and launches the system TV viewer on a passthrough or channel URI. Resolution
 * runs in three stages: an exact case-insensitive match on label, parent id or custom label; then
 * substring matching; then a lookup in a fixed table of aliases such as "tv" and "av". The exact
 * string "USB" bypasses all of this and opens a file-browser activity. ChannelController also
 * creates one of these to select the analogue input when it has no channel data.
 */
package com.ixlalor.tv.directive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.Uri;
import android.os.RemoteException;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.InputControllerInterface;
import com.ixlalor.tv.common.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputController extends InputControllerInterface {

    private final String TAG = InputController.class.getSimpleName();

    /**
     * Keys are lowercase aliases, and getNamedInputInfo lowercases the target before lookup.
     * "atv", "tv" and "channels" all resolve to the same tuner input.
     */
    private static final Map<String, String> NAMED_INPUT = new HashMap<String, String>() {
        {
            put("dtv", "com.mediatek.tvinput/.tuner.TunerInputService/HW0");
            put("atv", "com.mediatek.tvinput/.tuner.TunerInputService/HW1");
            put("tv", "com.mediatek.tvinput/.tuner.TunerInputService/HW1");
            put("channels", "com.mediatek.tvinput/.tuner.TunerInputService/HW1");
            put("av", "com.mediatek.tvinput/.composite.CompositeInputService/HW2");
        }
    };

    /**
     * Tuner inputs are opened through a channel URI with a TunerType query instead of a
     * passthrough URI. selectInputById looks up the resolved id here.
     */
    private static final Map<String, String> RE_MAPPED_URI = new HashMap<String, String>() {
        {
            put("com.mediatek.tvinput/.tuner.TunerInputService/HW0", "content://android.media.tv/channel?TunerType=20000");
            put("com.mediatek.tvinput/.tuner.TunerInputService/HW1", "content://android.media.tv/channel?TunerType=10000");
        }
    };

    public InputController(Context context, Object arg) {
        super(context, arg);
    }

    @Override
    public boolean selectInput(String target) {
        Logger.d(TAG, "selectInput " + target);

        tryWakeUpSystem();

        // Case-sensitive: "usb" goes through the normal matching instead.
        if (target.equals("USB")) {
            return startFileBorwser();
        }

        List<TvInputInfo> inputInfos = getInputList();
        printSourceList(inputInfos);
        TvInputInfo ret = getInputInfo(target, inputInfos);

        // Order matters here. A substring match wins over an alias, so a target "av" picks any
        // input whose label contains "av" before NAMED_INPUT is consulted.
        if (ret == null) {
            ret = fuzzyMatching(target, inputInfos);
        }

        if (ret == null) {
            ret = getNamedInputInfo(target, inputInfos);
        }

        if (ret != null) {
            return selectInput(ret);
        }

        // Returns false only when no stage finds an input. A found input reports true once its
        // intent is started.
        return false;
    }

    private boolean selectInput(TvInputInfo info) {
        Logger.d(TAG, "input " + info.toString());
        Logger.d(TAG, "input id " + info.getId());
        Logger.d(TAG, "input id uri " + Uri.parse(info.getId()));
        Logger.d(TAG, "input parent id " + info.getParentId());
        // A child input is opened through its parent, so the hardware input id is the one checked
        // against RE_MAPPED_URI.
        String parentId = info.getParentId();
        if (parentId == null) {
            parentId = info.getId();
        }

        return selectInputById(parentId);
    }

    private boolean selectInputById(String target) {
        String reMappedId = RE_MAPPED_URI.get(target);
        Logger.d(TAG, "reMappedId " + reMappedId);
        Uri uri;
        if (reMappedId == null || reMappedId.isEmpty()) {
            uri = Uri.parse("content://android.media.tv/passthrough/" + Uri.encode(target));
        } else {
            uri = Uri.parse(reMappedId);
        }
        Logger.d(TAG, "uri " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(intent);
        // Returns true as soon as startActivity returns. Nothing checks that the input actually
        // switched.
        return true;
    }

    /**
     * Launches a file-browser activity by explicit package and class and passes this app's package
     * name as the "from" extra. Returns false when that activity is not installed.
     */
    private boolean startFileBorwser() {
        Intent intent = new Intent();
        intent.setClassName("com.heytap.tv.filebrowser", "com.heytap.tv.filebrowser.ui.activity.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("from", getApplicationContext().getPackageName());
        try {
            getApplicationContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public TvInputInfo getNamedInputInfo(String target, List<TvInputInfo> inputInfos) {
        String id = NAMED_INPUT.get(target.toLowerCase());
        if (id != null && !id.isEmpty()) {
            return getInputInfoById(id, inputInfos);
        } else {
            return null;
        }
    }

    /**
     * Case-insensitive, checked in list order. An input matches when either its own id or its
     * parent id equals the target.
     */
    public TvInputInfo getInputInfoById(String target, List<TvInputInfo> inputInfos) {
        String idString = target.toLowerCase();
        for (TvInputInfo info : inputInfos) {
            String inputId = info.getId();
            String parentId = info.getParentId();
            if (inputId != null && inputId.toLowerCase().equals(idString)) {
                return info;
            }
            if (parentId != null && parentId.toLowerCase().equals(idString)) {
                return info;
            }
        }
        return null;
    }

    public TvInputInfo getInputInfo(String target, List<TvInputInfo> inputInfos) {
        String labelString = target.toLowerCase();
        for (TvInputInfo info : inputInfos) {
            // Within each input, the label is tried before the parent id and the custom label. The
            // first input with any match wins.
            if (String.valueOf(info.loadLabel(getApplicationContext())).toLowerCase().equals(labelString)) {
                return info;
            }
            if (info.getParentId() != null && info.getParentId().toLowerCase().equals(labelString)) {
                return info;
            }
            if (info.loadCustomLabel(getApplicationContext()) != null
                    && String.valueOf(info.loadCustomLabel(getApplicationContext())).toLowerCase().equals(labelString)) {
                return info;
            }
        }
        return null;
    }

    public TvInputInfo fuzzyMatching(String target, List<TvInputInfo> inputInfos) {
        for (TvInputInfo info : inputInfos) {
            if (fuzzyMatching(String.valueOf(info.loadLabel(getApplicationContext())), target)) {
                return info;
            }

            if (fuzzyMatching(info.getParentId(), target)) {
                return info;
            }

            if (fuzzyMatching(info.loadCustomLabel(getApplicationContext()) != null ? String.valueOf(info.loadCustomLabel(getApplicationContext())) : null, target)) {
                return info;
            }

        }

        return null;
    }

    /**
     * Matches when either lowercased string contains the other. Target "hdmi" matches label "HDMI
     * 1", and so does target "switch to hdmi 1". An empty source matches any target, since every
     * string contains "".
     */
    private boolean fuzzyMatching(String source, String target) {
        if (source == null || target == null) {
            return false;
        }
        String tempSource = source.toLowerCase();
        String tempTarget = target.toLowerCase();
        return tempSource.equals(tempTarget) || tempSource.contains(tempTarget) || tempTarget.contains(tempSource);
    }

    public List<TvInputInfo> getInputList() {
        // Queried fresh on each selectInput call, so the list reflects inputs present at that
        // moment.
        TvInputManager tvInputManager = (TvInputManager) getApplicationContext().getSystemService(Context.TV_INPUT_SERVICE);
        return tvInputManager.getTvInputList();
    }

    private void printSourceList(List<TvInputInfo> inputList) {
        for (int x = 0; x < inputList.size(); x++) {
            Logger.d(TAG, "\n");
            Logger.d(TAG, "\t#### label = " + inputList.get(x).loadLabel(getApplicationContext()));
            Logger.d(TAG, "\t#### loadCustomLabel = " + inputList.get(x).loadCustomLabel(getApplicationContext()));
            Logger.d(TAG, "\t#### id = " + inputList.get(x).getId());
            Logger.d(TAG, "\t#### type = " + inputList.get(x).getType());
            Logger.d(TAG, "\t#### parentId = " + inputList.get(x).getParentId());
        }
        Logger.d(TAG, "\n");
    }

    /**
     * Best-effort wake-up before switching: ends dreaming, then wakes the device if it is not
     * interactive. Failures are printed and the switch still proceeds.
     */
    private void tryWakeUpSystem() {
        IPowerController controller = getPowerController();
        if (controller == null) {
            return;
        }

        try {
            if (controller.isDreaming()) {
                controller.stopDreaming();
            }
            if (!controller.isInteractive()) {
                controller.wakeUp();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private IPowerController getPowerController() {
        if (!(mArg instanceof AlexaService)) {
            return null;
        }

        try {
            AlexaService alexaService = (AlexaService) mArg;
            ISmarthomeService service = alexaService.getSmarthomeService();
            if (service != null) {
                return service.getPowerController();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
