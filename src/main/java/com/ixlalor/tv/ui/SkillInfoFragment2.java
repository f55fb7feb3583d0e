/*
 * Shows the fragment_skill_info2 layout. setAlexaInterface reads the supported skill names on the
 * caller's thread and passes them to updateAlexaNotice on the UI thread. Any exception from the
 * fetch, or from a null getActivity(), is caught and its stack trace printed.
 */
package com.ixlalor.tv.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.tv.alexa.IAlexaInterface;
import com.ixlalor.tv.alexa.R;

import java.util.List;

public class SkillInfoFragment2 extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_skill_info2, container, false);
    }

    private void updateAlexaNotice(List<String> skills) {

    }

    public void setAlexaInterface(IAlexaInterface alexaInterface) {
        try {
            // The fetched list is captured by the lambda and delivered on the UI thread, so the
            // fetch itself may run on any thread.
            List<String> skills = alexaInterface.getSupportedSkills();
            getActivity().runOnUiThread(() -> {
                updateAlexaNotice(skills);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
