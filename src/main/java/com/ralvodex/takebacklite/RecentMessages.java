/*
 * Lists recently messaged contacts and opens a conversation screen for the one the user taps. Each
 * time the screen resumes, a background task reads rows from DbAdapter, builds two parallel lists
 * of display names and phone numbers, then installs them in the activity's fields on the UI thread
 * and rebinds the list view. The click handler reads those activity fields, so a tap uses whatever
 * lists the latest task installed. The options menu closes the screen or sends a plain-text share
 * message.
 */
package com.ralvodex.takebacklite;

import Util.Globals;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class RecentMessages extends Activity {
    ArrayAdapter<String> adapter;
    ListView listView_recent_message;
    String registered_phone_number;
    ArrayList<String> Contacts = new ArrayList<>();
    ArrayList<String> phone = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_messages);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Recent");
        registered_phone_number = Globals.loadPreferences(this, "registered_number");
        listView_recent_message = (ListView) findViewById(R.id.listView_recent_message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only in onCreate, so returning from a conversation
        // reloads the list. A new task object is created each time because an AsyncTask instance
        // can execute only once.
        new getRecentMessage().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_recent_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // Both home and allContacts just finish this activity, returning to the screen that
            // launched it.
            case android.R.id.home:
                finish();
                break;
            case R.id.allContacts:
                finish();
                break;
            case R.id.share:
                // The share text appends this app's package name, so the store link points to the
                // installed app's own listing.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi\n\nI found the TakeBack App, and I love it! \n\nYou can download it at https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    private class getRecentMessage extends AsyncTask<Void, Void, Void> {
        // Both lists are filled anew on every resume, keeping Contacts and phone index-aligned so
        // a tapped position maps to the same number; the screen takes them in onPostExecute.
        ArrayList<String> Contacts = new ArrayList<>();
        ArrayList<String> phone = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            DbAdapter mDbHelper = new DbAdapter(getBaseContext());
            // Each row holds a possibly null name at index 0 and a number at index 1. For example,
            // a row {null, "5551234"} shows "5551234" and passes that same string as both ToName
            // and ToUser.
            String[][] contacts1 = mDbHelper.RecentMessagedContacts();
            if (contacts1 != null) {
                for (int i = 0; i < contacts1.length; i++) {
                    // Fall back to the phone number when the contact has no name
                    if (contacts1[i][0] != null) {
                        Contacts.add(contacts1[i][0]);
                    } else {
                        Contacts.add(contacts1[i][1]);
                    }
                    phone.add(contacts1[i][1]);
                    System.out.println("contacts1[i][0] " + contacts1[i][0] + " contacts1[i][1] " + contacts1[i][1]);
                }
                return null;
            }
            // This placeholder gets no matching entry in phone, so for an empty result the two
            // lists differ in length.
            Contacts.add("No Recent Messages");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The task's lists replace the activity's fields rather than being merged, so data
            // from an earlier resume does not build up.
            RecentMessages.this.Contacts = Contacts;
            RecentMessages.this.phone = phone;
            adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, RecentMessages.this.Contacts);
            listView_recent_message.setAdapter(adapter);
            listView_recent_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on the placeholder are ignored. Without this check, phone.get(0) would
                    // be called on an empty list.
                    if (!RecentMessages.this.Contacts.get(position).equals("No Recent Messages")) {
                        Intent i = new Intent(RecentMessages.this, Message.class);
                        i.putExtra("ToUser", RecentMessages.this.phone.get(position));
                        i.putExtra("ToName", RecentMessages.this.Contacts.get(position));
                        startActivity(i);
                    }
                }
            });
        }
    }
}
