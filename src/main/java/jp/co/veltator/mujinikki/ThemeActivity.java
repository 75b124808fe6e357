/*
 * Shows the themes known to ThemeManager in a list, saves the one tapped and returns to
 * MainActivity. Rows are built from three lists (ids, bitmaps, names) read at the same index.
 * Tapping a row, the Up arrow and the back key all end in backToMainActivity, which starts
 * MainActivity with a slide animation and finishes this screen.
 */
package jp.co.veltator.mujinikki;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.co.veltator.mujinikki.manager.ThemeManager;
import jp.co.veltator.mujinikki.themes.ThemeItemDTO;
import jp.co.veltator.mujinikki.themes.ThemeListAdapter;
import jp.co.veltator.mujinikki.valuables.Keys;
import jp.co.veltator.util.anim.IntentAnim;

public class ThemeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() can return null, so styling and the Up arrow are applied only when
        // an action bar exists.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(this, R.color.app_white))
            );
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ListView themeListView = findViewById(R.id.theme_list_view);
        ThemeManager themeManager = new ThemeManager(this);

        ArrayList<ThemeItemDTO> listItems = new ArrayList<>();
        // The loop length comes from getThemeIds(), and the bitmap and name lists are read at the
        // same index, so all three must be at least as long.
        for (int i = 0; i < themeManager.getThemeIds().size(); i++) {
            listItems.add(createThemeItems(themeManager.getThemeIds().get(i), themeManager.getThemeImgBmps().get(i), themeManager.getThemeNames().get(i)));
        }
        ThemeListAdapter adapter = new ThemeListAdapter(this, R.layout.theme_list_item, listItems);
        themeListView.setAdapter(adapter);
        themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved id comes from the clicked row view's id, not from the list position.
                int themeId = view.getId();
                themeManager.saveTheme(themeId);
                backToMainActivity();
            }
        });
    }

    private ThemeItemDTO createThemeItems(final int themeId, final Bitmap themeImgBmp, final String themeName) {
        ThemeItemDTO themeItem = new ThemeItemDTO();
        themeItem.setThemeId(themeId);
        themeItem.setThemeImgBmp(themeImgBmp);
        themeItem.setThemeName(themeName);
        return themeItem;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow leaves the screen like back, but the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            backToMainActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed after returning to the main screen; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMainActivity();
            return true;
        }
        return false;
    }

    /**
     * LOGIN_IS_SUCCEEDED is set to true, and unlike PasscodeActivity no CLEAR_TOP flag is added.
     */
    private void backToMainActivity() {
        IntentAnim animation = new IntentAnim(ThemeActivity.this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Keys.LOGIN_IS_SUCCEEDED,true);
        animation.startActivity(intent,IntentAnim.ANIMATION_SLIDE_OUT_LEFT,-1);
        finish();
    }
}
