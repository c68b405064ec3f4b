/*
 * Masked phone field that looks up a user by the entered number. When the input changes and passes
 * the parent's validation, onChangeEvent shows a spinner, disables the field and asks a host
 * fragment that implements IFindUserListener to search. The lookup then ends in setRequestData,
 * setRequestError or cancelRequest, and each of these re-enables the field and hides the spinner.
 * A found name is shown under the value and makes validate succeed, while requestError and
 * selfError decide which failure validate reports.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.util.Metrics;

public class SearchUserByPhoneControl extends MaskControl implements OverViewRequestListener.IView {

    private TextView userName;

    public interface IFindUserListener {
        void findUser(String phone);
        void showSelfErrorDialog();
    }

    private ProgressBar progressBar;
    private String requestError;
    private boolean selfError;

    public SearchUserByPhoneControl(Context context) {
        super(context);
    }

    public SearchUserByPhoneControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchUserByPhoneControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.form_search_by_phone;
    }

    @Override
    public boolean isFocused() {
        return super.isChildrenFocused();
    }

    @Override
    protected void findViews() {
        super.findViews();

        userName = findViewById(R.id.user_name);
        progressBar = findViewById(R.id.progress_in_field);

        // In inverse mode the name is shifted right by EDGE_MARGIN, and both the name and the
        // spinner get an extra ITEM_INDENT of bottom margin.
        if (inverse) {
            int verticalOffset = Metrics.ITEM_INDENT;
            ViewGroup.MarginLayoutParams nameParams = ((ViewGroup.MarginLayoutParams) userName.getLayoutParams());
            nameParams.setMargins(nameParams.leftMargin + Metrics.EDGE_MARGIN, nameParams.topMargin, nameParams.rightMargin, nameParams.bottomMargin + verticalOffset);
            ViewGroup.MarginLayoutParams progressBarParams = ((ViewGroup.MarginLayoutParams) progressBar.getLayoutParams());
            progressBarParams.setMargins(progressBarParams.leftMargin, progressBarParams.topMargin, progressBarParams.rightMargin, progressBarParams.bottomMargin + verticalOffset);
        }
    }

    public String getUserName() {
        return userName.getText().toString();
    }

    @Override
    public boolean validate() {
        // A non-empty user name means the lookup succeeded; while the spinner is visible the
        // lookup is still running, so validate returns false and shows no error.
        if (userName.getText().length() > 0) {
            hideError(value.hasFocus());
            return true;
        } else if (progressBar.getVisibility() != View.VISIBLE) {
            // Errors are checked in order: the own-number flag, then the stored request error,
            // then the parent's mask validation; every path here returns false, and the cast needs
            // the host fragment to implement IFindUserListener.
            if (selfError) {
                ((IFindUserListener)fragment).showSelfErrorDialog();
            } else if (!TextUtils.isEmpty(requestError)) {
                showError(requestError);
            } else {
                super.validate();
            }
        }
        return false;
    }

    public void setSelfError() {
        selfError = true;
    }

    @Override
    public void cancelRequest() {
        setEnabled();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setRequestData(String requestData) {
        setEnabled();
        progressBar.setVisibility(View.GONE);
        // White value text together with the visible name marks a found user; onFocusChange
        // switches to dark text and hides the name while the field is being edited.
        value.setTextColor(getContext().getResources().getColor(R.color.white));
        userName.setText(requestData);
        userName.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRequestError(String error) {
        setEnabled();
        progressBar.setVisibility(View.GONE);
        // Kept so that a later validate shows the same message until the input changes.
        requestError = error;
        showError(error);
    }

    @Override
    protected void onChangeEvent() {
        // Any edit drops the previous result and both error states before a new lookup can start.
        userName.setText(null);
        requestError = null;
        selfError = false;

        if (!value.hasFocus()) {
            value.setAlpha(1f);
        }

        // A lookup starts only when the mask validation passes and the host implements
        // IFindUserListener; the field stays disabled until one of the request callbacks runs.
        if (super.validate() && fragment instanceof IFindUserListener) {
            progressBar.setVisibility(View.VISIBLE);
            ((IFindUserListener)fragment).findUser(getValue());
            setDisabled();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        if (hasFocus) {
            value.setTextColor(getContext().getResources().getColor(R.color.text_3D4047));
            userName.setVisibility(View.GONE);
        } else if (userName.getText().length() > 0){
            value.setTextColor(getContext().getResources().getColor(R.color.white));
            userName.setVisibility(View.VISIBLE);
        }
    }

}
