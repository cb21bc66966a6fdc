/*
 * Shows the titles of the merged feed that Main holds and routes a tap on a title to the item's
 * link. Main decides the route at tap time: the link goes either to a browser view intent or to
 * DetailFull under the "url" extra. The theme is read from Main before the screen is built.
 * onResume watches a flag that Settings raises and rebuilds the screen once so that the new theme
 * applies. The action bar menu opens Settings, tagged with a "source" extra, or opens one of two
 * URLs taken from string resources.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.parser.RSSFeed;

import freefallapps.locallatestdailynews.irannews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the titles of the merged feed; a tap opens the item in DetailFull, or in the browser when
 * Main says so.
 */
public class ListCollection extends AppCompatActivity {

    /**
     * Captured once in onCreate. The click handler indexes this same object by list position,
     * which lines up because the titles were built from it in order. A later setMasterfeed in Main
     * only reaches this screen after it is recreated.
     */
    RSSFeed feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SET THEME
        setTheme(((Main)getApplication()).getChosenTheme());
        // setTheme has to run before super.onCreate and setContentView, or the views are inflated
        // with the manifest theme instead of the chosen one.
        super.onCreate(savedInstanceState);

        // PREPARE ACTION BAR
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.app_name));
        actionBar.show();

        // SET CONTENT VIEW
        setContentView(R.layout.list_collection);

        // With the test feed of three items, the titles become "Title 1", "Title 2" and "Title 3"
        // at positions 0 to 2. An empty feed gives an empty list and no crash.
        feed = ((Main)getApplication()).getMasterfeed();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < feed.getItemCount(); i++) {
            titles.add(feed.getItem(i).getTitle());
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String link = feed.getItem(position).getLink();
                // The flag is read on every tap rather than in onCreate, so a change takes effect
                // without rebuilding the screen.
                if (((Main)getApplication()).getViewInBrowser()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } else {
                    // DetailFull loads the page from the "url" key, so the key name must match on
                    // both sides.
                    Bundle b = new Bundle();
                    b.putString("url", link);
                    Intent myIntent = new Intent(ListCollection.this, DetailFull.class);
                    myIntent.putExtras(b);
                    startActivity(myIntent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The flag is cleared before recreate(), because the new instance runs onResume too and
        // would otherwise recreate itself again in a loop.
        super.onResume();
        // A theme chosen in Settings shows here once the screen is rebuilt.
        if (((Main)getApplication()).getUpdateListCollection()) {
            ((Main)getApplication()).setUpdateListCollection(false);
            recreate();
        }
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
            b.putString("source", "listcollection");
            Intent myIntent = new Intent(ListCollection.this, Settings.class);
            myIntent.putExtras(b);
            startActivity(myIntent);
            // Called right after startActivity so that the slide animations apply to this
            // transition.
            overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft); // animate
            return true;
        }
        if (id == R.id.action_otherapps) { // User has clicked in other apps
            // Both this item and the rate item hand a resource URL to whatever app handles
            // ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.authorurl)));
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_rate) { // User has clicked in rate
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.appurl1)));
            startActivity(intent);
            return true;
        }
        // Any other item, including the up button, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
    // ACTION BAR
}
