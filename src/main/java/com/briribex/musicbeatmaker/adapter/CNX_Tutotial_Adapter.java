/*
 * Fills a list of tutorial levels. Each row shows a level label and a lock icon, and tapping an
 * open row starts CNX_TutorialActivity with that level's data, then finishes the current activity.
 * The open limit comes from the "progress" key of the "MyPref" preferences and is read once in the
 * constructor, so locks only change when a new adapter is built. Before a level starts, a tap may
 * show the shared interstitial ad held by CNX_Help when static flags on CNX_Start_Activity allow
 * it; in that case the level is launched from the ad's close callback.
 */
package com.briribex.musicbeatmaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.briribex.musicbeatmaker.CNX_Help;
import com.briribex.musicbeatmaker.CNX_Start_Activity;
import com.briribex.musicbeatmaker.CNX_TutorialActivity;
import com.briribex.musicbeatmaker.R;
import com.briribex.musicbeatmaker.utils.CNX_TutorialDetails;

import java.util.ArrayList;

public class CNX_Tutotial_Adapter extends BaseAdapter {

    /**
     * Static, so it holds the inflater of whichever adapter was built last; getView uses it only
     * to inflate new rows.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;
    ArrayList<CNX_TutorialDetails> data = new ArrayList<>();
    /**
     * Highest row index the player may open. It defaults to 0 when the key is absent, so only the
     * first row is open.
     */
    int progress;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Copied into every launch intent; the path extra is added only when this is false.
     */
    boolean fromAsset;
    String path;

    /**
     * Stores the given list itself, so later changes to it show in the rows.
     */
    public CNX_Tutotial_Adapter(Activity act, ArrayList<CNX_TutorialDetails> list,boolean fromAsset,String path) {
        this.activity = act;
        this.data = list;
        this.fromAsset=fromAsset;
        this.path=path;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        progress = preferences.getInt("progress", 0);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the CNX_TutorialDetails, so code that needs row data must
     * index data directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given and re-binds the label, lock icon and click listener
     * each time, because a recycled row still holds the previous level's state.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.cnx_adapter_tutorial, null);

        LinearLayout mainLayout = vi.findViewById(R.id.MainLayout);
        TextView levelTxt = vi.findViewById(R.id.level_tv);
        ImageView play_imgv = vi.findViewById(R.id.icon_imv);
        ImageView lockImv = vi.findViewById(R.id.lock_imv);
        // Sizes are set again on every bind, recycled rows included, through the CNX_Help helper
        // with fixed values such as 1052 by 310 for the row.
        CNX_Help.setSize(mainLayout, 1052, 310, true);
        CNX_Help.setSize(play_imgv, 152, 153, true);
        CNX_Help.setSize(lockImv, 152, 153, true);
        String level = data.get(position).getLevel();
        Log.e("level", "" + level);
        levelTxt.setText(level);


        // Progress is the highest open position. With progress 2, rows 0 to 2 open and rows from 3
        // on are locked. A recycled row loses the lock of the level it showed before.
        if (position > progress)
            lockImv.setImageResource(R.drawable.lock);
        else
            lockImv.setImageDrawable(null);


        // The listener captures this bind's position, so a recycled row gets a new listener for
        // its new level.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same bound as the lock icon: with progress 2, taps on rows 0 to 2
                // launch a level and a tap on row 3 shows the toast.
                if (position <= progress) {
                    final String buttons = data.get(position).getButton_number();
                    final String sequence = data.get(position).getSound_sequence();
                    final String duration = data.get(position).getDuration();

                    // An ad is tried only when adlods is 0 and listtutorialactivity is true;
                    // otherwise the level starts at once.
                    if (CNX_Start_Activity.adlods == 0 && CNX_Start_Activity.listtutorialactivity) {

                        try {
                            if (CNX_Help.interstitialAd.isLoaded()) {
                                // The launch moves into onAdClosed, so the level starts only after
                                // the ad is dismissed; a new interstitial is requested there for
                                // the next tap.
                                CNX_Help.interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        CNX_Start_Activity.interstitialloaded = false;
                                        CNX_Help.loadInterstitial(activity);
                                        Intent intent = new Intent(activity, CNX_TutorialActivity.class);
                                        intent.putExtra("level", position);
                                        intent.putExtra("buttons", buttons);
                                        intent.putExtra("sequence", sequence);
                                        intent.putExtra("duration", duration);
                                        intent.putExtra("fromAsset",fromAsset);
                                        if(!fromAsset)
                                            intent.putExtra("path",path);
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }
                                });

                                // Marks the ad as showing before show(); onAdClosed sets the flag
                                // back to false.
                                CNX_Start_Activity.interstitialloaded = true;
                                CNX_Help.interstitialAd.show();

                            } else {

                                // No ad is ready, so one is requested for a later tap and the
                                // level starts now.
                                CNX_Help.loadInterstitial(activity);
                                Intent intent = new Intent(activity, CNX_TutorialActivity.class);
                                intent.putExtra("level", position);
                                intent.putExtra("buttons", buttons);
                                intent.putExtra("sequence", sequence);
                                intent.putExtra("duration", duration);
                                intent.putExtra("fromAsset",fromAsset);
                                if(!fromAsset)
                                    intent.putExtra("path",path);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        } catch (NullPointerException e) {
                            // If interstitialAd is null, isLoaded throws and lands here; the level
                            // still starts the same way, so the tap is not lost.
                            CNX_Help.loadInterstitial(activity);
                            Intent intent = new Intent(activity, CNX_TutorialActivity.class);
                            intent.putExtra("level", position);
                            intent.putExtra("buttons", buttons);
                            intent.putExtra("sequence", sequence);
                            intent.putExtra("duration", duration);
                            intent.putExtra("fromAsset",fromAsset);
                            if(!fromAsset)
                                intent.putExtra("path",path);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        // Flags rule out an ad, so the level launches directly with the same
                        // extras as the ad paths.
                        Intent intent = new Intent(activity, CNX_TutorialActivity.class);
                        intent.putExtra("level", position);
                        intent.putExtra("buttons", buttons);
                        intent.putExtra("sequence", sequence);
                        intent.putExtra("duration", duration);
                        intent.putExtra("fromAsset",fromAsset);
                        if(!fromAsset)
                            intent.putExtra("path",path);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else
                    Toast.makeText(activity, "Clear previous level with minimum 50%", Toast.LENGTH_SHORT).show();

            }
        });

        return vi;
    }
}
