// Stand-in for SpotsDialog (loading dialog): a modal android.app.AlertDialog with the platform's
// spinning progress indicator and a message, made by its Builder as the app's loaders are
// (setContext, setMessage, setTheme, setCancelable, build).
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {
    private final TextView messageView;

    private SpotsDialog(Context context, int theme, CharSequence message) {
        // With theme 0, the platform picks the context's alert dialog theme, where the library
        // uses its own spots style.
        super(context, theme);
        Context themed = getContext();
        int padding = Math.round(24 * themed.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(themed);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(themed));

        messageView = new TextView(themed);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setView(layout);
        setMessage(message);
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public static class Builder {
        private Context context;
        private String message;
        private int theme;
        private boolean cancelable = true;

        public Builder() {
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            SpotsDialog dialog = new SpotsDialog(context, theme, message);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
