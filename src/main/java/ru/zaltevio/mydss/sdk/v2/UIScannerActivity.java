/*
 * Shows a full-screen camera preview, decodes QR codes from its frames and hands the decoded text
 * to the response listener held by UIManager. The camera opens once a preview surface exists and
 * the camera permission is available. If the permission is missing it is requested, and a grant
 * opens the camera without a holder. Each frame that reaches onPreviewFrame is decoded on its own
 * QrDecodeThread. The shared handlingCode flag drops frames while a decode is running or after a
 * code has been found, and a failed decode clears the flag and asks for the next frame, so
 * scanning runs one frame at a time.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import ru.zaltevio.mydss.sdk.v2.camera.CameraManager;
import ru.zaltevio.mydss.sdk.v2.camera.PlanarYUVLuminanceSource;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

/**
 * Активити сканнера qr кодов.
 */
public class UIScannerActivity extends UIDSSActivity implements SurfaceHolder.Callback {

	private static final String TAG = "UIScannerActivity";

	/**
	 * Created anew on each updateUI call and released in pause through stopPreview and
	 * closeDriver.
	 */
	private CameraManager cameraManager;
	private TextView tvError;
	private TextView titleTextView;
	private SurfaceView surfaceView;

	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether updateUI can open the
	 * camera at once or must wait for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Written from the UI thread, from decode threads and from delayed runnables; while it is
	 * true, onPreviewFrame drops incoming frames.
	 */
	private boolean handlingCode;
	/**
	 * Stops permission requests from stacking up; it is set when a request or rationale dialog
	 * starts and cleared when the result arrives.
	 */
	private boolean isPermission;
	private static final String FRAGMENT_DIALOG = "dialog";
	private static final int REQUEST_CAMERA_PERMISSION = 1;

