/*
 * Shows an information screen in full-screen landscape with the app version, web address and
 * email. Its four buttons open the more-apps page or server page in a browser through
 * arMisc.OpenUri, share a URL as plain text through a chooser, or show a history dialog. The
 * action bar's Up arrow closes the screen.
 */
package com.dravenex.virtualboard;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import com.dravenex.arlib.utils.arMisc;

public class InformationsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window feature has to be requested before setContentView, which Android enforces by
        // throwing.
        super.onCreate(savedInstanceState);

        // Set full screen mode
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The home icon is shown as an Up arrow, and its clicks reach onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        setContentView(R.layout.activity_informations);

        // Lookups come after setContentView; before it, findViewById would find no views.
        ImageButton btn_more_apps = findViewById(R.id.btn_more_apps);

        btn_more_apps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MoreApps();

            }
        });

        ImageButton btn_share_app = findViewById(R.id.btn_share);

        btn_share_app.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ShareApp();

            }
        });

        ImageButton btn_server_page = findViewById(R.id.btn_server);

        btn_server_page.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ServerPage();

            }
        });

        ImageButton btn_history = findViewById(R.id.btn_history);

        btn_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ShowHistory();

            }
        });

        TextView txt_ver = findViewById(R.id.txt_ver);

        // Combines the version label string, the build's version name and its version code in
        // parentheses.
        txt_ver.setText( getString(R.string.version)+" "+BuildConfig.VERSION_NAME+" (build "+BuildConfig.VERSION_CODE+")\n");

        TextView txt_web = findViewById(R.id.txt_web);

        txt_web.setText( MainActivity._MORE_APPS );

        TextView txt_email = findViewById(R.id.txt_email);

        txt_email.setText( MainActivity._EMAIL );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // finish closes this screen and returns to the previous activity, and the item is
            // still passed on to super.
            case android.R.id.home:

                finish();

                break;

        }

        return super.onOptionsItemSelected(item);

    }

    public void MoreApps(){

        // The third argument is the message passed in case no browser can open the address.
        arMisc.OpenUri( this, MainActivity._MORE_APPS, getString(R.string.err_no_browser));

    }

    public void ShareApp(){

        // Sends the share URL as text/plain, letting the user pick a target app from a chooser
        // titled "Share URL".
        ShareCompat.IntentBuilder
                .from(this)
                .setType("text/plain")
                .setChooserTitle("Share URL")
                .setText( MainActivity._SHARE_URL )
                .startChooser();

    }

    public void ServerPage(){

        arMisc.OpenUri( this, MainActivity._SERVER_URL, getString(R.string.err_no_browser));

    }

    public void ShowHistory(){

        // Passes three string resource IDs and the OK label to arMisc.OkDialog.
        arMisc.OkDialog( this, R.string.app_history, R.string.history_txt, R.string.ok );

    }

}
