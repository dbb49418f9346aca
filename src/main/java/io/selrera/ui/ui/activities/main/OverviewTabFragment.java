/*
 * Shows the overview tab: it sizes the empty-state image and wires the add button to open
 * EditTasksActivity for a new task. A tap optionally plays a sound, then hands the activity launch
 * to RPCThreads, which runs it later and must find the fragment still attached.
 */
package io.selrera.ui.ui.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.selrera.core.java.services.Manager;
import io.selrera.service.services.RPCThreads;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.EditTasksActivity;
import io.selrera.ui.utils.HelpFunctions;
import io.selrera.ui.utils.Settings;

public class OverviewTabFragment extends Fragment {

    public OverviewTabFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.main_tab_virtual_overview, container, false);

        View fab = rootView.findViewById(R.id.activity_main_virtual_add_virtual);
        Pair<Integer, Integer> screen = HelpFunctions.getDisplaySize(getActivity());
        // The empty-state image is as tall as half the display pair's first value and as wide as
        // its parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screen.first / 2);
        rootView.findViewById(R.id.activity_main_no_tasks_image).setLayoutParams(params);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays only when the button notification level is SOUND, and it plays
                // before the launch is queued.
                if (Settings.getNotificationSettings().buttonLevel.equals(
                        Settings.NotificationSettings.NotificationLevel.SOUND)) {
                    HelpFunctions.playSound(R.raw.first_connect, false);
                }
                RPCThreads.getInstance().post(new Runnable() {
                    @Override
                    public void run() {

                        // The posted runnable can run after the fragment has left its activity,
                        // when getActivity returns null; the launch is then dropped.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        Intent intent = new Intent(activity, EditTasksActivity.class);
                        // The extras mark the task as new, with TEAL as its starting color and an
                        // empty name.
                        intent.putExtra("new", true);
                        intent.putExtra("color", Manager.Task.Color.TEAL);
                        intent.putExtra("name", "");
                        // Started from the activity rather than the fragment, so the result for
                        // request code 1 is delivered to the activity's onActivityResult.
                        activity.startActivityForResult(intent, 1);
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
