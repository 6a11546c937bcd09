package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.Notification.NotificationService;
import garmevo.infogeonlib.R;

/**
 * The screen after login. Opening it checks for pending reports in the background.
 */
public class HomePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        NotificationService.enqueueWork(this, new Intent(this, NotificationService.class));
    }
}
