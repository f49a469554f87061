/*
 * Sends a name and a feedback text through UserFeedback.sendFeedback, and SendResultHandler hides
 * the progress bar and closes the screen on success.
 */
package ge.getgocha.com.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ge.getgocha.com.R;
import ge.getgocha.com.lib.form.MyCustomProgressBar;
import ge.getgocha.com.user.UserFeedback;

/**
 * Sends the user's name and feedback text to the server.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText userName = findViewById(R.id.user_name);
        final EditText feedbackText = findViewById(R.id.feedback_text);
        final MyCustomProgressBar progressBar = new MyCustomProgressBar(this);

        findViewById(R.id.send_button).setOnClickListener(v -> {
            // The text is trimmed before the check and before sending, so input of only spaces
            // counts as empty; the name is sent as typed, untrimmed.
            String text = feedbackText.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(this, R.string.empty_feedback, Toast.LENGTH_LONG).show();
                return;
            }
            // Shown before the request starts; SendResultHandler is what hides it again.
            progressBar.show();
            UserFeedback.sendFeedback(this, userName.getText().toString(), text, new SendResultHandler(this, progressBar));
        });
    }
}
