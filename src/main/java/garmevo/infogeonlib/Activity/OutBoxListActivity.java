/*
 * Shows the queued content_pending rows, oldest first, as one text line each in a simple list. The
 * screen only reads the table and never changes a row.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the rows that still wait to be sent.
 */
public class OutBoxListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_box_list);
        ArrayList<String> items = new ArrayList<>();
        for (HashMap<String, String> row : new InfogeonDatabaseHandler(this).getContentPendingJson()) {
            // Type "3" is labelled as a quiz result and any other type as document time, followed
            // by the entity id; for example type "3" with entity "12" gives "Quiz result 12".
            items.add((row.get("type").equals("3") ? "Quiz result " : "Document time ") + row.get("entity_id"));
        }
        ListView listView = (ListView) findViewById(R.id.outboxList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
