package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.R;

/**
 * Shown after the first login of a user without a picture; going on records that the first time
 * is over.
 */
public class ProfilePictureUpdate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture_update);
        findViewById(R.id.continueTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences("infogeon", MODE_PRIVATE).edit().putBoolean("is_first_time", false).commit();
                startActivity(new Intent(ProfilePictureUpdate.this, HomePageActivity.class));
                finish();
            }
        });
    }
}