	@Override
	protected void setAttr() {
		setTAG(UIScannerActivity.class.getSimpleName());
		setContentLayoutId(R.layout.dsssdk_layout_scanner);
		// requestWindowFeature only takes effect if it is called before the window's content view
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void applyTheme(){
		MyDss.getAppearance().applyTheme((FrameLayout)this.findViewById(R.id.dsssdk_main_content), MyDss.getAppearance().getViews().getCamera());
		MyDss.getAppearance().applyTheme((ImageView)this.findViewById(R.id.dsssdk_btnClose), MyDss.getAppearance().getImages().getScannerBackButton());
		MyDss.getAppearance().applyTheme(tvError, MyDss.getAppearance().getLabels().getScannerError());
	}

	@Override
	protected void findViewsById(){
		surfaceView = (SurfaceView) findViewById(R.id.dsssdk_preview);
		tvError = (TextView) findViewById(R.id.dsssdk_tvError);
		titleTextView = (TextView) findViewById(R.id.dsssdk_tv_scanner_title);

		this.findViewById(R.id.dsssdk_btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initInterface(){
		hasSurface = false;
		isPermission = false;

		// The error label also serves as the first hint, showing the scan prompt until a frame or
		// an error replaces it.
		tvError.setText(R.string.dsssdk_title_scan_qr);
		tvError.setVisibility(View.VISIBLE);
	}

	@Override
	protected void startTest(){
		if(UIManager.getResponseListener()!=null)
			UIManager.getResponseListener().response(Utilities.KINIT_TEMPLATE);
	}

	@Override
	protected void updateUI(){
		cameraManager = new CameraManager(getApplication());

		SurfaceHolder surfacePreview = surfaceView.getHolder();
		// If the surface is still alive the camera opens directly; otherwise surfaceCreated opens
		// it later.
		if (hasSurface)	initCamera(surfacePreview);
		else surfacePreview.addCallback(this);

		if(getIntent() != null) {
			// The optional "data" extra replaces the title; without it the title view keeps its
			// layout visibility.
			String titleStr = getIntent().getStringExtra("data");
			if(titleStr != null) {
				titleTextView.setText(titleStr);
				titleTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void pause(){
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		// The callback is only removed while no surface exists, so a surface that is still alive
		// keeps this activity registered.
		if (!hasSurface) surfaceView.getHolder().removeCallback(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();

		if(UIManager.getResponseListener()!=null)
			UIManager.getResponseListener().response();

		overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
	}

	@Override
	public void error(DSSError pError) {
		// Shows the message for three seconds and then resumes scanning through scannerVisible; if
		// the label is already visible, nothing changes.
		scannerVisible(true,pError.getMessage());
	}

	@Override
	public void error(DSSNetworkError pError) {
	}

	@Override
	public void close(boolean pResult) {
		// Only a false result closes the screen; true leaves it open.
		if(!pResult) this.finish();
	}

	/**
	 * Throws on a null holder and returns early if the camera is already open, so updateUI and
	 * surfaceCreated can't open it twice.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) throw new IllegalStateException("No SurfaceHolder provided");
		if (cameraManager.isOpen()) return;

		try {
			// Without permission the request is made instead, and a grant later opens the camera
			// through initQR; any exception is only logged.
			if(cameraManager.checkPermission(surfaceHolder,this,isOldCamera())){
				cameraManager.openDriver(surfaceHolder);
				cameraManager.startPreview();
				cameraManager.requestPreviewFrame(this);
			}else{
				requestCameraPermission();
			}
		} catch (Exception pE) {
			Logger2.logErrorWithThrowable(TAG, "Cannot init camera", pE);
		}
	}

	/**
	 * Opens the camera without a SurfaceHolder, only after a permission grant, and then starts the
	 * same frame loop as initCamera.
	 */
	private void initQR(){
		try {
			cameraManager.openDriver();

			cameraManager.startPreview();
			cameraManager.requestPreviewFrame(this);
		} catch (Exception pE) {
			Logger2.logErrorWithThrowable(TAG, "Cannot init camera", pE);
		}
	}

	private boolean isOldCamera(){
		// True below API 23, the level at which Android introduced runtime permissions.
		return (Build.VERSION.SDK_INT<Build.VERSION_CODES.M);
	}

	private void requestCameraPermission() {
		if(!isPermission) {
			isPermission = true;
			// When the system asks for a rationale, ConfirmationDialog explains the need first and
			// then makes the same request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				new ConfirmationDialog().show(getSupportFragmentManager(), FRAGMENT_DIALOG);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			isPermission = false;
			// Only a single granted entry counts; an empty array, which the system delivers when a
			// request is interrupted, is handled like a denial and ends in ErrorDialog.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initQR();
			} else {
				ErrorDialog.newInstance(getString(R.string.dsssdk_error_permissions)).show(getSupportFragmentManager(), FRAGMENT_DIALOG);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guarded so a repeated callback before surfaceDestroyed does not run camera setup again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * The flag is set before the thread starts, so later frames are dropped until a decode fails,
	 * a delayed runnable clears the flag, or an error display ends.
	 */
	public void onPreviewFrame(byte[] data, Point pCameraResolution) {
		if(!handlingCode) {
			handlingCode = true;
			// A null frame still starts a thread, which only clears the flag and asks for the next
			// frame.
			if(data!=null) scannerVisible(true, "");
			new QrDecodeThread(data, pCameraResolution).start();
		}
	}

	/**
	 * Acts only when the label's shown state differs from pVisible. With non-empty text the
	 * message stays for 3000 ms; then the label hides, handlingCode clears and a new frame is
	 * requested. With empty text only the flag clears, after 250 ms. When pVisible is false, the
	 * label is hidden and nothing is scheduled.
	 */
	protected void scannerVisible(boolean pVisible,String text){
		if(tvError.isShown()!=pVisible){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					visibleUI(pVisible);
					if(pVisible){
						tvError.setText(text);
						if(text!=null && !text.isEmpty()){
							tvError.postDelayed(new Runnable() {
								@Override
								public void run() {
									handlingCode = false;
									visibleUI(false);
									try {cameraManager.requestPreviewFrame(UIScannerActivity.this);} catch (Exception e) {
										Logger2.logErrorWithThrowable(TAG, "Cannot request preview frame", e);
									}
								}
							}, 3000);
						}else{
							tvError.postDelayed(new Runnable() {
								@Override
								public void run() {handlingCode = false;}
							}, 250);
						}
					}
				}
			});
		}
	}

	protected void visibleUI(boolean pVisible){
		tvError.setVisibility(pVisible?View.VISIBLE:View.INVISIBLE);
		// bringToFront keeps the label drawn above the camera preview.
		tvError.bringToFront();
	}

	/**
	 * Decodes one frame off the UI thread; each path that finds no code clears handlingCode and
	 * requests another frame, which keeps the scan loop going.
	 */
	class QrDecodeThread extends Thread {

		private byte[] frameData;
		private Point frameSize;

		QrDecodeThread(byte[] data, Point cameraResolution) {
			frameData = data;
			frameSize = cameraResolution;
		}

		@Override
		public void run() {
			try {
				PlanarYUVLuminanceSource source = null;
				if(frameData != null) {
					// The whole frame is the crop region, from offset 0,0 at the full camera
					// resolution, and it is not mirrored.
					source = new PlanarYUVLuminanceSource(frameData, frameSize.x, frameSize.y, 0, 0, frameSize.x, frameSize.y, false);
				}
				if(source!=null){
					// Limiting the hints to QR_CODE stops MultiFormatReader from trying other
					// barcode formats.
					Map<DecodeHintType ,Object> hints = new HashMap<>();
					Vector<BarcodeFormat> decodeFormat = new Vector<>(1);
					decodeFormat.add(BarcodeFormat.QR_CODE);
					hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormat);

					MultiFormatReader multiFormatReader = new MultiFormatReader();
					multiFormatReader.setHints(hints);

					BinaryBitmap binaryRepresentation = new BinaryBitmap(new HybridBinarizer(source));
					// decodeWithState throws NotFoundException when no code is present, so the
					// usual miss goes through the catch block below.
					Result result = multiFormatReader.decodeWithState(binaryRepresentation);

					if (result != null) detectQR(result.getText());
					else {
						handlingCode = false;
						if(cameraManager!=null) cameraManager.requestPreviewFrame(UIScannerActivity.this);
					}
				}else {
					handlingCode = false;
					if(cameraManager!=null) cameraManager.requestPreviewFrame(UIScannerActivity.this);
				}
			} catch (Exception pE) {
				Logger2.logDebugWithThrowable(TAG, "Caught exception while recognizing QR", pE);
				handlingCode = false;
				if(cameraManager!=null) cameraManager.requestPreviewFrame(UIScannerActivity.this);
			}
		}
	}

	/**
	 * Обнаружение qr кода.
	 */
	private void detectQR(String text){
		// A quoted payload loses its first and last characters and every backslash, so the six
		// characters "x\"y" become x"y. A payload that is a single quote makes substring throw,
		// and the decode thread's catch then treats it as a miss.
		if(text.startsWith("\"")) text = text.substring(1, text.length() - 1).replaceAll("\\\\","");

		runOnUiThread(new Runnable() {
			@Override
			public void run() { tvError.setVisibility(View.INVISIBLE); }
		});
		// Keeps frame handling blocked after a successful read: no new frame is requested, and the
		// listener is called on the decode thread.
		handlingCode = true;

		if(UIManager.getResponseListener()!=null)
			UIManager.getResponseListener().response(text);
	}

	public static class ConfirmationDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// OK sends the same permission request, whose result returns to the activity's
			// onRequestPermissionsResult.
			final Fragment parent = getParentFragment();
			return new AlertDialog.Builder(getActivity())
					.setMessage(R.string.dsssdk_msg_permissions)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
						}
					})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dialog may be shown directly by the activity, without a parent fragment
									Activity activity = parent != null ? parent.getActivity() : getActivity();
									if (activity != null) {
										activity.finish();
									}
								}
							})
					.create();
		}
	}

	public static class ErrorDialog extends DialogFragment {

		private static final String ARG_MESSAGE = "message";

		/**
		 * Passing the message through the arguments lets the fragment rebuild its dialog after
		 * recreation.
		 */
		public static ErrorDialog newInstance(String message) {
			ErrorDialog dialog = new ErrorDialog();
			Bundle args = new Bundle();
			args.putString(ARG_MESSAGE, message);
			dialog.setArguments(args);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Activity activity = getActivity();
			return new AlertDialog.Builder(activity)
					.setMessage(getArguments().getString(ARG_MESSAGE))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// OK ends the scanner, because without the permission no camera can be
							// opened.
							activity.finish();
						}
					})
					.create();
		}
	}

}
