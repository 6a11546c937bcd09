/*
 * Turns the qAnswers map from the Intent into "question id: answer" lines and shows them in a
 * simple list; for example, the entry 14 -> B becomes "14: B".
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the answers handed in as qAnswers (question id -> answer).
 */
public class QuizSummaryListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_summary_list);
        // The extra must be present and must be a HashMap<String, String> for the loop below to
        // run.
        HashMap<String, String> questionAnswers = (HashMap<String, String>) getIntent().getSerializableExtra("qAnswers");
        ArrayList<String> items = new ArrayList<>();
        // HashMap order is not defined, so the lines need not follow question order.
        for (Map.Entry<String, String> entry : questionAnswers.entrySet()) {
            items.add(entry.getKey() + ": " + entry.getValue());
        }
        ListView listView = (ListView) findViewById(R.id.summaryList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
