package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import freefallapps.locallatestdailynews.irannews.R;

/**
 * Shows the page given in the "url" extra in a WebView, with a progress bar until it loads.
 */
public class DetailFull extends AppCompatActivity {

    WebView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SET THEME
        int theme = ((Main)getApplication()).getChosenTheme();
        // Applied before super.onCreate so the chosen theme affects the action bar and inflated
        // views.
        setTheme(theme);
        // SET THEME
        super.onCreate(savedInstanceState);

        // PREPARE ACTION BAR
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        // PREPARE ACTION BAR

        // SET CONTENT VIEW
        setContentView(R.layout.detail_full_content);
        overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft); // animate

        final ScrollView sv = (ScrollView) findViewById(R.id.sv);
        final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
        sv.setVerticalFadingEdgeEnabled(true); // Fading bottom edge of the tab layout content box (the box with the text) with or without this line of code

        // Declare a bundle to retrieve the information we are passing in
        Bundle b = this.getIntent().getExtras();
        // Callers must pass extras with a "url" string; getExtras() returns null when there are
        // none.
        String link = b.getString("url");

        // Show desc in a webview
        desc = (WebView)findViewById(R.id.desc);
        // With a WebViewClient set, links open inside this WebView. The progress bar is hidden
        // once a page finishes loading.
        desc.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pb.setVisibility(View.GONE);
            }
        });
        WebSettings settings = desc.getSettings();
        settings.setDomStorageEnabled(true);
        // Pages that need scripts and DOM storage render in this view.
        settings.setJavaScriptEnabled(true);

        desc.loadUrl(link);
    }

    // ACTION BAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) { // User has clicked in settings
            Bundle b = new Bundle();
            // Tells Settings which screen opened it.
            b.putString("source", "detailcollection");
            Intent myIntent = new Intent(DetailFull.this, Settings.class);
            myIntent.putExtras(b);
            startActivity(myIntent);
            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft); // animate
            return true;
        }
        if (id == R.id.action_otherapps) { // User has clicked in other apps
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.authorurl)));
            startActivity(intent);
            return true;
        } if (id == R.id.action_rate) { // User has clicked in rate
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.appurl1)));
            startActivity(intent);
            return true;
        }
        if (id == android.R.id.home) {
            // Up simply finishes this activity and returns to whatever screen is below it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // ACTION BAR


}
