/*
 * Shows a message dialog with an Ok button and, when asked, a Cancel button. Messages containing
 * "Signing with GOST" are replaced by localized text for key generation or signing. fill() presses
 * Ok on the UI thread by posting PressOkRunnable to the button, which it finds through id 11.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.widget.Button;

import ru.ZalteVio.JCP.tools.JCPLogger;

/**
 * Message dialog class implementation
 */
public final class CSPMessage extends CSPDialog {

    public CSPMessage(String message){
        // Dialog type -1 with no progress; the one-argument form never offers Cancel.
        super(-1,
                message,
                0,
                false);
    }

    public CSPMessage(String message, boolean cancel){
        super(-1,
                message,
                0,
                cancel);
    }

    @Override
    public void fill() {
        // Press OK button
        JCPLogger.trace("fill() DIALOG_MESSAGE : press Ok.");
        Button w = (Button)findViewById(11);
        if(w != null) {
            // Posting runs the press on the thread that owns the button's view hierarchy.
            w.post(new PressOkRunnable(this, w));
        }
    }

    @Override
    protected void onCreate(int maxProgress, boolean cancel) {
        JCPLogger.subTrace("onCreate(), set message: ", userMessage);
        String message = userMessage;
        // For example, a message holding "Generate" and "Signing with GOST" shows
        // GeneratingKey2001, and any other GOST message shows SigningKey2001.
        if(message.contains("Signing with GOST")) {
            if (userMessage.contains("Generate")) {
                message = dialogResource.getString("GeneratingKey2001");
            } else {
                message = dialogResource.getString("SigningKey2001");
            }
        }
        mainLayout.addView(setMessageText(message));

        final Button btnOK = new Button(getContext());
        btnOK.setId(11);
        btnOK.setText(dialogResource.getString("Ok"));
        btnOK.setTextSize(12);
        btnOK.setOnClickListener(new MessageOkClickListener(this));
        buttonLayout.addView(btnOK);
        if (cancel) {
            final Button btnCancel = new Button(getContext());
            btnCancel.setText(dialogResource.getString("Cancel"));
            btnCancel.setTextSize(12);
            btnCancel.setOnClickListener(new MessageCancelClickListener(this));
            buttonLayout.addView(btnCancel);
        }
        mainLayout.addView(buttonLayout);
        // Called during construction, before the dialog's own onCreate, so setView hands the
        // layout to AlertDialog to place in its window.
        setView(mainLayout);
        JCPLogger.subTrace("onCreate() end.");
    }
}
