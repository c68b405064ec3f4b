/*
 * Shows a bank-card web form in a WebView and returns the resulting card to every fragment in the
 * activity that implements ReturnCardHost. onCreateView reads the AddCardImpl from the arguments,
 * adds a secure random token and a return address to its URL, and loads it. GetPanWebViewClient
 * watches navigation for that return address. When the page reaches it, the flow either closes,
 * sends an add-card request whose listener delivers the parsed card, or builds a card locally from
 * the URL. addOtherCardAndReturn can then mark the card for deletion in the activity-scoped view
 * model, hands it to the hosts and leaves the screen.
 */
package ru.taltavia.faktura.multibank.ui.fragment.card_webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.AddOtherCardRequest;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.CardForInnerTransfer;
import ru.taltavia.faktura.multibank.model.forms.CheckboxControl;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.AndroidBug5497Workaround;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.WebViewClientTlsCompat;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FakturaLog;

public class CardWebViewFragment extends DataDroidFragment {
	/**
	 * The return address is also the argument key for the AddCardImpl. Any navigation whose URL
	 * starts with it is intercepted instead of loaded.
	 */
	private static final String BACK_URL = "https://android.cardreturn.example";
	private static final String CLOSE_POSTFIX = "/close";
	private static final String SHOW_CHECK_BOX = "showCheckBox";
	/**
	 * Default request code, used by the one-argument newInstance; only this code makes
	 * addOtherCardAndReturn show the success toast.
	 */
	private static final int CODE_FOR_SHOW_MESSAGE = Integer.MAX_VALUE;

	/**
	 * Describes one card flow: whether the card is the payer's, whether it is for inner transfers,
	 * whether the server should save it, and the start URL. onCreateView appends "&rnd=…" to that
	 * URL, so it is expected to already contain a query.
	 */
	public interface AddCardImpl extends Parcelable {
		boolean isWriteOff();
		boolean isInner();
		boolean allowSaveAddedCard();
		String getFullUrl();
	}

	private WebView webView;
	/**
	 * Generated once per onCreateView and sent in the page URL. It is reused in the add-card
	 * request and in locally built cards, so all three carry the same token.
	 */
	private String rnd;
	private AddCardImpl impl;
	private ViewState viewState;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private boolean isShowCheckboxSaveCard = false; //SHOW_CHECK_BOX
	private CheckboxControl agree_save_card;
	private CardWebViewModel viewModel;
	
	public static Fragment newInstance(AddCardImpl impl) {
		FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, newInstance, imp = " + impl.getFullUrl());
		return newInstance(impl,CODE_FOR_SHOW_MESSAGE);
	}


