/*
 * Shows up to four security warnings one after another, in WarningType order, and reports the
 * outcome to the MyDss initialization callback. The warnings to show come from the starting intent
 * or, after recreation, from the saved bundle. The bundle also restores the current position, the
 * blocked flag and the per-warning do-not-ask-again choices. showSecurityWarningsOneByOne skips
 * warnings that aren't needed and opens one dialog for a needed one: accepting moves on to the
 * next warning, and refusing marks the app as blocked. Both paths end in processResponse, which
 * saves the choices and then either shows the blocking reason and reports an error, or finishes
 * and reports success.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.HashMap;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

/**
 * Активити предупреждений безопасности.
 */
public class UISecurityWarningsActivity extends UIDSSActivity{

	private final static String TAG = "DSSUISecurityWarningsActivity";
	private final static String FIELD_CURRENT_ORDINAL = "current_ordinal";

	/**
	 * Once true, any later walk goes straight to processResponse, including after a restore.
	 */
	protected boolean appIsBlocked = false;
	/**
	 * Position in the parallel arrays below, from 0 to 4, where 4 means every warning has been
	 * passed.
	 */
	protected int currentDialogOrdinal = WarningType.IS_DEVELOPMENT_MODE.ordinal();
	/**
	 * This array and the ones below are indexed by WarningType ordinal, so they must keep the
	 * enum's order and length.
	 */
	protected boolean[] needToShowDialogStates = {false, false, false, false};
	protected boolean[] doNotAskAgainStates = {false, false, false, false};

	protected int[] warningTitles = { R.string.dsssdk_error_title_development_mode, R.string.dsssdk_error_title_root_detected, R.string.dsssdk_error_title_no_antivirus, R.string.dsssdk_error_title_spy_detected};
	protected int[] warningTexts = { R.string.dsssdk_error_description_development_mode, R.string.dsssdk_error_description_root_detected, R.string.dsssdk_error_description_no_antivirus, R.string.dsssdk_error_description_spy_detected};
	protected int[] blockingReasons = {R.string.dsssdk_error_blocked_due_development_mode, R.string.dsssdk_error_blocked_due_root_detected, R.string.dsssdk_error_blocked_due_no_antivirus, R.string.dsssdk_error_blocked_due_spy_detected};

	/**
	 * Kept so pause can dismiss it and updateUI can show it again; processResponse sets it to
	 * null, which stops the reshowing.
	 */
	AlertDialog warningDialog;

	TextView blockingReasonTextView;

	View dialogView;
	TextView warningMessageTextView;
	CheckBox doNotAskAgainCheckbox;

	Bundle savedState;


	@Override
	protected void setAttr() {
		setTAG("UISecurityWarningsActivity");
		setContentLayoutId(R.layout.dsssdk_layout_security_warnings);
	}

	@Override
	protected void applyTheme(){
	}

	@Override
	protected void findViewsById(){
		blockingReasonTextView = (TextView) findViewById(R.id.dsssdk_blocking_reason);

		// One inflated view is reused by every warning dialog; inflating it with a null parent
		// leaves it unattached until setView.
		dialogView = getLayoutInflater().inflate(R.layout.dsssdk_layout_warning_dialog, null);
		if (dialogView != null)
		{
			warningMessageTextView = (TextView) dialogView.findViewById(R.id.dsssdk_text_warning_message);
			doNotAskAgainCheckbox = (CheckBox) dialogView.findViewById(R.id.dsssdk_checkbox_do_not_ask_again);
		}
	}

