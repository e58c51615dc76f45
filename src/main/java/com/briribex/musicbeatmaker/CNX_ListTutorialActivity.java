/*
 * Builds the tutorial level list from three parallel string arrays and shows it through
 * CNX_Tutotial_Adapter in a full-screen ListView.
 */
package com.briribex.musicbeatmaker;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.adapter.CNX_Tutotial_Adapter;
import com.briribex.musicbeatmaker.utils.CNX_TutorialDetails;
import com.briribex.musicbeatmaker.utils.Helpresize;

import java.util.ArrayList;

/**
 * The tutorial levels, opened from the menu screen. Level n is item n of the arrays
 * tutorial_buttons, tutorial_sequences and tutorial_durations; its sounds are the app's pad bank.
 */
public class CNX_ListTutorialActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnx_activity_list_tutorial);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String[] buttons = getResources().getStringArray(R.array.tutorial_buttons);
        String[] sequences = getResources().getStringArray(R.array.tutorial_sequences);
        String[] durations = getResources().getStringArray(R.array.tutorial_durations);
        ArrayList<CNX_TutorialDetails> levels = new ArrayList<>();
        // The count comes from tutorial_buttons; the other two arrays need at least as many items,
        // or reading past their end throws. Level i is titled with i + 1, so the first row reads
        // level 1.
        for (int i = 0; i < buttons.length; i++)
            levels.add(new CNX_TutorialDetails(getString(R.string.tutorial_level, i + 1), buttons[i], sequences[i], durations[i]));

        // Stores the current screen size before the list is sized.
        Helpresize.getheightandwidth(getApplicationContext());
        ListView list = findViewById(R.id.list);
        // The full reference size, with each side scaled separately, makes the list fill the
        // screen on any aspect ratio.
        Helpresize.setSize(list, 1080, 1920, false);
        list.setAdapter(new CNX_Tutotial_Adapter(this, levels, true, null));
    }
}
