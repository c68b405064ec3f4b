/*
 * Takes a camera photo, uploads it, then sends it with a typed message and the last known location
 * as one request. onViewCreated asks for location, then camera permission; the location result
 * chains into the camera request, and the camera result opens the camera or shows the no-access
 * final screen. onActivityResult shows a rotated preview and starts the upload. LoadPhotoListener
 * stores the server file name in fileName, which sendData later includes.
 * ConfirmationPhotoRequestListener swaps in the success screen. hasPhoto and
 * timeStartRequestPermission are shared across these callbacks and gate the send button and the
 * settings fallback.
 */
package ru.taltavia.faktura.multibank.ui.fragment.photo_for_bank_fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.IOException
import java.util.Calendar

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener
import ru.taltavia.faktura.multibank.api.datadroid.request.SendFreeDocRequest
import ru.taltavia.faktura.multibank.api.datadroid.request.UploadFile
import ru.taltavia.faktura.multibank.datamanager.BanksHelper
import ru.taltavia.faktura.multibank.model.PermissionType
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.util.ActionUtils
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.Metrics
import ru.taltavia.faktura.multibank.util.PermissionUtils
import ru.taltavia.faktura.multibank.util.UiUtils
import ru.taltavia.faktura.multibank.util.ViewResizeUtils
import ru.taltavia.faktura.multibank.util.analytics.Analytics
import ru.taltavia.faktura.multibank.util.analytics.PermissionAnalyticEvent
import ru.taltavia.faktura.multibank.util.image.ImageResizer
import ru.taltavia.faktura.utils.FileInfo

/**
 * Фрагмент добавления фото и отправка данных на сервер
 * - Здесь происходит добавление фото
 * - делегация на отправку данных о местоположении и тексте на сервер и логика работы с ними
 */
class PhotoForBankFragment : DataDroidFragment() {
    private var viewState: ViewState? = null
    /**
     * Set only by the snackbar's Allow action; a later location refusal can lead to settings only
     * when this is true.
     */
    private var hasRequestPermissionFromSnack = false
    /**
     * Millisecond timestamp taken just before each permission request; isUserChooseDontAskAgain
     * measures the answer time against it.
     */
    private var timeStartRequestPermission: Long? = null
    /**
     * Becomes true after a successful camera result. It enables sending and stops the location
     * handler from reopening the camera.
     */
    private var hasPhoto = false
    /**
     * Null until the upload result arrives, so sending earlier passes null as the file name.
     */
    private var fileName: String? = null
    /**
     * Created in onViewCreated; onPause dereferences it with !!.
     */
    private var viewResize: ViewResizeUtils? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_photo_for_bank, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.logEvent("get_foto_doc_open")
        viewState = ViewState(view, savedInstanceState, false)

        requireView().findViewById<ImageView>(R.id.close_photo_for_bank_fragment).setOnClickListener { onBackPressed() }

        val calendar = Calendar.getInstance()
        timeStartRequestPermission = calendar.time.time

