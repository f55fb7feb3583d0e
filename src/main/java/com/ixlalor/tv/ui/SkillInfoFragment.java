/*
 * Shows which voice control features are available, based on the capability names that an
 * IAlexaInterface reports. When the view is created, every hint is hidden. A later call to
 * setAlexaInterface fetches the names on the calling thread and posts updateAlexaNotice to the UI
 * thread. That method reveals the example views for each recognized name and fills in the notice
 * text. Because updateAlexaNotice reads getView(), it relies on the view already existing.
 */
package com.ixlalor.tv.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.tv.alexa.IAlexaInterface;
import com.ixlalor.tv.alexa.R;
import com.ixlalor.tv.common.Logger;

import java.util.Collections;
import java.util.List;

public class SkillInfoFragment extends Fragment {
    public final String TAG = SkillInfoFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView called");
        return inflater.inflate(R.layout.fragment_skill_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starting with an empty list hides all six hint views until real skill names arrive.
        updateAlexaNotice(Collections.emptyList());
    }

    private void updateAlexaNotice(List<String> skills) {
        if (skills.isEmpty()) {
            getView().findViewById(R.id.alexa_notice).setVisibility(View.GONE);
            getView().findViewById(R.id.alexa_change_input).setVisibility(View.GONE);
            getView().findViewById(R.id.alexa_mute).setVisibility(View.GONE);
            getView().findViewById(R.id.alexa_next_channel).setVisibility(View.GONE);
            getView().findViewById(R.id.alexa_setvolume).setVisibility(View.GONE);
            getView().findViewById(R.id.alexa_turnoff).setVisibility(View.GONE);
            return;
        }

        // Each recognized name shows its example views and appends its own notice fragment;
        // unmatched names are ignored, and a repeated name appends its fragment twice. For
        // example, ["Speaker", "InputController"] shows the mute, set-volume and change-input
        // views and builds the volume text followed by the inputs text.
        StringBuffer sb = new StringBuffer();
        for (String skillname: skills) {
            if (skillname.equals("PowerController")) {
                getView().findViewById(R.id.alexa_turnoff).setVisibility(View.VISIBLE);
                sb.append(getString(R.string.alexa_notice_power));
            } else if (skillname.equals("Speaker")) {
                getView().findViewById(R.id.alexa_mute).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.alexa_setvolume).setVisibility(View.VISIBLE);
                sb.append(getString(R.string.alexa_notice_volume));
            } else if (skillname.equals("ChannelController")) {
                getView().findViewById(R.id.alexa_next_channel).setVisibility(View.VISIBLE);
                sb.append(getString(R.string.alexa_notice_channels));
            } else if (skillname.equals("InputController")) {
                getView().findViewById(R.id.alexa_change_input).setVisibility(View.VISIBLE);
                sb.append(getString(R.string.alexa_notice_inputs));
            }
        }

        // The notice is shown whenever the list is non-empty, even if no name matched; in that
        // case an empty string is formatted into it.
        TextView alexa_notice = getView().findViewById(R.id.alexa_notice);
        alexa_notice.setVisibility(View.VISIBLE);
        alexa_notice.setText(String.format(getString(R.string.alexa_notice), sb.toString()));
    }

    public void setAlexaInterface(IAlexaInterface alexaInterface) {
        try {
            // The fetch runs on the calling thread and only the view update is posted to the UI
            // thread. An exception from the fetch, or from a null getActivity(), is caught and
            // printed, and the view stays unchanged.
            List<String> skills = alexaInterface.getSupportedSkills();
            getActivity().runOnUiThread(() -> {
                updateAlexaNotice(skills);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
