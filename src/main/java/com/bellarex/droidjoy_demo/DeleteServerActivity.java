package com.bellarex.droidjoy_demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellarex.droidjoy_demo.enumeration.IntentMsg;

/**
 * Confirmation dialog for deleting one stored server; its name, store id and list index arrive as
 * Intent extras.
 */
public class DeleteServerActivity extends Activity {

    private TextView headingText; // Describes the action of the button. (display information message to the user)
    private Button noButton; // Used to cancel the action (delete server)
    private Button yesButton;  // Used to confirm the action (delete server)

    // Informational data which has been sent from the sender Activity, it contains the name, the id and
    // the list index of the server that is to be deleted.
    private String serverName;
    String serverId;
    int serverListIndex;

    private View.OnClickListener noClickListener = new DeleteNoClickListener(this);
    private View.OnClickListener yesClickListener = new DeleteYesClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_server);
        setFinishOnTouchOutside(false); // prevent the user from dismissing the dialog

        // get references of the buttons and the heading TextView
        headingText = (TextView)findViewById(R.id.textViewHeading);
        noButton = (Button)findViewById(R.id.btnNo);
        yesButton = (Button)findViewById(R.id.btnYes);

        // get transmitted server data and modify the heading description
        Intent intent = getIntent();
        serverName = intent.getStringExtra(IntentMsg.SERVER_NAME.toString());
        // A missing id gives null and a missing index -1; a null id is what ConnectionActivity
        // reports as a failed delete.
        serverId = intent.getStringExtra(IntentMsg.SERVER_ID.toString());
        serverListIndex = intent.getIntExtra(IntentMsg.SERVER_LIST_INDEX.toString(), -1);

        // modify the title with the name of the selected server as a suffix
        Resources resource = getResources();
        // SERVER_NAME is required: without it getStringExtra() returns null and concat() throws a
        // NullPointerException.
        headingText.setText(resource.getString(R.string.deleteServer).concat(serverName));

        // add the listener at the end
        noButton.setOnClickListener(noClickListener);
        yesButton.setOnClickListener(yesClickListener);
    }

    // Closes the dialog and keeps the server.
    static class DeleteNoClickListener implements View.OnClickListener {
        private final DeleteServerActivity activity;

        DeleteNoClickListener(DeleteServerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }

    // Returns the server's id and list index, so the caller deletes it.
    static class DeleteYesClickListener implements View.OnClickListener {
        private final DeleteServerActivity activity;

        DeleteYesClickListener(DeleteServerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Intent data = new Intent();
            data.putExtra(IntentMsg.SERVER_ID.toString(), activity.serverId);
            data.putExtra(IntentMsg.SERVER_LIST_INDEX.toString(), activity.serverListIndex);
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }
    }
}
