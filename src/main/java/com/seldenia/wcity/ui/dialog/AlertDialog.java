/*
 * A themed dialog with an icon, title, message and one confirm button, shown as soon as it is
 * built so the chained setters find the inflated views.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.worktable.R;

public class AlertDialog extends Dialog {

    private Context mContext;

    /**
     * show() runs onCreate, which inflates dialog_alert, before any setter can be called.
     */
    public AlertDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
        mContext = context;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
    }
    
    public AlertDialog setIcon(int aIconRes) {
        ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
        icon.setImageResource(aIconRes);
        return this;
    }
    
    public AlertDialog setTitle(String aTitle) {
        TextView title = (TextView) findViewById(R.id.alert_dialog_title);
        title.setText(aTitle);
        return this;
    }
    
    public AlertDialog setMessage(String aMessage) {
        // Wraps a single string so both overloads share the same clearing and appending.
        return setMessage(new CharSequence[] { aMessage });
    }
    
    /**
     * A null array leaves the message unchanged; otherwise the text is cleared and the pieces are
     * appended with no separator, so {"a","b"} shows "ab".
     */
    public AlertDialog setMessage(CharSequence[] aMessages) {
        if (aMessages != null) {
            TextView message = (TextView) findViewById(R.id.alert_dialog_message);
            message.setText("");
            for (CharSequence c : aMessages) {
                message.append(c);
            }
        }
        return this;
    }
    
    public AlertDialog setConfirmButton(String aText, View.OnClickListener aOnClicklistener) {
        Button confirm = (Button) findViewById(R.id.alert_dialog_btn_confirm);
        // Null or empty text hides the button and leaves any listener unattached.
        if(aText == null || "".equals(aText)){
            confirm.setVisibility(View.GONE);
        }else{
            confirm.setText(aText);
            confirm.setOnClickListener(aOnClicklistener);
        }
        return this;
    }
    
}
