package base;

import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the two profile dialogs: choosing a profile to play and choosing or creating one to
 * edit. Both show as dialogs over the gamepad or the editor.
 */
public abstract class ProfileDialogActivity extends AppCompatActivity {

    /** Share of the screen width that the dialog takes. */
    private static final float DIALOG_WIDTH = 0.8f;

    /** Called last in onCreate: sizes the dialog window once its content is set. */
    protected void sizeDialogWindow() {
        Window window = getWindow();
        int width = (int) (getResources().getDisplayMetrics().widthPixels * DIALOG_WIDTH);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
