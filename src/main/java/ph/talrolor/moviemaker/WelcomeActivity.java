/*
 * Shows the welcome layout and, when its start button is tapped, opens the home screen and
 * finishes itself.
 */
package ph.talrolor.moviemaker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen; its button opens the home screen.
 */
public class WelcomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btnStart).setOnClickListener(v -> {
            startActivity(new Intent(WelcomeActivity.this, HomeScreen.class));
            // Finishing removes this screen from the back stack, so Back from the home screen does
            // not return here.
            finish();
        });
    }
}
