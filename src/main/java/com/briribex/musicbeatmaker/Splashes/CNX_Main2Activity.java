/*
 * Serves as a menu screen whose image buttons share one click handler that switches on the view
 * id. Start replaces this screen with the home screen. Settings and tutorial open on top of it.
 * The more and rate buttons open links from CNX_Static_Class only when isOnline reports a network,
 * and show a toast otherwise. Back returns to CNX_MainActivity.
 */
package com.briribex.musicbeatmaker.Splashes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.Activity.CNX_Home_Activity;
import com.briribex.musicbeatmaker.CNX_ListTutorialActivity;
import com.briribex.musicbeatmaker.R;
import com.briribex.musicbeatmaker.SettingActivity;
import com.briribex.musicbeatmaker.Splashes.Constants.CNX_Static_Class;

public class CNX_Main2Activity extends AppCompatActivity implements View.OnClickListener {

    ImageView start_btn,album_btn,more_btn,rate_btn,setting_btn,tutorial_btn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnx_activity_main2);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bindview();
    }

    private void bindview() {
        start_btn = findViewById(R.id.start_btn);
        start_btn.setOnClickListener(this);
        album_btn = findViewById(R.id.album_btn);
        album_btn.setOnClickListener(this);
        more_btn = findViewById(R.id.more_btn);
        more_btn.setOnClickListener(this);
        rate_btn = findViewById(R.id.rate_btn);
        rate_btn.setOnClickListener(this);
        setting_btn = findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(this);
        tutorial_btn = findViewById(R.id.tutorial_btn);
        tutorial_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An id without a case, such as album_btn's, passes through the switch with no effect.
        switch (view.getId()) {
            case R.id.start_btn:
                startActivity(new Intent(CNX_Main2Activity.this, CNX_Home_Activity.class));
                // finish removes this menu, so it is not left beneath the home screen.
                finish();
                break;

            case R.id.more_btn:
                if(isOnline()){
                    // The system picks which app handles ACTION_VIEW for this URI; the online
                    // check covers only whether any network is up.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CNX_Static_Class.acclink)));
                }else {
                    Toast.makeText(CNX_Main2Activity.this,"No Internet Connection..",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rate_btn:
                if(isOnline()){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CNX_Static_Class.applink)));
                }else {
                    Toast.makeText(CNX_Main2Activity.this,"No Internet Connection..",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.setting_btn:
                startActivity(new Intent(CNX_Main2Activity.this, SettingActivity.class));
                // Settings and tutorial open without finish, so back from them returns to this
                // menu.
                break;

            case R.id.tutorial_btn:
                startActivity(new Intent(CNX_Main2Activity.this, CNX_ListTutorialActivity.class));
                break;
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no default network. A connecting state already counts as online, so
        // a link may open before the connection completes.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and CNX_MainActivity is then started in its
        // place.
        super.onBackPressed();
        startActivity(new Intent(CNX_Main2Activity.this, CNX_MainActivity.class));
        finish();
    }

}
