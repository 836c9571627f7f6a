/*
 * Lets the user pick the app language from a single-choice list and then leaves for MainActivity.
 * onCreate fills the list, pre-checks the stored code, and on a tap saves position + 1 before
 * calling back(). The back key takes the same back() path without saving anything.
 * attachBaseContext runs before onCreate, so this screen itself is drawn in the language in effect
 * when it opened.
 */
package com.dormenix.wifi_camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Customer 5's language screen: the languages MyApp.SwitchLanguage knows, codes 1..11 in order.
 * A choice is kept in the "lock" preferences, which MyApp.onCreate reads, and MainActivity opens
 * again in that language.
 */
public class Activity_9_Language_setup extends Activity {

    private static final String[] LANGUAGES = {"English", "Français", "Español", "Português", "Italiano",
            "Русский", "Polski", "Українська", "Magyar", "Română", "中文"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_9_language_setup);
        ListView list = (ListView) findViewById(R.id.language_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, LANGUAGES));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        MyApp app = MyApp.getInstance();
        // Codes are 1-based and list positions 0-based, so code 3 checks row 2 (Español); a code
        // outside 1..11, such as 0, leaves no row checked.
        if (app.nLanguage >= 1 && app.nLanguage <= LANGUAGES.length) list.setItemChecked(app.nLanguage - 1, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyApp app = MyApp.getInstance();
                // Position 0 (English) becomes code 1 and position 10 (中文) code 11, so the array
                // order must stay in step with the codes.
                app.nLanguage = position + 1;
                // commit() writes synchronously, so the new code is stored before back() starts
                // MainActivity.
                getSharedPreferences("lock", MODE_PRIVATE).edit().putInt("nLanguage", app.nLanguage).commit();
                back();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a press is handled, so a held key does not start
        // MainActivity again and again; returning true stops the default back handling, which
        // would only finish this screen.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void back() {
        MyApp.getInstance().F_PlayBtnVoice();
        Intent intent = new Intent();
        intent.setClass(Activity_9_Language_setup.this, MainActivity.class);
        startActivity(intent);
        finish();
        // This call comes after startActivity and finish so that it sets the animation for this
        // very switch.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApp.getInstance().SwitchLanguage()));
    }
}
