/*
 * Carries out channel directives by matching a requested channel against the list from the remote
 * channel controller and launching the system TV viewer on that channel's URI. tuneChannel matches
 * by name, number or network affiliation. skipChannel steps one place through the list from the
 * current channel, wrapping at both ends. Both wake the TV first and, when there is no channel
 * data, fall back to selecting the analogue input through InputController. The last channel tuned
 * is kept in a static field shared by all instances and used when the remote controller cannot
 * report the current one.
 */
package com.ixlalor.tv.directive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.IChannelController;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.ChannelControllerInterface;
import com.ixlalor.tv.alexa.directive.model.ChannelModel;
import com.ixlalor.tv.common.Logger;

import java.util.Collections;
import java.util.List;

public class ChannelController extends ChannelControllerInterface {

    private static final String TAG = "ChannelController";

    /**
     * Set only after a tune through a real channel id. Read by skipChannel when getCurrentChannel
     * returns null.
     */
    private static ChannelModel sCurrentChannel = null;

    public ChannelController(Context context, Object arg) {
        super(context, arg);
    }

    @Override
    public ChannelModel tuneChannel(ChannelModel target) {
        Logger.d(TAG, "tuneChannel " + target);

        tryWakeUpSystem();

        List<ChannelModel> channels = getChannels();
        ChannelModel toChannel = null;
        // The first match in list order wins, so if two channels share a number, the earlier one
        // is tuned.
        for (ChannelModel model : channels) {
            if (isSameChannel(model, target)) {
                toChannel = model;
                break;
            }
        }

        Logger.d(TAG, "toChannel " + toChannel);
        // When channels exist but none matches, nothing is tuned and null is returned.
        if (toChannel != null) {
            tuneChannel(toChannel.getId());
            sCurrentChannel = toChannel;
        } else if (channels.isEmpty()) {
            //There is no channel data, just start ATV
            tuneChannel("");
        }

        return toChannel;
    }

    /**
     * Comparison is case-insensitive after trimming, so " BBC One " matches "bbc one". Fields are
     * tried in the order name, number, network affiliation, and a null on either side skips that
     * field.
     */
    private boolean isSameChannel(ChannelModel model, ChannelModel target) {
        if (model.getName() != null && target.getName() != null
                && model.getName().toLowerCase().trim().equals(target.getName().toLowerCase().trim())) {
            return true;
        }

        if (model.getNumber() != null && target.getNumber() != null
                && model.getNumber().toLowerCase().trim().equals(target.getNumber().toLowerCase().trim())) {
            return true;
        }

        if (model.getNetworkAffiliation() != null && target.getNetworkAffiliation() != null
                && model.getNetworkAffiliation().toLowerCase().trim().equals(target.getNetworkAffiliation().toLowerCase().trim())) {
            return true;
        }
        return false;
    }

    @Override
    public ChannelModel skipChannel(boolean channelUP) {
        Logger.d(TAG, "skipChannel " + (channelUP ? "UP" : "DOWN"));

        tryWakeUpSystem();

        ChannelModel currentChannel = getCurrentChannel();
        if (currentChannel == null) {
            currentChannel = sCurrentChannel;
        }
        List<ChannelModel> channels = getChannels();
        ChannelModel targetChannel = null;

        if (currentChannel != null && !currentChannel.getId().isEmpty()) {
            if (!channels.isEmpty()) {
                // If the current id is not in the list, the index stays 0. DOWN then goes to the
                // second channel and UP wraps to the last.
                int indexOfTheList = 0;
                for (int i = 0; i < channels.size(); i++) {
                    if (currentChannel.getId().equals(channels.get(i).getId())) {
                        indexOfTheList = i;
                        break;
                    }
                }

                // UP moves toward the start of the list and DOWN toward its end.
                if (channelUP) {
                    indexOfTheList--;
                } else {
                    indexOfTheList++;
                }
                // Adding the size keeps the result non-negative. With 5 channels, UP from index 0
                // gives (-1 + 5) % 5 = 4, and DOWN from index 4 gives 5 % 5 = 0.
                indexOfTheList = (indexOfTheList + channels.size()) % channels.size();

                targetChannel = channels.get(indexOfTheList);
            } else {
                //There is no channel data, just start ATV
                tuneChannel("");
            }
        } else if (!channels.isEmpty()) {
            //No known current channel but some channel data, start from the first channel
            targetChannel = channels.get(0);
        }

        if (targetChannel != null) {
            tuneChannel(targetChannel.getId());
            sCurrentChannel = targetChannel;
        }

        return targetChannel;
    }

    /**
     * A null or empty id stands for no channel data, so the analogue input is selected instead of
     * opening a channel URI.
     */
    private void tuneChannel(String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            new InputController(getApplicationContext(), mArg).selectInput("atv");
            return;
        }
        Uri uri = Uri.parse("content://android.media.tv/channel/" + channelId);
        Logger.d(TAG, "uri " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // NEW_TASK is needed because the application context is not an activity. REORDER_TO_FRONT
        // brings an existing viewer forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(intent);
    }

    private ChannelModel getCurrentChannel() {
        if (!(mArg instanceof AlexaService)) {
            return null;
        }

        try {
            AlexaService alexaService = ((AlexaService) mArg);
            ISmarthomeService smarthomeService = alexaService.getSmarthomeService();
            if (smarthomeService != null) {
                IChannelController channelController = smarthomeService.getChannelController();
                if (channelController != null) {
                    ChannelModel channel = channelController.getCurrentChannel();

                    // An empty id is treated as no current channel, so skipChannel falls back to
                    // sCurrentChannel.
                    if (channel.getId().isEmpty()) {
                        return null;
                    }

                    return channel;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns an empty list when mArg is not the AlexaService, when the service or controller is
     * missing, or when the remote call fails. Callers treat that as no channel data and select the
     * analogue input.
     */
    private List<ChannelModel> getChannels() {
        if (!(mArg instanceof AlexaService)) {
            return Collections.emptyList();
        }

        try {
            AlexaService alexaService = ((AlexaService) mArg);
            ISmarthomeService smarthomeService = alexaService.getSmarthomeService();
            if (smarthomeService != null) {
                IChannelController channelController = smarthomeService.getChannelController();
                if (channelController != null) {
                    List<ChannelModel> channels = channelController.getChannelList();

                    for (ChannelModel model : channels) {
                        Logger.d(TAG, "channel " + model);
                    }
                    return channels;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    /**
     * Best-effort wake-up: ends dreaming, then wakes the device if it is not interactive. Failures
     * are printed and the channel command still proceeds.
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
