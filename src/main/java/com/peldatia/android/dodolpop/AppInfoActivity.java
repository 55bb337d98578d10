/*
 * Shows an app-info menu where the title closes the screen and three items each open
 * SimpleTextActivity with a title string and the full text of a raw resource. onClick picks the
 * title and raw resource from the clicked view's id. It reads the resource through loadTextFromRaw
 * and passes both values as the "KEY_TITLE" and "KEY_CONTENT" extras. onStart and onStop open and
 * close a FlurryLogger session around the time the screen is visible.
 */
package com.peldatia.android.dodolpop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.peldatia.android.dodolpop.logger.FlurryLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class AppInfoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        // The title view works as a back control. All four views share this activity as listener,
        // so onClick tells them apart by id.
        findViewById(R.id.text_title_appinfo).setOnClickListener(this);
        findViewById(R.id.item_licenses).setOnClickListener(this);
        findViewById(R.id.item_terms).setOnClickListener(this);
        findViewById(R.id.item_opensource_licenses).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryLogger.startSession(this);
        FlurryLogger.sendLog("OnStart" + getClass().getSimpleName());

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryLogger.endSession(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.text_title_appinfo) {
            finish();
        }
        else {
            Intent intent = new Intent(this, SimpleTextActivity.class);

            // Both values start empty, so a clicked id not covered by the switch still launches
            // SimpleTextActivity with an empty title and content.
            String title = "";
            String content = "";

            switch(v.getId()) {
                case R.id.item_licenses:
                    title = this.getText(R.string.appinfo_license).toString();
                    content = loadTextFromRaw(R.raw.license);
                    break;
                case R.id.item_terms:
                    title = this.getText(R.string.appinfo_terms_of_servicce).toString();
                    content = loadTextFromRaw(R.raw.terms);
                    break;
                case R.id.item_opensource_licenses:
                    title = this.getText(R.string.appinfo_opensource_license).toString();
                    content = loadTextFromRaw(R.raw.opensource);
                    break;
            }

            intent.putExtra("KEY_TITLE", title);
            intent.putExtra("KEY_CONTENT", content);

            this.startActivity(intent);
        }
    }

    /**
     * Reads the resource as UTF-8, one line at a time, and appends "\n" after each line, so
     * "a\r\nb" comes back as "a\nb\n". On an IOException the trace is printed and whatever was
     * read so far is returned, possibly an empty string.
     */
    private String loadTextFromRaw(int rawId) {
        Resources myResources = getResources();
        InputStream myFile = myResources.openRawResource(rawId);

        StringBuffer strBuffer = new StringBuffer();

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader( myFile , "UTF-8"));

            String line = null;
            while ((line = in.readLine()) != null) {
                strBuffer.append(line + "\n");
            }

            in.close();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }

        return strBuffer.toString();
    }
}
