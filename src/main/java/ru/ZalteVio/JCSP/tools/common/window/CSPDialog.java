/*
 * Base for modal dialogs built on the current Activity context from CSPConfig. The init step reads
 * the simulator flag from a resource bundle and builds a vertical main layout headed by a title.
 * It prepares an empty horizontal button row, starts the Simulator when enabled, stores the
 * message and then calls the subclass hook onCreate(int, boolean). showDialog creates the handler,
 * shows the dialog and blocks in Looper.loop until the loop exits, then returns the stored result.
 * endDialog, called by subclasses or listeners, stops the simulator, dismisses the dialog, records
 * the result and posts a message to that handler.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Locale;
import java.util.ResourceBundle;

import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.CSPConfig;
import ru.ZalteVio.JCSP.tools.common.window.id.IDialogId;

/**
 * CSP Dialog abstract class
 */
public abstract class CSPDialog extends AlertDialog implements ICSPDialogController, IDialogEventSimulator, IDialogId {
    public static final int VERSION = 2;

    private static final String BUNDLE_NAME = "ru.ZalteVio.JCSP.tools.common.window.CSPDialog.resources.dialog";
    private static final String SIMULATOR_BUNDLE_NAME = "ru.ZalteVio.JCSP.tools.common.window.Simulator.resources.sim";
    private static final String FLAG_TO_USE_SIMULATOR = "Android-Simulator-Enabled";
    protected final ResourceBundle dialogResource = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
    protected final ResourceBundle simulatorResource = ResourceBundle.getBundle(SIMULATOR_BUNDLE_NAME, Locale.getDefault());
    /**
     * Stays -1 unless endDialog ran before showDialog returns.
     */
    private int dialogResult = -1;
    /**
     * One encoder shared by all dialogs. A CharsetEncoder must not be used by two threads at once,
     * hence the synchronized isPureAscii.
     */
    static CharsetEncoder encoder = Charset.forName("cp1251").newEncoder();

    /**
     * Null until showDialog creates it, so endDialog must not run before showDialog.
     */
    protected Handler mHandler = null;
    protected LinearLayout mainLayout = null;
    protected LinearLayout buttonLayout = null;
    private Simulator eventSimulator = null;
    private boolean simulatorEnabled = false;

    /**
     * Dialog type
     */
    protected int dialogType = -100;

    /**
     * Dialog user message (displayed to the user)
     */
    protected String userMessage = null;

    /**
     * Create dialog constructor
     *
     * @param theme dialog theme
     */
    protected CSPDialog(int theme, int id,
            String messageBuffer,
            int mMaxProgress, boolean cancel) {
        super(CSPConfig.INSTANCE.getCurrentActivityContext(), theme);
        init(id, messageBuffer, mMaxProgress, cancel);
    }

    /**
     * Create dialog constructor
     */
    protected CSPDialog(int id,
            byte[] messageBuffer,
            int mMaxProgress, boolean cancel) {
        super(CSPConfig.INSTANCE.getCurrentActivityContext());
        init(id, messageBuffer, mMaxProgress, cancel);
    }

    /**
     * Create dialog constructor
     */
    protected CSPDialog(int id,
            String messageBuffer,
            int maxProgress, boolean cancel) {
        super(CSPConfig.INSTANCE.getCurrentActivityContext());
        init(id, messageBuffer, maxProgress, cancel);
    }

    /**
     * @return dialog's result
     */
    private int getDialogResult(){
        return dialogResult;
    }

    /**
     * Initialize dialog object
     */
    private void init(int id, String str, int maxProgress, boolean cancel) {
        JCPLogger.subTrace("Create dialog.");
        setCancelable(false);
        dialogType = id;
        // Any value other than "true" in any letter case disables the simulator. A missing key
        // makes getString throw MissingResourceException.
        simulatorEnabled = simulatorResource.getString(FLAG_TO_USE_SIMULATOR).equalsIgnoreCase("true") == true
                ? true : false;
        prepareLayouts();
        // The title is added first, so every view a subclass appends sits below it.
        mainLayout.addView(setDialogTitle(dialogResource.getString("CompanyName")));
        if(isSimulatorEnabled())
        {
            eventSimulator = new Simulator(this);
            eventSimulator.begin();
        }
        // Must be set before the hook below, because subclass onCreate implementations read
        // userMessage.
        userMessage = str;
        onCreate(maxProgress, cancel);
        setOnKeyListener(new DialogKeyListener(this));
    }

