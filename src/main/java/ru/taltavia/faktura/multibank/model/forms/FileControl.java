/*
 * Shows one file field of a form in two modes. When attaching, a tap asks the screen to pick and
 * upload a file, and the upload callbacks update the shown text, the progress and the value.
 * setDownloadMode switches the tap to fetching a document's attachment instead. The screen is
 * reached through the control's fragment and acts only when it implements IUploadListener or
 * IDownloadListener. The value sent with the form is the server's answer for the upload, not the
 * file.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverViewRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.DownloadFile;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.FormFragment;
import ru.taltavia.faktura.multibank.util.ActionUtils;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.utils.FileInfo;

/**
 * A file of a form. To attach: a tap picks a file (the screen uploads it and shows the progress
 * here). To get one (a document's attachment): a tap downloads it after the storage permission.
 */
public class FileControl extends ClickableTextboxControl implements PermissionUtils.HostControl,
        OverViewRequestListener.IView {

    /** A screen that uploads the files its controls pick. */
    public interface IUploadListener {
        void uploadFile(FileControl hostControl);

        void uploadPhoto(FileControl hostControl);

        void cancelUpload(int id);
    }

    /** A screen that downloads the files of its controls. */
    public interface IDownloadListener {
        void download(FileControl fileControl);
    }

    /**
     * The picked file; null means nothing attached, and getValue is then null even if an answer
     * arrived.
     */
    private FileInfo fileInfo;
    private boolean downloadMode;
    private String docType;
    private String fileName;
    /**
     * docId, docType, fileName and index together name the attachment in the download request.
     */
    private long docId;
    private int index;
    /**
     * Upload share 0..1: 0 means not started or reset, 1 done; anything between makes validate
     * fail.
     */
    private double progress;
    /** what the bank answered for the uploaded file (its id), sent with the form */
    private String uploadedData;

    public FileControl(Context context) {
        super(context);
    }

    public FileControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The control shows an attachment of a document that can be downloaded.
     */
    public void setDownloadMode(String docType, String fileName, long docId, int index) {
        // Once set, download mode stays on; nothing in this class switches back to attaching.
        this.downloadMode = true;
        this.docType = docType;
        this.fileName = fileName;
        this.docId = docId;
        this.index = index;
        value.setText(fileName);
        if (name != null) name.setText(R.string.file_attachment);
    }

    public FileControl setFragment(DataDroidFragment fragment) {
        super.setFragment(fragment);
        return this;
    }

    /**
     * A new file, or null, clears the previous answer, progress and error, so the form has no
     * value until setRequestData arrives; then fires the control's change event.
     */
    public void setFileUri(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
        this.uploadedData = null;
        value.setText(fileInfo == null ? null : fileInfo.getName());
        progress = 0;
        hideError();
        onChangeEvent();
    }

    /**
     * The share of the upload done, 0..1.
     */
    public void setProgress(double progress) {
        this.progress = progress;
        if (fileInfo != null) {
            // Example: 0.456 shows "name (46%)", as Math.round gives 46; 1 or more shows the bare
            // name.
            value.setText(progress >= 1 ? fileInfo.getName()
                    : fileInfo.getName() + " (" + Math.round(progress * 100) + "%)");
        }
    }

    @Override
    public String getValue() {
        // Both a file and the server's answer are needed: a picked file still uploading gives
        // null.
        if (fileInfo == null) return null;
        return uploadedData;
    }

    /**
     * The upload was dropped: the file is no longer attached.
     */
    @Override
    public void cancelRequest() {
        setFileUri(null);
        uploadedData = null;
    }

    /**
     * The upload is done; the bank's answer (the file's id) is what the form sends.
     */
    @Override
    public void setRequestData(String requestData) {
        // setProgress(1) replaces the percentage with the bare file name.
        uploadedData = requestData;
        setProgress(1);
        hideError();
    }

    @Override
    public void setRequestError(String error) {
        // The file stays picked, while the answer and progress are cleared and the error text is
        // shown under the field.
        uploadedData = null;
        progress = 0;
        if (fileInfo != null) value.setText(fileInfo.getName());
        showError(error);
    }

    @Override
    public void onClick(View v) {
        // Without the matching listener on the fragment a tap does nothing.
        if (downloadMode) {
            if (fragment instanceof IDownloadListener) ((IDownloadListener) fragment).download(this);
        } else if (fragment instanceof IUploadListener) {
            ((IUploadListener) fragment).uploadFile(this);
        }
    }

    @NonNull
    @Override
    public String getPermission() {
        // Saving a download needs write access, picking a file to attach needs read access.
        return downloadMode ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public int getDeniedText() {
        return R.string.perm_storage;
    }

    /**
     * With the permission granted: downloads the attachment, or picks the file to attach.
     */
    @Override
    public void action() {
        // Does nothing when the control has no fragment or the fragment has no activity.
        if (fragment == null || fragment.getLifecycleActivity() == null) return;
        if (downloadMode) {
            ActionUtils.downloadFile(fragment.getLifecycleActivity(),
                    DownloadFile.getParametersForDownloadAccountFile(docType, docId, fileName, index), fileName);
        } else {
            // The result of the pick goes to the fragment under FILE_SELECT_CODE.
            ActionUtils.chooseFile(fragment, FormFragment.FILE_SELECT_CODE);
        }
    }

    @Override
    public boolean validate() {
        // A download-mode control always passes. The required error shows only when
        // checkValidators() is true, the field is required and no file is picked.
        if (!downloadMode && checkValidators() && isRequired() && fileInfo == null) {
            showError(Validator.getRequiredMessage(null, getContext()));
            return false;
        }
        // A file still uploading blocks sending: 0.5 fails, while 0 (not started or reset) and 1
        // (done) pass.
        if (!downloadMode && fileInfo != null && progress > 0 && progress < 1) {
            showError(getContext().getString(R.string.file_uploading));
            return false;
        }
        hideError();
        return true;
    }
}