        // Location is asked first and camera second. When both are already granted, the location
        // is refreshed and the camera opens at once.
        if (!PermissionUtils.permissionGranted(FakturaApp.getContext(), PermissionType.GEO.manifestPermission)) {
            Analytics.logEvent("get_foto_doc_geo")
            requestPermissions(arrayOf(PermissionType.GEO.manifestPermission), PermissionType.GEO.requestPermission)
        } else if (!PermissionUtils.permissionGranted(FakturaApp.getContext(), Manifest.permission.CAMERA)) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMITION)
        } else {
            PermissionUtils.requestLocation(requireActivity())
            takeFoto()
        }


        requireView().findViewById<ImageView>(R.id.img_send_all_data).setOnClickListener { sendData() }
        // Starts disabled, since hasPhoto is still false.
        checkButtonSenEnabled()

        viewResize = ViewResizeUtils(lifecycle)
        viewResize?.addKeyboardLisner(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        viewResize!!.revertViewPartametr(requireActivity())
    }

    private fun sendData() {
        // Uses the app's cached location; when it is null, a toast is shown and nothing is sent.
        val lastLocation = FakturaApp.getLastKnownLocation()
        if (lastLocation != null) {
            Analytics.logEvent("get_foto_doc_sent")
            sendRequest(
                    SendFreeDocRequest(true, ID_GET_PHOTO_DOC, BanksHelper.getSelectedBankId(),
                            requireView().findViewById<EditText>(R.id.send_message).text.toString(),
                            lastLocation.latitude, lastLocation.longitude, lastLocation.accuracy,
                            fileName)
                            .addListener(ConfirmationPhotoRequestListener(this)))
        } else {
            UiUtils.showToast(context, R.string.cant_determine_location, Toast.LENGTH_LONG)
        }
    }

    /**
     * Метод активации кнопки отправить данные
     * Возможно только при условии наличия фото и активированого местоположения
     */
    private fun checkButtonSenEnabled() {
        // Example: location granted but no photo yet gives false, so the button stays disabled.
        requireView().findViewById<ImageView>(R.id.img_send_all_data).isEnabled = PermissionUtils.permissionGranted(FakturaApp.getContext(), PermissionType.GEO.manifestPermission) && hasPhoto
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Refreshes location on any activity result, including a return from permission settings.
        PermissionUtils.requestLocation(requireActivity())

        if (requestCode == REQUEST_ADD_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            // Points at the same filesDir/FILE_NAME file the camera wrote, so each new photo
            // replaces the previous one.
            val finalUri = ActionUtils.getUriForFile(context, File(requireContext().filesDir, FILE_NAME))
            if (finalUri == null) {
                UiUtils.showToast(context, R.string.no_photo_app, Toast.LENGTH_LONG)
            } else {
                requireView().findViewById<ImageView>(R.id.added_photo_image).setImageBitmap(getRotateBitmapIfNeed(finalUri))
                hasPhoto = true
                checkButtonSenEnabled()
                // The upload starts right after the preview; its result reaches LoadPhotoListener,
                // which fills fileName.
                sendRequest(UploadFile(FileInfo(finalUri), Int.MIN_VALUE).addListener(LoadPhotoListener(this)))
            }
        }

        // Covers a return from camera settings opened with this request code: if access is now
        // granted, the camera opens.
        if (requestCode == REQUEST_CAMERA_PERMITION && PermissionUtils.permissionGranted(FakturaApp.getContext(), Manifest.permission.CAMERA)) {
            takeFoto()
        }
        // Rechecked because location access may have changed while away in settings.
        checkButtonSenEnabled()
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        PermissionAnalyticEvent.sendPermissionEvent(permissions, grantResults, analyticsFragmentName)

        // True only if every result is granted; an empty grantResults leaves it true because the
        // loop does not run.
        var isPermissionGranted = true
        for (permissionResult in grantResults) {
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = false
                break
            }
        }

        // 144 - код запроса разрешения на геолокацию
        if (requestCode == 144) {
            if (isPermissionGranted) { //если все разрешения получены
                PermissionUtils.requestLocation(requireActivity())
                // Records in shared preferences that location was granted.
                FakturaApp.getPrefs().edit().putBoolean("main_page_fragment_already_took_geo", true).apply()
            } else if (!isPermissionGranted // если какого-нибудь разрешения нет и
                    && hasRequestPermissionFromSnack && isUserChooseDontAskAgain) { // на ошибка вызвана из snack и пользователь выбор не спрашивать еще раз
                // Settings open only for a snackbar-started request answered in under 500 ms;
                // every other refusal shows the snackbar again.
                ActionUtils.goToPermissionSettings(requireActivity(), this, 144, false)
            } else {
                showSnackbarNeedLocation()
            }
            // Whatever the location answer, the camera is asked next when there is no photo yet,
            // with the timer reset first.
            if (!hasPhoto && !PermissionUtils.permissionGranted(FakturaApp.getContext(), Manifest.permission.CAMERA)) {
                val calendar = Calendar.getInstance()
                timeStartRequestPermission = calendar.time.time
                requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMITION)
            }

            // When the camera is already granted, it opens directly; a request just made above is
            // still pending, so this branch is skipped in that call.
            if (!hasPhoto && PermissionUtils.permissionGranted(FakturaApp.getContext(), Manifest.permission.CAMERA)) {
                ActionUtils.takePhoto(this, REQUEST_ADD_PHOTO_CODE, requireContext().filesDir, FILE_NAME)
            }

            checkButtonSenEnabled()
        }

        if (requestCode == REQUEST_CAMERA_PERMITION) {
            if (isPermissionGranted) { //если все разрешения получены
                takeFoto()
            } else if (!isPermissionGranted) {
                // Settings open only when this fragment came from the no-access screen and the
                // answer was instant; otherwise the final screen reports the refusal.
                if (arguments?.getBoolean(FROM_NO_ACCESS_CAMERA_KEY) == true && isUserChooseDontAskAgain) { // запрос повторный после отказа в доступе к камере и пользователь выбрал не спрашивать еще раз
                    ActionUtils.goToPermissionSettings(requireActivity(), this, REQUEST_CAMERA_PERMITION, false)
                } else {
                    replaceLastFragment(FinalPhotoForBankFragment.newInstance(StateFotoForBank.NO_ACCES_CAMERA))
                }
            } else {
                replaceLastFragment(FinalPhotoForBankFragment.newInstance(StateFotoForBank.NO_ACCES_CAMERA))
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showSnackbarNeedLocation() {
        // The indefinite duration keeps it shown until the action is tapped or the fragment is
        // destroyed.
        val snackbar = Snackbar.make(requireView().findViewById(R.id.added_photo_frame), R.string.allow_acces_location, BaseTransientBottomBar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.allow) {
            hasRequestPermissionFromSnack = true
            val calendar = Calendar.getInstance()
            timeStartRequestPermission = calendar.time.time
            requestPermissions(arrayOf(PermissionType.GEO.manifestPermission), PermissionType.GEO.requestPermission)
        }
        snackbar.setAnchorView(requireView().findViewById<ConstraintLayout>(R.id.send_all_data_constraint))
        snackbar.show()
        // Each call adds another observer, and every such observer dismisses its own snackbar on
        // destroy.
        lifecycle.addObserver(LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
            if (source is PhotoForBankFragment && event == Lifecycle.Event.ON_DESTROY) {
                snackbar.dismiss()
            }
        })
    }


    override fun getViewState(): ViewState? {
        return viewState
    }

    /**
     * Проверяет, что ответ на запрос разрешения пришёл почти мгновенно (менее 500 мс):
     * значит диалог не показывался и надо перейти в настройки
     */
    private val isUserChooseDontAskAgain: Boolean
        get() {
            // Example: a request at 10000 ms answered at 10300 gives 300 < 500, so true; an answer
            // at 11200 gives false. No recorded start gives false.
            if (timeStartRequestPermission != null) {
                val calendar = Calendar.getInstance()
                val endRequestTime = calendar.time.time
                return endRequestTime - timeStartRequestPermission!! < 500
            }
            return false
        }

    private fun getRotateBitmapIfNeed(finalTempUri: Uri): Bitmap {
        var exif: ExifInterface? = null
        try {
            // On IOException exif stays null, so orientation falls back to 1 and the image is not
            // rotated.
            exif = ExifInterface(File(requireContext().filesDir, FILE_NAME).absolutePath)
        } catch (e: IOException) {
            FakturaApp.crashlytics.recordException(e)
        }

        val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) ?: 1
        val matrix = Matrix()
        // Only EXIF values 3 and 6 rotate the image, by 180 and 90 degrees; every other value,
        // mirrored ones included, is left as is.
        if (orientation == 3) {
            matrix.postRotate(180f)
        } else if (orientation == 6) {
            matrix.postRotate(90f)
        } else {
            matrix.postRotate(0f)
        }
        // Decoded from the URI with the app screen's width and height passed as arguments.
        val intermediateBitmap = ImageResizer
                .decodeBitmap(context, finalTempUri, Metrics.getAppScreenWidth(requireContext()), Metrics.getAppScreenHeight(requireContext()))
        // Applies the rotation matrix to a new bitmap with filtering on.
        return Bitmap.createBitmap(intermediateBitmap, 0, 0, intermediateBitmap.width, intermediateBitmap.height, matrix, true)
    }

    /**
     * The camera writes to filesDir/FILE_NAME, and its result returns through onActivityResult
     * under REQUEST_ADD_PHOTO_CODE.
     */
    private fun takeFoto() { ActionUtils.takePhoto(this, REQUEST_ADD_PHOTO_CODE, requireContext().filesDir, FILE_NAME) }

    companion object {
        const val REQUEST_ADD_PHOTO_CODE = 35
        const val REQUEST_CAMERA_PERMITION = 36
        const val ID_GET_PHOTO_DOC = 105371210207L
        const val FILE_NAME = "file_photo_pledge.png"
        /**
         * Read in onRequestPermissionsResult to choose between opening settings and showing the
         * no-access screen.
         */
        const val FROM_NO_ACCESS_CAMERA_KEY = "fromNoAccessCameraCey"

        /**
         * Called from the no-access final screen's button to retry the camera request.
         */
        fun newInstanceIfNoAccessToCamera(): PhotoForBankFragment {
            val fotoForBankFragment = PhotoForBankFragment()
            val args = Bundle()
            args.putBoolean(FROM_NO_ACCESS_CAMERA_KEY, true)
            fotoForBankFragment.setArguments(args)
            return fotoForBankFragment
        }
    }


    protected class LoadPhotoListener(fr: PhotoForBankFragment) : OverContentRequestListener<PhotoForBankFragment>(fr) {
        override fun setBundle(resultData: Bundle?) {
            // Takes the server-side name under "saved_bundle_data"; a null bundle sets fileName to
            // null.
            fragment.fileName = resultData?.getString("saved_bundle_data")
        }
    }

    protected class ConfirmationPhotoRequestListener(fragment: PhotoForBankFragment) : OverContentRequestListener<PhotoForBankFragment>(fragment) {

        override fun setBundle(resultData: Bundle) {
            // The response content is ignored; any delivered result replaces this screen with the
            // success screen.
            fragment.replaceLastFragment(FinalPhotoForBankFragment.newInstance(StateFotoForBank.SUCCESS))
        }
    }

}