	@Override
	protected void initInterface(){
		try {
			// Get boolean array of warnings to be shown from the saved state or from the intent that starts this activity
			if (savedState != null)
			{
				Logger2.logVerbose(TAG, "Retrieving state from bundle");
				// These keys match the ones written by onSaveInstanceState, so the walk resumes at
				// the warning that was on screen.
				needToShowDialogStates[WarningType.IS_DEVELOPMENT_MODE.ordinal()] = savedState.getBoolean("warning_is_development_mode", false);
				needToShowDialogStates[WarningType.IS_ROOTED.ordinal()] = savedState.getBoolean("warning_is_rooted", false);
				needToShowDialogStates[WarningType.NO_ANTIVIRUS.ordinal()] = savedState.getBoolean("warning_no_antivirus", false);
				needToShowDialogStates[WarningType.SPY_APPS.ordinal()] = savedState.getBoolean("warning_spy_apps", false);

				currentDialogOrdinal = savedState.getInt(FIELD_CURRENT_ORDINAL, 0);
				appIsBlocked = savedState.getBoolean("app_is_blocked", false);
				boolean[] savedDoNotAskAgainStates = savedState.getBooleanArray("do_not_ask_again_states");
				// A missing array keeps the all-false defaults.
				if (savedDoNotAskAgainStates != null)
					doNotAskAgainStates = savedDoNotAskAgainStates;
			}
			else
			{
				Logger2.logVerbose(TAG, "No bundle available, getting state from intent");
				Intent intent = getIntent();

				needToShowDialogStates[WarningType.IS_DEVELOPMENT_MODE.ordinal()] = intent.getBooleanExtra("warning_is_development_mode", false);
				needToShowDialogStates[WarningType.IS_ROOTED.ordinal()] = intent.getBooleanExtra("warning_is_rooted", false);
				needToShowDialogStates[WarningType.NO_ANTIVIRUS.ordinal()] = intent.getBooleanExtra("warning_no_antivirus", false);
				needToShowDialogStates[WarningType.SPY_APPS.ordinal()] = intent.getBooleanExtra("warning_spy_apps", false);
			}

			if (warningMessageTextView != null)
			{
				// The scroller and movement method let long texts, such as the spy app list,
				// scroll inside the dialog.
				warningMessageTextView.setScroller(new Scroller(this));
				warningMessageTextView.setVerticalScrollBarEnabled(true);
				warningMessageTextView.setMovementMethod(new ScrollingMovementMethod());
			}
			if (doNotAskAgainCheckbox != null)
				doNotAskAgainCheckbox.setText(R.string.dsssdk_txt_do_not_ask_again);

			showSecurityWarningsOneByOne();
		}
		catch (Exception e)
		{
			Logger2.logErrorWithThrowable(TAG, "Unexpected exception caught: ", e);
			// Error 26 is reported and the instance deleted only when a callback is registered;
			// otherwise the failure is only logged.
			if (MyDss.getInstance().dssInitCallback != null)
			{
				MyDss.getInstance().dssInitCallback.error(new DSSError(26));
				MyDss.deleteInstance();
			}
		}
	}

	@Override
	protected void startTest(){}

