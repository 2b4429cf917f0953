package unnamed;

import com.facebook.react.ReactActivity;

/**
 * The app's activity base over the host's ReactActivity, which starts the app and handles back
 * presses; MainActivity overrides both.
 */
public class BaseReactActivity extends ReactActivity {
}