    /**
     * Initialize dialog object
     */
    private void init(int id, byte[] messageBuffer, int maxProgress, boolean cancel) {
        // Decodes with the platform default charset first. Cyrillic bytes in cp1251 turn into
        // U+FFFD replacement characters under UTF-8, which cp1251 cannot encode, so the check
        // below re-decodes them as cp1251.
        String string = new String(messageBuffer);
        if(!isPureAscii(string)) {
            // Ok - this string appears as cp1251
            try {
                string = new String(messageBuffer, 0, messageBuffer.length, "cp1251");
            } catch (UnsupportedEncodingException e) {
                // If cp1251 is unavailable, the default-charset string is kept.
                JCPLogger.subThrown(e);
            }
        }
        init(id, string, maxProgress, cancel);
    }

    /**
     * @return true if the string can be encoded in cp1251
     */
    static synchronized boolean isPureAscii(String s) {
        // Checks whether every character can be encoded in cp1251, not only ASCII.
        return encoder.canEncode(s);
    }

    /**
     * Prepare layouts
     */
    private void prepareLayouts() {
        mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(10, 0, 10, 0);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
    }

    private void setDialogResult(int result) {
        dialogResult = result;
    }

    /**
     * Set title for the dialog
     */
    private TextView setDialogTitle(String title) {
        TextView tw = new TextView(getContext());
        tw.setText(simulatorEnabled==true ? title + " [SIMULATOR IS WORKING]" : title);
        tw.setTextSize(15);
        tw.setHeight(80);
        tw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tw.setTypeface(null, Typeface.BOLD);
        tw.setPadding(10, 0, 0, 0);
        return tw;
    }

    @Override
    public void endDialog(int result) {
        if(isSimulatorEnabled()) {
            eventSimulator.end();
        }
        JCPLogger.subTrace("Finish dialog job.");
        this.dismiss();
        // The result is stored before the handler message is sent, so the code that ends the loop
        // sees the final value.
        this.setDialogResult(result);
        Message msg = mHandler.obtainMessage();
        JCPLogger.subTrace("Send message to handler.");
        mHandler.sendMessage(msg);
    }

    @Override
    public int getDialogType() {
        return dialogType;
    }

    @Override
    public ISimulatorThread getSimulatorControl() {
        return eventSimulator;
    }

    @Override
    public boolean isSimulatorEnabled() {
        return simulatorEnabled;
    }

    @Override
    public boolean isVisible() {
        return isShowing();
    }

    /**
     * Called when the dialog is being created.
     */
    protected void onCreate(int iMaxProgress, boolean cancel) {
        // no-op
    }

    protected TextView setMessageText(String message) {
        TextView tw = new TextView(getContext());
        tw.setText(message);
        tw.setTextSize(15);
        tw.setPadding(10, 0, 0, 0);
        return tw;
    }

    /**
     * Here is the message loop is
     * @return dialog's result
     */
    public int showDialog() {
        // Created before show, so any endDialog triggered from the dialog finds a handler.
        mHandler = new DialogHandler(this);
        JCPLogger.subTrace("Show dialog...");
        super.show();
        try {
            JCPLogger.subTrace("Loop dialog...");
            // Blocks the calling thread and dispatches its queued messages, so that thread needs a
            // prepared Looper. A RuntimeException that escapes the loop ends it and is swallowed
            // here.
            Looper.loop();
            JCPLogger.subTrace("Loop dialog exit.");
        } catch (RuntimeException re) {
        }
        JCPLogger.subTrace("Turn off the timer.");
        return getDialogResult();
    }
}