	@Override
	protected void updateUI(){
		// Shows a dialog that pause hid again, on the same warning, without rebuilding it.
		if (warningDialog != null && !warningDialog.isShowing())
		{
			Logger2.logVerbose(TAG, "Reshowing dialog");
			warningDialog.show();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		// Assigned before super.onCreate; initInterface uses a non-null value to restore state
		// instead of reading the intent.
		savedState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle pOutState){
		pOutState.putBoolean("warning_is_development_mode", needToShowDialogStates[WarningType.IS_DEVELOPMENT_MODE.ordinal()]);
		pOutState.putBoolean("warning_is_rooted", needToShowDialogStates[WarningType.IS_ROOTED.ordinal()]);
		pOutState.putBoolean("warning_no_antivirus", needToShowDialogStates[WarningType.NO_ANTIVIRUS.ordinal()]);
		pOutState.putBoolean("warning_spy_apps", needToShowDialogStates[WarningType.SPY_APPS.ordinal()]);

		pOutState.putInt(FIELD_CURRENT_ORDINAL, currentDialogOrdinal);
		pOutState.putBoolean("app_is_blocked", appIsBlocked);
		pOutState.putBooleanArray("do_not_ask_again_states", doNotAskAgainStates);
		super.onSaveInstanceState(pOutState);
	}

	@Override
	protected void pause()
	{
		if (warningDialog != null)
		{
			Logger2.logVerbose(TAG, "Dismissing dialog");
			// Dismiss failures are ignored, and the dialog stays referenced for updateUI.
			try{warningDialog.dismiss(); } catch (Exception pE){}
		}
	}

	@Override
	public void error(DSSError pError)
	{
	}

	@Override
	public void error(DSSNetworkError pnError)
	{
	}

	@Override
	public void close(boolean pResult)
	{
	}

	public void processResponse()
	{
		Logger2.logDebug(TAG, "Finished showing warnings, processing response");
		warningDialog = null;
		// A completed walk leaves the ordinal at 4, which the modulo maps to 0. After a refusal
		// the ordinal still points at the refused warning, so refusing NO_ANTIVIRUS at 2 shows
		// blockingReasons[2].
		currentDialogOrdinal = currentDialogOrdinal % WarningType.values().length;
		// Preferences are saved on both outcomes, before the decision to block or complete. A
		// screen restored after the block was reported finds the instance already deleted.
		if (MyDss.getInstance() != null)
			MyDss.getInstance().updateSecurityWarningsPreferences(doNotAskAgainStates);
		if (appIsBlocked)
		{
			if (blockingReasonTextView != null)
			{
				blockingReasonTextView.setVisibility(View.VISIBLE);
				blockingReasonTextView.setText(blockingReasons[currentDialogOrdinal]);
			}
			// Error 27 is reported and the instance deleted, while the activity stays open showing
			// the reason.
			if (MyDss.getInstance() != null && MyDss.getInstance().dssInitCallback != null)
			{
				MyDss.getInstance().dssInitCallback.error(new DSSError(27));
				MyDss.deleteInstance();
			}

		}
		else
		{
			// On success the screen closes first; then initialization completes and success is
			// reported with the instance.
			finish();
			if (MyDss.getInstance().dssInitCallback != null)
			{
				MyDss.getInstance().completeInitialization();
				MyDss.getInstance().dssInitCallback.success(MyDss.getInstance());
			}
		}
	}

	public void showSecurityWarningsOneByOne()
	{
		// Recurses at most once per warning, so the depth stays within the four enum values.
		if (appIsBlocked || currentDialogOrdinal >= WarningType.values().length)
			processResponse();
		else
		{
			Logger2.logDebug(TAG, "Showing security warning for " + WarningType.values()[currentDialogOrdinal]);
			if (!needToShowDialogStates[currentDialogOrdinal])
			{
				// Skipping the last warning ends the walk directly instead of raising the ordinal
				// to 4.
				if (currentDialogOrdinal < WarningType.values().length - 1)
				{
					currentDialogOrdinal++;
					showSecurityWarningsOneByOne();
				}
				else
				{
					processResponse();
				}
			}
			else
			{
				if (doNotAskAgainCheckbox != null)
				{
					doNotAskAgainCheckbox.setChecked(doNotAskAgainStates[currentDialogOrdinal]);
					// The development-mode warning has no checkbox, only an OK button and no
					// refusal, so it can neither block the app nor be suppressed here.
					doNotAskAgainCheckbox.setVisibility(currentDialogOrdinal == WarningType.IS_DEVELOPMENT_MODE.ordinal() ? View.GONE : View.VISIBLE);
					doNotAskAgainCheckbox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Reads currentDialogOrdinal at click time; it still points at the
							// shown warning, because the ordinal only changes when that dialog is
							// answered.
							doNotAskAgainStates[currentDialogOrdinal] = doNotAskAgainCheckbox.isChecked();
						}
					});
				}

				if (warningMessageTextView != null)
				{
					if (currentDialogOrdinal != WarningType.SPY_APPS.ordinal())
						warningMessageTextView.setText(warningTexts[currentDialogOrdinal]);
					else
					{
						// Each entry becomes a line "\n<n>. <name> - <package>", numbered from 1,
						// and the joined lines are put into the warning text with String.format;
						// HashMap iteration gives no fixed order.
						HashMap<String, String> spyAppsList = MyDss.getInstance().getSpyApps();

						int counter = 1;
						StringBuilder sb = new StringBuilder();
						for (String currentAppPackageName : spyAppsList.keySet())
						{
							sb.append("\n");
							sb.append(counter);
							sb.append(". ");
							sb.append(spyAppsList.get(currentAppPackageName));
							sb.append(" - ");
							sb.append(currentAppPackageName);
							counter++;
						}

						String text = String.format(getString(warningTexts[currentDialogOrdinal]), sb.toString());
						warningMessageTextView.setText(text);
					}
				}

				if (dialogView != null && dialogView.getParent() != null)
					((ViewGroup) dialogView.getParent()).removeView(dialogView); // The reused view must be detached from its previous parent

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				// Not cancelable, so back presses and outside taps can't dismiss a warning without
				// a choice.
				dialogBuilder
						.setView(dialogView)
						.setTitle(warningTitles[currentDialogOrdinal])
						.setCancelable(false)
						.setPositiveButton(currentDialogOrdinal == WarningType.IS_DEVELOPMENT_MODE.ordinal() ?
								R.string.dsssdk_btn_ok : R.string.dsssdk_btn_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The ordinal moves forward before the next walk step, so the same
								// warning is not shown twice.
								currentDialogOrdinal++;
								try{dialog.dismiss(); } catch (Exception pE){}

								showSecurityWarningsOneByOne();
							}
						});
				if (currentDialogOrdinal != WarningType.IS_DEVELOPMENT_MODE.ordinal())
					dialogBuilder.setNegativeButton(R.string.dsssdk_btn_no, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id) {
							appIsBlocked = true;
							// A refused warning has its do-not-ask-again choice cleared before
							// processResponse saves the choices.
							doNotAskAgainStates[currentDialogOrdinal] = false;
							try{dialog.dismiss(); } catch (Exception pE){}

							processResponse();
						}
					});
				warningDialog = dialogBuilder.create();

				warningDialog.show();
			}
		}
	}

	/**
	 * The ordinals index the arrays above, so reordering the constants would change which title,
	 * text and reason go together.
	 */
	enum WarningType
	{
		IS_DEVELOPMENT_MODE,
		IS_ROOTED,
		NO_ANTIVIRUS,
		SPY_APPS
	}

}