	/**
	 * The request code is stored through setTargetFragment with a null target, so
	 * getTargetRequestCode can read it back later without keeping any target fragment.
	 */
	public static Fragment newInstance(AddCardImpl impl, int reqCode) {
		FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, newInstance, imp = " + impl.getFullUrl());
		FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, newInstance, reqCode = " + reqCode);
		CardWebViewFragment fragment = new CardWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BACK_URL, impl);
		fragment.setArguments(bundle);
		fragment.setTargetFragment(null, reqCode);
		return fragment;
	}

	/**
	 * Adds the checkbox flag to the arguments built by the two-argument version; when true,
	 * onCreateView shows the save-card checkbox.
	 */
	public static Fragment newInstance(AddCardImpl impl, int reqCode, boolean showCheckbox) {
		Fragment res = newInstance(impl, reqCode);
		Bundle bundle = res.getArguments();
		if(bundle != null){
			bundle.putBoolean(SHOW_CHECK_BOX, showCheckbox);
		}
		res.setArguments(bundle);
		return res;
	}

	@SuppressLint("AddJavascriptInterface")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		if (bundle == null)
			impl = null;
		else
			impl = bundle.getParcelable(BACK_URL);
		// Missing arguments or a missing impl make the fragment back out and return no view.
		if (impl == null) {
			onBackPressed();
			return null;
		}

		// The bundle cannot be null here, because a non-null impl could only come from it.
		isShowCheckboxSaveCard = bundle.getBoolean(SHOW_CHECK_BOX, false);

		layoutListener = AndroidBug5497Workaround.createLayoutListener(getLifecycleActivity());
		rnd = NumberUtils.getRndSecureNumber();
		View view = inflater.inflate(R.layout.fragment_card_webview, container, false);

		viewState = new ViewState(view, savedInstanceState, false);
		webView = (WebView) viewState.getContent();
		// JavaScript is needed for the HtmlAnalyzer call in onPageFinished and for
		// evaluateJavascript in onPause.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new GetPanWebViewClient(getClass().getSimpleName()));
		webView.setWebChromeClient(new WebChromeClient());
		webView.addJavascriptInterface(new HtmlAnalyzer(), "HtmlAnalyzer");
		// Example: "…?x=1" becomes "…?x=1&rnd=<token>&backurl=<return address>", which tells the
		// page where to redirect once it is done.
		String url = impl.getFullUrl() + "&rnd=" + rnd + "&backurl=" + BACK_URL;
		webView.loadUrl(url);
		FakturaLog.i("FakturaWebView", "load url: " + url);

		// The checkbox starts unchecked, and unchecked later means the added card is marked for
		// deletion.
		if(isShowCheckboxSaveCard){
			agree_save_card =(CheckboxControl) view.findViewById(R.id.check_box_agree_save_card);
			agree_save_card.setChecked(false);
			agree_save_card.setVisibility(View.VISIBLE);
		}

		FakturaApp.crashlytics.log("DROID-10448,CardWebViewFragment:118, load url =  "+withoutQuery(url));
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The view model is scoped to the activity, so the deletion list filled by notSaveCard is
		// shared with other fragments of that activity.
		viewModel = ViewModelProviders.of(getLifecycleActivity()).get(CardWebViewModel.class);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the listener that onCreateView created, so it does not outlive this view.
		AndroidBug5497Workaround.removeLayoutObserver(getLifecycleActivity(), layoutListener);
	}

	@Override
	public void setTitle() {
		// A write-off flow is titled as the payer card; any other flow is titled as the recipient
		// card.
		setTitle(impl.isWriteOff() ? R.string.payer_card : R.string.card_recipient);
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	public class GetPanWebViewClient extends WebViewClientTlsCompat {

		public GetPanWebViewClient(String fragmentName) {
			super(fragmentName);
		}

		@Override
		protected boolean actionWithUrl(String url) {
			FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, url = "+withoutQuery(url));
			// Returning true tells the base client the URL is handled, so the return address is
			// never loaded. The work is posted to the container so it runs on the main thread
			// after this callback returns.
			if(url.startsWith(BACK_URL)) {
				FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, actionWithUrl,this is url - start with BACK_URL...");
				viewState.getContainer().post(() -> {
					// "<return address>/close" means the user cancelled. Any other return URL
					// carries the card result in its parameters.
					if (url.endsWith(CLOSE_POSTFIX)) {
						FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, url.endsWith(CLOSE_POSTFIX) == true");
						onBackPressed();
					} else {
						if(FakturaApp.isKubank())
							FakturaApp.crashlytics.recordException(new Exception(
									"DROID-10448, actionWithUrl, Демо-банк - карта успешно добавленна!"
							));
						// With saving allowed, the server request runs and the card arrives later
						// through AddMpiCardListener. Otherwise a card is built at once from the
						// panmask parameter, which may be absent, as generateInnerCard's log
						// shows.
						if (impl.allowSaveAddedCard()) {
							FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, impl.allowSaveAddedCard() == true");
							addCardRequest(url);
						} else {
							FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, actionWithUrl, impl.allowSaveAddedCard() == false");
							String panmask = Request.getParameterValueByName(url, "panmask");
							addOtherCardAndReturn(generateInnerCard(panmask, url), getTargetRequestCode());
						}
					}
				});
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, onPageStarted, url = "+withoutQuery(url));
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, onPageFinished, url = "+withoutQuery(url));
			// Injects script that passes the page's html inner markup to HtmlAnalyzer.checkHtml,
			// which logs only its length.
			webView.loadUrl("javascript:HtmlAnalyzer.checkHtml(document.getElementsByTagName('html')[0].innerHTML);");
			super.onPageFinished(view, url);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// getErrorCode and getDescription exist only from API 23, so the details are logged
			// only there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, onReceivedError, error = "+error.getErrorCode());
				FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, onReceivedError, error = "+error.getDescription());
			}
			super.onReceivedError(view, request, error);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, shouldInterceptRequest, url = "+withoutQuery(url));
			return super.shouldInterceptRequest(view, url);
		}
	}

	protected static class HtmlAnalyzer {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void checkHtml(final String html) {
			FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, checkHtm, html length = "+(html == null ? 0 : html.length()));
		}
	}

	private void addCardRequest(String url) {
		FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, addCardRequest, url = "+withoutQuery(url));
		// A progress view is shown, and the request is kept in requestList along with the
		// fragment's other requests.
		viewState.setProgressAdd();
		Request request = new AddOtherCardRequest(url, rnd, impl.isWriteOff())
				.addListener(new AddMpiCardListener(this));
		requestList.add(request);
		requestManager.execute(request);
	}

	private B2PCard generateInnerCard(String pan, String url) {
		FakturaApp.crashlytics.log("DROID-10448,CardWebViewFragment, generateInnerCard, panmask present = "+(pan != null));
		FakturaApp.crashlytics.log("DROID-10448,CardWebViewFragment, generateInnerCard, url = "+withoutQuery(url));
		// Combines the masked number, the return URL, this view's token and the inner-transfer
		// flag.
		return new CardForInnerTransfer(pan, url, rnd, impl.isInner());
	}

	private static String withoutQuery(String url) {
		if (url == null)
			return null;
		int idx = url.indexOf('?');
		return idx < 0 ? url : url.substring(0, idx);
	}

	private void addOtherCardAndReturn(B2PCard card, int requestCode) {
		// The toast needs the default request code and a card that is not limited to inner
		// transfers.
		if(requestCode == CODE_FOR_SHOW_MESSAGE && card != null && !card.cardForOnlyInnerTransfer()) {
			UiUtils.showRequiredToast(getContext(), R.string.add_card_success, Toast.LENGTH_LONG);
			FakturaApp.crashlytics.log("DROID-10448, CardWebViewFragment, addOtherCardAndReturn, still they added a card... ");
		}
		// An unchecked box passes true, so the card is queued for deletion.
		if(isShowCheckboxSaveCard)
			notSaveCard(card, !agree_save_card.isChecked());
		FragmentActivity act = getLifecycleActivity();
		if(act != null){
			List<Fragment> frags = act.getSupportFragmentManager().getFragments();
			// Every fragment implementing ReturnCardHost receives the card, then the activity's
			// back action closes this screen. With no activity, nothing is delivered.
			for(Fragment f: frags){
				if(f instanceof ReturnCardHost){
					FakturaApp.crashlytics.log("DROID-10448,CardWebViewFragment, addOtherCardAndReturn, fragment instanceof ReturnCardHost == true");
					((ReturnCardHost) f).addOtherCard(card, requestCode);
				}
			}
			FakturaApp.crashlytics.log("DROID-10448,CardWebViewFragment, addOtherCardAndReturn, addOtherCardAndReturn, go away");
			act.onBackPressed();
		}
	}

	// Marks the card for deletion when the user chose not to save it
	private void notSaveCard(B2PCard card, boolean lastResult){
		// A null card is ignored. Otherwise the card is also stored as the last selected card in
		// the shared view model.
		if(lastResult && card != null){
			viewModel.getCardListForDeleting().add(card);
			viewModel.setLastSelectedCard(card);
		}
	}

	@Override
	public void onScreenView() {
		Analytics.onScreenView("screen_payer_card", null);
	}


	private void findStringInWebView(){
		// The callback gets the page markup as a JSON-encoded string. If it holds the fixed
		// session-expiry text, an exception and a "session_expired" event are recorded.
		webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
				html -> {
					if(html.contains("Время сессии")){
						FakturaApp.crashlytics.recordException(new Exception("DROID-10448, Время сессиии истекло"));
						Analytics.logEvent("session_expired");
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, so the expiry check happens whenever the user leaves the screen.
		findStringInWebView();
	}

	/**
	 * Static nested class, so it reaches the fragment only through the reference kept by its base
	 * class. setBundle reads the card under "json/addCard" and returns it with the stored request
	 * code.
	 */
	private static class AddMpiCardListener extends OverContentRequestListener<CardWebViewFragment> {
		AddMpiCardListener(CardWebViewFragment fragment) {
			super(fragment);
		}
		@Override
		public void setBundle(Bundle bundle) {
			B2PCard card = bundle.getParcelable("json/addCard");
			fragment.addOtherCardAndReturn(card, fragment.getTargetRequestCode());
		}
	}

	/**
	 * Implemented by fragments that accept the added card. addOtherCardAndReturn finds them among
	 * the activity's fragments.
	 */
	public interface ReturnCardHost {
		void addOtherCard(B2PCard card, int requestCode);
	}

}
