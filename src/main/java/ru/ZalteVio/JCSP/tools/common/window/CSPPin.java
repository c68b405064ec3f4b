/*
 * Builds a PIN entry dialog on top of CSPDialog and records what was typed. onCreate turns the
 * user message into display text, lays out a message area, masked input fields and OK/Cancel
 * buttons, and wires listeners for type 301 (one PIN field) or type 2109 (PIN plus confirmation).
 * Those listeners call confirmAction, which stores the text of view 13 in pinCode and ends with
 * result 0, or cancelAction, which clears pinCode and ends with result 1. getPinCode reads the
 * outcome afterwards. fill enters a PIN without typing: it takes the alias from the shown message,
 * looks up its password in CONTAINERS, and posts tasks that type it and click OK. View ids 12 to
 * 15 tie these methods together.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.IllegalFormatException;

import ru.ZalteVio.JCP.tools.JCPLogger;

public final class CSPPin 
    extends CSPDialog 
        implements ICSPPinSimulationData {

    /**
     * Outcome of the dialog: null until confirmAction runs, and null again after cancelAction.
     */
    private String   pinCode = null;
    
    public CSPPin( int parentWindowHandler, 
            int    dialogType, 
            String userMessage) {
        
        super(  parentWindowHandler, 
                userMessage, 
                dialogType, 
                true);
    }
    
    public CSPPin( int parentWindowHandler, 
            int    dialogType, 
            byte[] userMessageBuffer) {
        
        super(  parentWindowHandler, 
                userMessageBuffer, 
                dialogType, 
                true);
    }
    
    /**
     * Reached from both cancel listeners and from the back key in PinKeyListener. Clearing pinCode
     * before ending makes result 1 pair with a null getPinCode, even after an earlier confirm.
     */
    final void cancelAction() {
        
        pinCode = null;    

        endDialog(1);
    }
    
    /**
     * Decides whether the PIN and its confirmation match. Two nulls match and a single null does
     * not; otherwise String.equals compares exactly, so "12" and "12 " differ. PinPasswordWatcher
     * passes the result to the OK button's enabled state.
     */
    final boolean checkPasswords(
            String pId, 
            String pConfirm) {
        
        if (pId == null && pConfirm == null) {
            return true;
        }
        
        if (pId == null || pConfirm == null) {
            return false;
        }
        
        return pId.equals(pConfirm);
    }
    
    /**
     * Used by both confirm listeners and the Enter key. Only view 13, the first PIN field in
     * either layout, is read; the confirmation field 14 is not consulted here.
     */
    final void confirmAction() {
        
        final EditText pinEdit = (EditText)(mainLayout.findViewById(13));

        pinCode = String.valueOf(pinEdit.getText());
        
        endDialog(0);
    }
    
    /**
     * Builds a single-line input at 12sp, limited to 100 characters by a LengthFilter, with
     * overflow ellipsized at the end. A positive width fixes the pixel width, 0 makes it fill the
     * parent's width, and a negative value sets neither. password masks the shown characters.
     */
    private EditText createEditText(
            int 
                pintFieldWidth, 
            boolean 
                password) {
        
        JCPLogger.subTrace("Create edit text.");
        
        // ImeHidingEditText handles the back key itself to hide the keyboard, so a back press
        // while the field has focus is consumed there instead of reaching PinKeyListener.
        final EditText pinEdit = new ImeHidingEditText(this.getContext());
        
        final InputFilter[] filterArray = new InputFilter[] 
                {
                 new InputFilter.LengthFilter(100)
                };
        
        pinEdit.setFilters(filterArray);
        
        if (pintFieldWidth > 0) {
            
            pinEdit.setWidth(pintFieldWidth);
        }
        
        if (pintFieldWidth == 0) {
        
            ViewGroup.LayoutParams lParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            
            pinEdit.setLayoutParams(lParams);
        }
        
        pinEdit.setTextSize(12);
        pinEdit.setEllipsize(TextUtils.TruncateAt.END);
        pinEdit.setSingleLine();
        
        if (password) {
            
            pinEdit.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
        }
        
        return pinEdit;
    }
    
    /**
     * Builds a 12sp label aligned left and vertically centred. A positive width or height is set
     * in pixels. Only when both are exactly 0 does it apply LinearLayout params: it fills the
     * parent with weight pWeight if that is positive, else takes full width and wrapped height.
     * onCreate's message lines pass MATCH_PARENT (-1) and WRAP_CONTENT (-2), which are neither
     * positive nor 0, so those lines get no size or params from here. The type 2109 labels pass 0,
     * 0 and 0.5.
     */
    private TextView createTextView(String pText, int pWidth, int pHeight, float pWeight) {

        JCPLogger.subTrace("Create text view.");

        final TextView message = new TextView(this.getContext());

        message.setText(pText);

        message.setTextSize(12);

        if (pWidth > 0) {

            message.setWidth(pWidth);
        }

        if (pHeight > 0) {

            message.setHeight(pHeight);
        }

        if (pWidth == 0 && pHeight == 0) {

            ViewGroup.LayoutParams layoutParams;

            if (pWeight > 0.0f) {

                layoutParams =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                pWeight);

            } else {

                layoutParams =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            message.setLayoutParams(layoutParams);
        }

        message.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        return message;
    }

    /**
     * Reads the message view (id 12) built in onCreate and returns the trimmed text after its
     * first colon. It returns null when the view or a colon is missing.
     */
    private String recoverAliasFromMessage() {

        final TextView message = (TextView)(findViewById(12));
        final String textMessage;
        String alias = null;

        if (message != null) {

            textMessage = String.valueOf(message.getText());

        } else {

            textMessage = null;
        }

        if (textMessage != null) {

            JCPLogger.trace("fill() pin : message is:", textMessage);

            // The alias follows the first colon of the message.
            final int colonIndex = textMessage.indexOf(':');

            if (colonIndex > -1) {

                // Example: a message ending in "container: box1 " yields "box1"; any later colon
                // stays inside the alias.
                alias = textMessage.substring(colonIndex + 1).trim();
            }
        }

        return alias;
    }

    /**
     * Enters the stored password without user input. A missing alias only logs an error and leaves
     * the dialog untouched.
     */
    @Override
    public void fill() {

        final String alias = recoverAliasFromMessage();

        JCPLogger.trace("fill() pin : enter pin for", alias);

        if (alias == null) {

            JCPLogger.error("fill() pin : alias is null.");

        } else {

            // An alias absent from CONTAINERS gives null here, and that null is still handed to
            // the text setters.
            final String password =
                    (String) CONTAINERS.get(alias);

            JCPLogger.trace("fill() pin : password is:", password);

            final EditText passwordEditText =
                    (EditText) findViewById(13);

            if (passwordEditText != null) {

                // Text changes and the click are posted to the views rather than made directly, so
                // they run on the UI thread through each view's queue. The click is posted last.
                passwordEditText.post(
                        new PinFirstTextSetter(
                                this,
                                passwordEditText,
                                password));
            }

            // Only type 2109 created the confirmation field 14, so only then is it filled.
            if (dialogType == 2109) {

                JCPLogger.trace("fill() pin : confirm password.");

                final EditText confirmedPassword =
                        (EditText) findViewById(14);

                if (confirmedPassword != null) {

                    confirmedPassword.post(
                            new PinConfirmTextSetter(
                                    this,
                                    confirmedPassword,
                                    password));
                }
            }

            // Clicking OK goes through the listener wired in onCreate, which calls confirmAction
            // for both dialog types.
            final Button ok = (Button) findViewById(15);

            if (ok != null) {

                ok.post(new PinButtonClicker(this, ok));
            }
        }
    }

    /**
     * Null unless confirmAction ran after the last cancelAction.
     */
    public String getPinCode() {

        return pinCode;
    }

    /**
     * Builds the full view tree and sets it as the dialog's view. pApproximatePasswordCount is
     * shown, as an attempts-left line, only for type 301 with a positive count.
     */
    @Override
    protected void onCreate(int
        pApproximatePasswordCount, boolean p) {
        
        JCPLogger.subTraceFormat("onCreate(), set pin message: {0} (type: {1}, tries: {2})", userMessage, dialogType, pApproximatePasswordCount);

        final String message;

        // Known English phrases are swapped for localized strings from dialogResource, and other
        // messages pass unchanged. In the second branch "Container" is replaced first; the longer
        // phrase, with its lowercase "container", is left intact for the next replace.
        if (userMessage.contains("Authentication in container")) {

            message =
                    userMessage.
                            replace(
                                    "Authentication in container",
                                    dialogResource.
                                            getString("Authentication")).
                            replace(
                                    "requests password",
                                    dialogResource.
                                            getString("RequestPassword")).
                            replace(
                                    "Container",
                                    dialogResource.
                                            getString("Container")
                            );

        } else if (userMessage.contains("requests new authentication")) {

            message =
                    userMessage.
                            replace(
                                    "Container",
                                    dialogResource.
                                            getString("Container")).
                            replace(
                                    "requests new authentication" +
                                            " properties for " +
                                            "container",
                                    dialogResource.
                                            getString("RequestProperties"));
        } else {

            message = userMessage;
        }

        // dialogLayout stacks the message lines, and passwordLayout sets a column of labels beside
        // a column of input fields. mainLayout receives both, then buttonLayout.
        final LinearLayout dialogLayout = new LinearLayout(this.getContext());

        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout passwordLayout = new LinearLayout(this.getContext());

        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);

        ViewGroup.LayoutParams layoutParams =
            new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        
        passwordLayout.setLayoutParams(layoutParams);
        
        passwordLayout.setPadding(5, 0, 5, 0);
        
        final LinearLayout descriptions = new LinearLayout(this.getContext());

        descriptions.setOrientation(LinearLayout.VERTICAL);

        layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.MATCH_PARENT);
        
        descriptions.setLayoutParams(layoutParams);
        
        final LinearLayout edits = new LinearLayout(this.getContext());

        edits.setOrientation(LinearLayout.VERTICAL);

        layoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        
        edits.setLayoutParams(layoutParams);
        
        // The first %s in the message, if there is one, becomes "password". A message that is
        // not a valid format string is shown as it is.
        String formatted;
        
        try {
            
            formatted = String.format(message, "password");
            
        } catch (IllegalFormatException e) {
            
            formatted = message;
        }
        
        final String text = formatted;
        
        final String textApp;
        
        // Example: type 301 with a count of 3 adds a line built by formatting the AttemptLeft
        // resource with 3. A count of 0, or type 2109, adds no line.
        if (dialogType == 301 && 
                pApproximatePasswordCount > 0) {
        
            textApp =
                String.format(
                        dialogResource.getString("AttemptLeft"), 
                            pApproximatePasswordCount);
        
        } else {
            
            textApp = null;
        }
        
        final TextView message_normal = createTextView(
                text, 
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                0.0f);
        
        // recoverAliasFromMessage finds the message through this id; ids 13, 14 and 15 below are
        // likewise looked up by confirmAction and fill.
        message_normal.setId(12);
        
        dialogLayout.addView(message_normal);
        
        if (textApp != null) {

            final TextView textAppView =
                createTextView(
                        textApp, 
                            ViewGroup.LayoutParams.MATCH_PARENT, 
                            ViewGroup.LayoutParams.WRAP_CONTENT, 
                            0.0f);

            dialogLayout.addView(textAppView);
        }
        
        final Button buttonOk = new Button(this.getContext());
        
        buttonOk.setId(15);
        
        buttonOk.setText(dialogResource.getString("Ok"));
        
        buttonOk.setTextSize(12);
        
        final Button buttonCancel = new Button(this.getContext());
        
        buttonCancel.setText(dialogResource.getString("Cancel"));
        
        buttonCancel.setTextSize(12);
        
        // Any other dialog type gets no input field and no click listeners on OK or Cancel.
        switch (dialogType) {
            case 301: {
                
                JCPLogger.subTrace("Select DIALOG_PIN_WND_IDD_PASSWORD.");
                
                 final EditText pinEdit = createEditText(0, true);
                 
                 pinEdit.setId(13);
                 
                 edits.addView(pinEdit);
                 
                 passwordLayout.addView(edits);
                 
                 buttonOk.setOnClickListener(
                         new PinSingleConfirmListener(this));
                 
                 buttonCancel.setOnClickListener(
                         new PinSingleCancelListener(this));
                 
                 break;
            }
            
            case 2109: {
                
                JCPLogger.subTrace("Select DIALOG_PIN_WND_IDD_PASSWORD_CHOICE_NK2.");
                
                final EditText pinFirstEdit = createEditText(0, true);
                
                pinFirstEdit.setId(13);
                
                // Both labels pass 0 sizes and weight 0.5, so they share the label column's height
                // equally.
                descriptions.addView(
                    createTextView(dialogResource.getString("PinCode"), 0, 0, 0.5f));
                
                edits.addView(pinFirstEdit);
                
                final EditText pinConfirmEdit = createEditText(0, true);
                
                pinConfirmEdit.setId(14);
                
                descriptions.addView(
                    createTextView(dialogResource.getString("Confirm"), 0, 0, 0.5f));
                
                edits.addView(pinConfirmEdit);
                
                passwordLayout.addView(descriptions);
                passwordLayout.addView(edits);
                
                // One watcher is attached to both fields, so editing either one re-runs
                // checkPasswords on the pair and enables or disables OK.
                final TextWatcher br = 
                    new PinPasswordWatcher(
                        this, 
                        buttonOk, 
                        pinFirstEdit, 
                        pinConfirmEdit);
                
                pinFirstEdit.addTextChangedListener(br);
                pinConfirmEdit.addTextChangedListener(br);
                
                buttonOk.setOnClickListener(
                        new PinDoubleConfirmListener(this));
                 
                buttonCancel.setOnClickListener(
                        new PinDoubleCancelListener(this));
                
                break;
            }
            
            default:
                
                break;
        }
        
        mainLayout.addView(dialogLayout);
        
        mainLayout.addView(passwordLayout);
        
        buttonLayout.addView(buttonOk);
        
        buttonLayout.addView(buttonCancel);
        
        mainLayout.addView(buttonLayout);
        
        // Back cancels and Enter confirms through PinKeyListener, whichever layout was built.
        this.setOnKeyListener(new PinKeyListener(this));
        this.setView(mainLayout);

        JCPLogger.subTrace("onCreate() end.");
    }
}
