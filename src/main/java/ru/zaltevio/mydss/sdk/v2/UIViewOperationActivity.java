/*
 * Shows an operation awaiting the user's decision and sends that decision to a shared response
 * listener. The activity reads the mode from the intent and the operation from the shared user
 * options. It lists the documents, or the caption rows when there are no documents, and keeps the
 * shared selectedDocuments list in step with the checkboxes. A PDF fragment can be stacked over
 * the list to page through a document's raw or printable PDF, fetched over the network. The nested
 * adapters, popup, bottom sheet and loader dialog are the pieces of that screen, and all of them
 * are styled through MyDss appearance settings.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPDFNetworkCallback;

/**
 * Activity used to display an operation or its snippet if available.
 */
public class UIViewOperationActivity extends UIDSSActivity {
    
    @Override
    protected void setAttr() {
        // The content layout and TAG are set here, which the base activity presumably reads before
        // it inflates the screen and calls findViewsById and initInterface.
        setContentLayoutId(R.layout.dsssdk_layout_view_operation);
        setTAG(UIViewOperationActivity.class.getSimpleName());
    }
    
    private static final String TAG = "UIViewOperationActivity";
    
    private TextView btnConfirmOperation;
    private TextView btnDeclineOperation;
    private RecyclerView recyclerView;
    private DSSUsersManager.Method method;
    private boolean skipSnippet;
    private DSSOperation operation;
    private boolean isSelectionEnabled;
    private ImageView icQuestion;
    private View btnsLayout;
    private TextView selectedDocsCountView;
    
    @Override
    protected void findViewsById() {
        btnConfirmOperation = (TextView) findViewById(R.id.dsssdk_btn_confirm_operation);
        btnDeclineOperation = (TextView) findViewById(R.id.dsssdk_btn_decline_operation);
        recyclerView = (RecyclerView) findViewById(R.id.dsssdk_recyclerView);
        icQuestion = (ImageView) findViewById(R.id.dsssdk_ic_question);
        btnsLayout = findViewById(R.id.dsssdk_btns_layout);
        selectedDocsCountView = findViewById(R.id.dsssdk_selected_docs_count);
    }
    
    @Override
    protected void initInterface() {
        // The extra "data" carries a Method ordinal, and confirmation mode is the fallback when it
        // is absent. The value chooses the button label, whether Decline is shown and which result
        // Confirm sends.
        method = DSSUsersManager.Method.values()[getIntent().getIntExtra("data", DSSUsersManager.Method.ConfirmOperation.ordinal())];
        operation = DSSUsersManager.getOptions().operation;
        // The snippet list is skipped only when the options ask for it and the operation has
        // exactly one document with a raw view. In that case showOperation opens the raw PDF
        // directly, and Back leaves the activity instead of returning to a list.
        skipSnippet =
                DSSUsersManager.getOptions().skipSnippet &&
                        operation != null &&
                        operation.getDocumentCount() == 1 &&
                        operation.getDocuments()[0].isRawViewAvailable();
        // Selection needs at least one document. Without documents there are no checkboxes, and
        // the action buttons follow the non-selection path.
        isSelectionEnabled = DSSUsersManager.getOptions().isSelectionEnabled && operation != null && operation.getDocumentCount() > 0;
        initActionBar();
        initViews();
        showOperation();
    }
    
    private void initActionBar() {
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.dsssdk_ic_back);
        }
    }
    
    private void initViews() {
        
        
        selectedDocsCountView.setVisibility(View.GONE);
        // In confirmation mode the primary button reads Confirm and sends Confirm. In any other
        // mode it reads Sign and sends Sign.
        btnConfirmOperation.setText(this.method == DSSUsersManager.Method.ConfirmOperation? R.string.dsssdk_btn_confirm
                                                                   : R.string.dsssdk_btn_sign);
        btnConfirmOperation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sendResult(method == DSSUsersManager.Method.ConfirmOperation? DSSOperationsManager.OperationResult.Confirm
                                                     : DSSOperationsManager.OperationResult.Sign);
                // Both buttons are disabled after one press so that the listener gets only one
                // answer. Nothing in this class enables them again.
                btnConfirmOperation.setEnabled(false);
                btnDeclineOperation.setEnabled(false);
            }
        });
    
        // Declining only exists in confirmation mode. In signing mode the user can still leave
        // with Back, which calls the listener's no-argument response.
        btnDeclineOperation.setVisibility(method == DSSUsersManager.Method.ConfirmOperation? View.VISIBLE
                                                                    : View.GONE);
        btnDeclineOperation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sendResult(DSSOperationsManager.OperationResult.Decline);
                btnConfirmOperation.setEnabled(false);
                btnDeclineOperation.setEnabled(false);
            }
        });
    
        // Fixed size is declared because the list's own size does not depend on its item count in
        // this layout. Each item is still sized by its own content.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    
        // The info icon needs an operation that has a caption and at least one document. Without
        // documents, showOperation already shows the caption rows in the main list, so a separate
        // info sheet would repeat them.
        boolean isCaptionAvailable =
                operation != null &&
                        operation.getDescription() != null &&
                        operation.getDescription().getCaption() != null &&
                        operation.getDocumentCount() > 0;
        if(isCaptionAvailable) {
            // parseCaption may return an empty list when the caption cannot be split into rows. In
            // that case the icon stays hidden, because the bottom sheet would be empty.
            if(operation.getDescription().parseCaption().size() > 0){
                icQuestion.setVisibility(View.VISIBLE);
                icQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOperationInfo(operation);
                    }
                });
            } else {
                Logger2.logWarning(TAG, "Cannot parse operation caption, button to see operation info will NOT BE SHOWN");
                icQuestion.setVisibility(View.GONE);
            }
        } else {
            Logger2.logWarning(TAG, "Button to see operation info will NOT BE SHOWN");
            icQuestion.setVisibility(View.GONE);
        }
    }
    
    /**
     * The checkbox listener passes the negation of the box's new state, so a box that has just
     * been ticked arrives here as false and adds the document, and an unticked box arrives as true
     * and removes it. The list is shared through the user options, and whoever reads the result
     * reads it from there.
     */
    private void selectDocument(DSSOperation.DSSDocument doc, boolean isChecked) {
        if(isChecked)
            DSSUsersManager.getOptions().selectedDocuments.remove(doc);
        else
            DSSUsersManager.getOptions().selectedDocuments.add(doc);
        Logger2.logDebug(TAG, "Docs to be processed: ");
        for(DSSOperation.DSSDocument d: DSSUsersManager.getOptions().selectedDocuments)
            Logger2.logDebug(TAG, " -- " + d.getId());
        // When the selection is empty the action buttons are hidden, so nothing can be confirmed
        // or signed. The counter's text is cleared but the view stays visible.
        if(DSSUsersManager.getOptions().selectedDocuments.size() == 0) {
            btnsLayout.setVisibility(View.GONE);
            selectedDocsCountView.setText("");
        } else {
            btnsLayout.setVisibility(View.VISIBLE);
            selectedDocsCountView.setVisibility(View.VISIBLE);
            // The counter shows the selected count against the total. For example, with 2 of 5
            // documents ticked, the format string receives 2 and 5.
            selectedDocsCountView.setText(getString(R.string.dsssdk_txt_selected_docs_count, DSSUsersManager.getOptions().selectedDocuments.size(), operation.getDocumentCount()));
        }
    }
    
    @Override
    protected void startTest() {
        // Test mode answers at once with the same result the primary button would send, and skips
        // any user interaction.
        sendResult(method == DSSUsersManager.Method.ConfirmOperation? DSSOperationsManager.OperationResult.Confirm
                                             : DSSOperationsManager.OperationResult.Sign);
    }
    
    private void sendResult(DSSOperationsManager.OperationResult result) {
        // When no listener is registered the result is dropped without notice.
        if(UIManager.getResponseListener() != null)
            UIManager.getResponseListener().response(result);
    }
    
    @Override
    protected void updateUI() {
    }
    
    @Override
    protected void pause() {
    }
    
    private void showOperation(){
        // Both listeners are handed to the adapter. The menu listener opens the raw/printable
        // chooser popup, and the details listener opens the PDF view of the type chosen by the
        // adapter.
        OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener(){
            @Override
            public void onClick(DSSOperation.DSSDocument doc, View menuView) {
                showOperationMenu(doc, menuView);
            }
        };
        OnMoreDetailsListener moreDetailsListener = new OnMoreDetailsListener() {
            @Override
            public void onClick(DSSOperation.DSSDocument document, int type) {
                showPDFFragment(document, type);
            }
        };
        if(operation != null) {
            // Documents take priority over the caption. The caption rows appear in the main list
            // only for operations that have no documents.
            if(operation.getDocumentCount() > 0)
                recyclerView.setAdapter(new DocumentsAdapter(this, Arrays.asList(operation.getDocuments()), menuItemClickListener, moreDetailsListener));
            else if(operation.getDescription() != null)
                recyclerView.setAdapter(new BottomSheetFragment.OperationViewAdapter(operation.getDescription().parseCaption()));
            // The fast path preselects the single document, hides the list and opens its raw PDF
            // (type 0) straight away. The action buttons are shown because nothing remains to be
            // chosen.
            if(skipSnippet && operation.getDocuments().length == 1) {
                DSSUsersManager.getOptions().selectedDocuments = new ArrayList<>();
                DSSUsersManager.getOptions().selectedDocuments.add(operation.getDocuments()[0]);
                recyclerView.setVisibility(View.GONE);
                btnsLayout.setVisibility(View.VISIBLE);
                showPDFFragment(operation.getDocuments()[0], 0);
            } else {
                // With selection enabled, the user starts with nothing selected and the buttons
                // stay hidden until selectDocument adds something. Without selection, every
                // document is preselected, so Confirm/Sign acts on all of them.
                if(isSelectionEnabled) {
                    btnsLayout.setVisibility(View.GONE);
                    DSSUsersManager.getOptions().selectedDocuments = new ArrayList<>();
                } else {
                    btnsLayout.setVisibility(View.VISIBLE);
                    DSSUsersManager.getOptions().selectedDocuments = new ArrayList<>(Arrays.asList(operation.getDocuments()));
                }
            }
        } else
            recyclerView.setAdapter(new DocumentsAdapter(this, DSSUsersManager.getOptions().confirmedDocuments, menuItemClickListener, moreDetailsListener));
    }
    
    private void showOperationInfo(DSSOperation operation) {
        // The operation is passed directly here. The sheet's no-argument constructor rereads it
        // from the options when the system recreates the sheet.
        BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheetFragment(operation);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }
    
    private void showOperationMenu(DSSOperation.DSSDocument doc, View v) {
        ChooseMenuPopupWindow chooseMenuPopupWindow = new ChooseMenuPopupWindow();
        chooseMenuPopupWindow.createPopup(doc);
        chooseMenuPopupWindow.showAsDropDown(v);
    }
    
    /**
     * type is 0 for the raw PDF and 1 for the printable preview. It comes either from the
     * adapter's single button or from the popup's row position.
     */
    private void showPDFFragment(DSSOperation.DSSDocument doc, int type) {
        Fragment fragment = new PDFFragment(doc, type);
        // The fragment is added over the content container rather than replacing it. It is looked
        // up by PDFFragment.TAG in onBackPressed to decide whether Back closes the PDF or the
        // activity.
        getSupportFragmentManager().beginTransaction().add(R.id.dsssdk_content, fragment, PDFFragment.TAG).commit();
        if(skipSnippet)
            setTitle("");
        else {
            // In the fast path the title is cleared because no list title applies. Otherwise the
            // document info becomes the title, or an empty title when it is null or empty.
            setTitle(doc.getDocumentInfo() != null && !doc.getDocumentInfo().isEmpty()? doc.getDocumentInfo(): "");
            // In selection mode the buttons are hidden while a single document is open.
            // onBackPressed shows them again only if something is still selected.
            if(isSelectionEnabled)
                btnsLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, and only the Up arrow has an effect, acting as
        // Back.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }
    
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PDFFragment.TAG);
        // In the fast path the PDF is the whole screen, so Back skips fragment removal and leaves
        // the activity.
        if(fragment != null && !skipSnippet) {
            setTitle(R.string.dsssdk_title_view_operation);
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            if (isSelectionEnabled && DSSUsersManager.getOptions().selectedDocuments.size() > 0)
                btnsLayout.setVisibility(View.VISIBLE);
        }
        else {
            super.onBackPressed();
            if(UIManager.getResponseListener() != null) {
                // The no-argument response is sent when the user leaves without confirming,
                // signing or declining.
                UIManager.getResponseListener().response();
            }
            overridePendingTransition(R.anim.nothing, R.anim.slide_right_exit);
        }
    }
    
    @Override
    protected void applyTheme() {
        MyDss.getAppearance().applyTheme(toolbar, MyDss.getAppearance().getBaseAppearance().getMain());
        MyDss.getAppearance().applyTheme((View) findViewById(R.id.dsssdk_main_coordinator), MyDss.getAppearance().getViews().getMain());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_btn_confirm_operation), MyDss.getAppearance().getButtons().getPrimary());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_btn_decline_operation), MyDss.getAppearance().getButtons().getSecondary());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_title), MyDss.getAppearance().getLabels().getH1());
        MyDss.getAppearance().applyTheme(icQuestion, MyDss.getAppearance().getImages().getOperationInfoIcon());
        MyDss.getAppearance().applyTheme((TextView) findViewById(R.id.dsssdk_selected_docs_count), MyDss.getAppearance().getButtons().getSelectedDocuments());
    
        // A value of -1 means no status bar colour is configured. Any other value is treated as a
        // colour resource id, and setting a status bar colour needs at least Lollipop.
        if (MyDss.getAppearance().getBaseAppearance().statusBarColor != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, MyDss.getAppearance().getBaseAppearance().statusBarColor));
        }
    }
    
    @Override
    public void close(boolean showSuccessDialog){
        // When a success dialog is to be shown, the activity stays open. Closing it then is left
        // to whoever handles that dialog.
        if(!showSuccessDialog)
            finish();
    }
    
    @Override
    public void error(DSSError error){
        toast(error.getMessage());
    }
    
    @Override
    public void error(DSSNetworkError e){
        toast(e.getMessage());
    }
    
    static class OperationMenuViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        
        OperationMenuViewHolder(View v){
            super(v);
            titleView = (TextView) v.findViewById(R.id.dsssdk_txt_title);
        }
    }
    
    /**
     * Rows come from a string array resource, and the clicked row's position is passed on as the
     * PDF type. The array's first item must therefore mean the raw view (0) and the second the
     * printable view (1).
     */
    protected static class OperationMenuAdapter extends RecyclerView.Adapter<OperationMenuViewHolder>{
        public interface OnItemClickListener{
            void onClick(int position);
        }
        
        private String[] items;
        private OnItemClickListener listener;
        
        OperationMenuAdapter(Context context, OnItemClickListener listener){
            items = context.getResources().getStringArray(R.array.dsssdk_array_operation_menu);
            this.listener = listener;
        }
        
        @Override
        public int getItemCount(){
            return items.length;
        }
        
        @Override
        public void onBindViewHolder(OperationMenuViewHolder holder, final int position){
            String item = items[position];
            holder.titleView.setText(item);
    
            MyDss.getAppearance().applyTheme(holder.itemView, holder.titleView, MyDss.getAppearance().getButtons().getModal());
    
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // position is captured at bind time. This is enough because the item list is
                    // fixed for the adapter's lifetime.
                    if(listener != null)
                        listener.onClick(position);
                }
            });
        }
        
        @Override
        public OperationMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dsssdk_listitem_operation_menu, parent, false);
            return new OperationMenuViewHolder(view);
        }
    }
    
    public interface OnMenuItemClickListener {
        void onClick(DSSOperation.DSSDocument doc, View v);
    }
    
    public interface OnMoreDetailsListener {
        void onClick(DSSOperation.DSSDocument document, int type);
    }
    
    protected class ChooseMenuPopupWindow extends PopupWindow {
    
        void createPopup(DSSOperation.DSSDocument doc) {
            View view = getLayoutInflater().inflate(R.layout.dsssdk_popup_operation_menu, null);
        
            RecyclerView menuList = (RecyclerView) view.findViewById(R.id.dsssdk_recyclerView);
            menuList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // The chosen row's position becomes the PDF type for the document captured when the
            // popup was built.
            menuList.setAdapter(new OperationMenuAdapter(getApplicationContext(), new OperationMenuAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    showPDFFragment(doc, position);
                    try{
                        // Any failure of dismiss is ignored, so a popup that is already gone does
                        // not stop the PDF from opening.
                        dismiss();
                    }catch(Exception e){
                    }
                }
            }));
        
            // A focusable popup with a background drawable and outside touch enabled closes when
            // the user taps outside it. Full width and content height make it drop down under the
            // menu icon across the screen.
            setFocusable(true);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(view);
            setBackgroundDrawable(new BitmapDrawable());
            setOutsideTouchable(true);
        
        }
    }
    
    /**
     * Each document card is bound from its flags. Exactly one available view gives a single
     * details button, both views give a dots menu, and selection mode adds a checkbox tied to the
     * shared selection list.
     */
    protected class DocumentsAdapter extends RecyclerView.Adapter<DocumentViewHolder>{
        private List<DSSOperation.DSSDocument> items;
        private OnMenuItemClickListener listener;
        private OnMoreDetailsListener moreDetailsListener;
        private Animation scale;
        
        protected DocumentsAdapter(Context context, List<DSSOperation.DSSDocument> items, OnMenuItemClickListener listener, OnMoreDetailsListener moreDetailsListener) {
            this.items = items;
            this.listener = listener;
            this.moreDetailsListener = moreDetailsListener;
            // One animation instance is loaded once and reused for every menu icon tap.
            scale = AnimationUtils.loadAnimation(context, R.anim.bounce);
        }
        
        @Override
        public int getItemCount() {
            return items.size();
        }
        
        @Override
        public void onBindViewHolder(final DocumentViewHolder holder, int position) {
            final DSSOperation.DSSDocument document = items.get(position);
            if(document.getSnippet() != null) {
                boolean invert;
                try {
                    // Reading the configuration is guarded, so any failure there falls back to the
                    // normal, non-inverted rendering.
                    int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                    invert = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
                } catch (Exception e) {invert = false;}
                            
                // The snippet is HTML shown in a WebView without a base URL. In night mode the
                // WebView is forced dark only when the WebView implementation supports both
                // force-dark features.
                holder.snippetView.loadData(document.getSnippet(), "text/html; charset=UTF-8", null);
                if(invert && WebViewFeature.isFeatureSupported("FORCE_DARK") && WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                    WebSettingsCompat.setForceDark(holder.snippetView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                        WebSettingsCompat.setForceDarkStrategy(holder.snippetView.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
                    }
                }
            }
            // The exclusive or is true only when exactly one of the printable and raw views
            // exists. The button then opens that one directly: raw sends type 0, printable sends
            // type 1.
            if(document.isPrintableViewAvailable() ^ document.isRawViewAvailable()) {
                holder.moreDetailsButton.setVisibility(View.VISIBLE);
                MyDss.getAppearance().applyTheme(holder.moreDetailsButton, MyDss.getAppearance().getButtons().getDocumentSnippet());
                holder.moreDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(moreDetailsListener != null){
                            if(document.isRawViewAvailable())
                                moreDetailsListener.onClick(document, 0);
                            else
                                moreDetailsListener.onClick(document, 1);
                        }
                    }
                });
            } else {
                holder.moreDetailsButton.setVisibility(View.GONE);
            }
            // With both views available the user picks one from the popup menu instead. With
            // neither view, both the button and the icon are hidden.
            if(document.isPrintableViewAvailable() & document.isRawViewAvailable()) {
                holder.menuIcon.setVisibility(View.VISIBLE);
                MyDss.getAppearance().applyTheme(holder.menuIcon, MyDss.getAppearance().getImages().getDotsForOperations());
            } else {
                holder.menuIcon.setVisibility(View.GONE);
            }
            if(isSelectionEnabled) {
                holder.checkBoxLayout.setVisibility(View.VISIBLE);
                // The box's state comes from the shared list on every bind, so recycled rows show
                // the current selection. Matching depends on DSSDocument's equals.
                holder.checkBox.setChecked(DSSUsersManager.getOptions().selectedDocuments.contains(document));
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDocument(document, !holder.checkBox.isChecked());
                    }
                });
                MyDss.getAppearance().applyTheme(holder.checkBox, MyDss.getAppearance().getButtons().getCheckBoxes());
            } else {
                holder.checkBoxLayout.setVisibility(View.GONE);
            }

            MyDss.getAppearance().applyTheme(holder.cardView, MyDss.getAppearance().getViews().getDocumentPreview());

            MyDss.getAppearance().applyTheme(holder.snippetView, MyDss.getAppearance().getViews().getDocumentPreview());

            // This listener is set even when the icon is hidden. It plays the bounce animation and
            // then opens the popup anchored to the icon.
            holder.menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(scale);
                    if(listener != null)
                        listener.onClick(document, holder.menuIcon);
                }
            });
        }
        
        @Override
        public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dsssdk_listitem_document, parent, false);
            return new DocumentViewHolder(view);
        }
    }
    
    /**
     * Looks up every document card view once, so binding does not repeat findViewById.
     */
    static class DocumentViewHolder extends RecyclerView.ViewHolder{
        WebView snippetView;
        ImageView menuIcon;
        CardView cardView;
        AppCompatTextView moreDetailsButton;
        CheckBox checkBox;
        FrameLayout checkBoxLayout;
        
        DocumentViewHolder(View v){
            super(v);
            
            snippetView = (WebView) v.findViewById(R.id.dsssdk_webView);
            menuIcon = (ImageView) v.findViewById(R.id.dsssdk_ic_menu);
            cardView = (CardView) v.findViewById(R.id.dsssdk_cardView);
            moreDetailsButton = (AppCompatTextView) v.findViewById(R.id.document_more_details);
            checkBox = (CheckBox) v.findViewById(R.id.dsssdk_check_document);
            checkBoxLayout = (FrameLayout) v.findViewById(R.id.dsssdk_check_document_layout);
        }
    }
    
    /**
     * Shows the operation's caption as title/value rows in a bottom sheet. When the operation or
     * its description is null, no adapter is set and the sheet shows only its title.
     */
    public static class BottomSheetFragment extends BottomSheetDialogFragment {
        private DSSOperation operation;
        private RecyclerView recyclerView;
        private TextView sliderTitle;
        
        /**
         * The system recreates fragments through the no-argument constructor, so this one takes
         * the operation currently stored in the options.
         */
        public BottomSheetFragment(){
            this(DSSUsersManager.getOptions().operation);
        }
        
        public BottomSheetFragment(DSSOperation operation){
            this.operation = operation;
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dsssdk_show_operation_info, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.dsssdk_recyclerView);
            sliderTitle = (TextView) view.findViewById(R.id.dsssdk_sliderTitle);
            return view;
        }
        
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
    
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            if(operation != null && operation.getDescription() != null)
                recyclerView.setAdapter(new OperationViewAdapter(operation.getDescription().parseCaption()));
    
            MyDss.getAppearance().applyTheme(view, MyDss.getAppearance().getViews().getSlideUpView());
            MyDss.getAppearance().applyTheme(sliderTitle, MyDss.getAppearance().getLabels().getSliderTitle());
    
        }
        
        /**
         * Binds parsed caption entries, one row per entry. A row whose title is null or empty
         * shows only its value.
         */
        protected static class OperationViewAdapter extends RecyclerView.Adapter<OperationViewAdapter.CaptionViewHolder>{
    
            private List<DSSOperation.Caption> items;
            
            OperationViewAdapter(List<DSSOperation.Caption> items){
                this.items = items;
            }
    
            @Override
            public int getItemCount() {
                return items.size();
            }
        
            class CaptionViewHolder extends RecyclerView.ViewHolder{
                TextView titleView;
                TextView valueView;
            
                CaptionViewHolder(View v){
                    super(v);
                
                    titleView = (TextView) v.findViewById(R.id.dsssdk_txt_title);
                    valueView = (TextView) v.findViewById(R.id.dsssdk_txt_value);
                }
            }
        
            @Override
            public void onBindViewHolder(CaptionViewHolder holder, int position) {
                final DSSOperation.Caption caption = items.get(position);
                if(caption.getTitle() != null && !caption.getTitle().isEmpty()){
                    holder.titleView.setText(caption.getTitle());
                    holder.titleView.setVisibility(View.VISIBLE);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
                holder.valueView.setText(caption.getValue());
    
                MyDss.getAppearance().applyTheme(holder.titleView, MyDss.getAppearance().getLabels().getKey());
                
                MyDss.getAppearance().applyTheme(holder.valueView, MyDss.getAppearance().getLabels().getValue());
                
            }
    
            @Override
            public CaptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dsssdk_listitem_about_operation, parent, false);
                return new CaptionViewHolder(view);
            }
        }
    }
    
    /**
     * A full-screen dialog on a transparent background with a themed card holding a progress bar
     * and text. The owner makes it non-cancelable, so it stays until it is dismissed in code.
     */
    public static class LoaderDialogFragment extends DialogFragment {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.dsssdk_layout_progress_dialog, null);
    
            Dialog dialog = new Dialog(getActivity(), R.style.dsssdk_DialogDSSTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
    
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dsssdk_dialog_transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            
            MyDss.getAppearance().applyTheme((CardView) v.findViewById(R.id.dsssdk_loader_layout), MyDss.getAppearance().getViews().getModal());
    
            MyDss.getAppearance().applyTheme((ProgressBar) v.findViewById(R.id.dsssdk_loader_progress), MyDss.getAppearance().getViews().getProgressBar());
    
            MyDss.getAppearance().applyTheme((TextView) v.findViewById(R.id.dsssdk_loader_txt), MyDss.getAppearance().getLabels().getModalDescription());
            
            return dialog;
        }
    
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }
    }
    
    /**
     * Pages through a document's PDF inside a vertical scroll view. Each response becomes one
     * PDFView as tall as the viewport, added below the earlier ones. For the raw type one page is
     * requested at a time, and the next request fires as the user scrolls onto the last loaded
     * page. The printable type is fetched in one request.
     */
    public static class PDFFragment extends Fragment {
        
        /**
         * Number of pages asked for in each raw request.
         */
        static final int PAGE_COUNT = 1;
        static final String TAG = "PDFFragment";
        private DSSOperation.DSSDocument document;
        private int type;
        /**
         * offset is the index of the next raw page to request, so after n successful pages it
         * equals n. -1 means no more pages may be requested, either because all are loaded,
         * because the type is printable, or because a request failed.
         */
        private int offset;
        /**
         * Total pages, taken from the first successful response and kept afterwards. While it is 0
         * the scroll trigger cannot fire.
         */
        private int pgCount;
        /**
         * Viewport height, captured once on the first shown page. It sets each PDFView's height
         * and is the divisor that turns scroll position into a page number.
         */
        private int height;
        /**
         * True while a request is in flight, so scroll events cannot start a second overlapping
         * request.
         */
        private boolean loading;
        private LoaderDialogFragment loader;
        private LinearLayout pdfContent;
        private UINoInterceptScrollView pdfScrollContent;
        
        public PDFFragment(){
            // Without a document, onViewCreated removes the fragment instead of loading anything.
            this(null, 0);
        }
        
        public PDFFragment(DSSOperation.DSSDocument doc, int type){ //type = 0 (raw) or 1 (printable)
            this.document = doc;
            this.type = type;
            offset = 0;
            pgCount = 0;
        }
    
        /**
         * Draws separators on each rendered page. When a main background colour resource is set,
         * the strip above the top edge and the strip below the bottom edge, each extending
         * cornerSize into the page, are filled with that colour. A stroked line is then drawn
         * across the page at cornerSize inside its top and bottom edges. For example, with
         * pageHeight 800 and displayedPage 1, the lines fall at y = 820 and y = 1580.
         */
        private void drawSplit(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
            Log.e("PDF", "onDraw:: pageHeight = " + pageHeight + ", displayedPage = " + displayedPage);
            Log.e("PDF", "onDraw:: canvas = " + canvas.getHeight());
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#dd000000"));
            int cornerSize = 20;
        
            float topOfPage = displayedPage * pageHeight;
            float bottomOfPage = (displayedPage + 1) * pageHeight;
            // The filled strips reach half a page height short of the canvas height beyond the
            // page edges, so the space between pages is painted over.
            float offsetOfFullDisplayingCanvas = canvas.getHeight() - pageHeight / 2;
            
            // backgroundColor is used as a colour resource id, and a value of 0 or below means no
            // fill is painted.
            if(MyDss.getAppearance().getViews().getMain().backgroundColor >
                    0) {
                Paint white = new Paint();
                white.setStyle(Paint.Style.FILL);
                white.setColor(ContextCompat.getColor(getContext(), MyDss.getAppearance().getViews().getMain().backgroundColor));
                canvas.drawRect(0f, topOfPage - offsetOfFullDisplayingCanvas, pageWidth, topOfPage + cornerSize, white);
                canvas.drawRect(0f, bottomOfPage - cornerSize, pageWidth, bottomOfPage + offsetOfFullDisplayingCanvas, white);
            }
            float left = topOfPage + cornerSize;
            float right = topOfPage + cornerSize;
            canvas.drawLine(0, left, pageWidth, right, paint);
            
            left = bottomOfPage - cornerSize;
            right = bottomOfPage - cornerSize;
            canvas.drawLine(0, left, pageWidth, right, paint);
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }
        
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            View view = inflater.inflate(R.layout.dsssdk_show_pdf_info, container, false);
            pdfContent = (LinearLayout) view.findViewById(R.id.dsssdk_pdfContent);
            pdfScrollContent = (UINoInterceptScrollView) view.findViewById(R.id.dsssdk_pdfScrollContent);
            pdfScrollContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Pages are counted from 1 in viewport-height steps. With height 1000 and
                    // scrollY 1500, page is 2, and if offset is also 2 the third raw page (index
                    // 2) is fetched, provided pages remain and nothing is loading.
                    int page = scrollY/height + 1;
                    if(offset != -1 && offset < pgCount && !loading && offset == page)
                        loadPDF();
                }
            });
            // For the printable type, touch on the outer scroll view is switched off from the
            // start. For the raw type, it is switched on and off per page by the PDF's zoom in
            // showPDF.
            if(type == 1){
                pdfScrollContent.setEnableTouch(false);
            }

            MyDss.getAppearance().applyTheme(pdfScrollContent, MyDss.getAppearance().getViews().getMain());

            return view;
        }
        
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // A null document only comes from the no-argument constructor, and the fragment then
            // removes itself straight away.
            if(document != null)
                loadPDF();
            else
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        
        private void hideLoader(){
            if(loader != null) {
                try {
                    // A failed dismiss is ignored. The reference is cleared either way, so the
                    // next showLoader starts fresh.
                    loader.dismiss();
                } catch (Exception e) {}
                loader = null;
            }
        }
        
        private void loadPDF(){
            
            DSSPDFNetworkCallback callback = new DSSPDFNetworkCallback(){
                @Override
                public void error(DSSNetworkError e){
                    hideLoader();
                    // Setting -1 after an error stops both the scroll trigger and the chained load
                    // in showPDF, so a failed page is not retried automatically.
                    offset = -1;
                    ((UIDSSActivity) getActivity()).toast(e.getMessage());
                    loading = false;
                }
    
                @Override
                public void success(byte[] bytes, int pageCount) {
                    loading = false;
                    // Only raw requests advance the offset. The printable request has already set
                    // it to -1 before it was sent.
                    if (type == 0)
                        offset += 1;
                    if (pgCount == 0)
                        pgCount = pageCount;
                    // Once every page has been requested, -1 ends paging. For example, with 3
                    // pages, the offset goes 1, 2, 3 and then becomes -1.
                    if (offset >= pgCount)
                        offset = -1;
                    showPDF(bytes);
                }
            };
        
            // The flag and loader are set before the request starts, so a scroll event that
            // arrives meanwhile is ignored.
            loading = true;
            showLoader();
            switch (type) {
                case 0:
                    // Raw pages are fetched for the options' current user, PAGE_COUNT pages
                    // starting at offset.
                    DSSOperationsManagerNonQual.getDocumentRawPDF(DSSUsersManager.getOptions().user, document.getId(), offset, PAGE_COUNT, callback);
                    break;
                case 1:
                    // The preview arrives whole, so paging is switched off before the request is
                    // made.
                    offset = -1;
                    DSSOperationsManagerNonQual.getDocumentPreview(DSSUsersManager.getOptions().user, document.getId(), callback);
                    break;
            }
        }
    
        private void showLoader() {
            loader = new LoaderDialogFragment();
            loader.setCancelable(false);
            // A loader is created for each request, and hideLoader dismisses the latest one.
            loader.show(getActivity().getSupportFragmentManager(), "loaderDialog");
        }
        
        private void showPDF(byte[] bytes){
            // The height is read when the first page arrives, once the scroll view has been laid
            // out, and is then fixed for later pages.
            if(height == 0)
                height = pdfScrollContent.getHeight();
        
            PDFView pdfView = (PDFView) getLayoutInflater().inflate(R.layout.dsssdk_listitem_pdf_info, null);
            pdfView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            pdfContent.addView(pdfView);
            // Each page fits the view's width, and every rendered layer gets the separators drawn
            // by drawSplit.
            pdfView.fromBytes(bytes).pageFitPolicy(FitPolicy.WIDTH).onDraw(new OnDrawListener() {
                @Override
                public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                    drawSplit(canvas, pageWidth, pageHeight, displayedPage);
                }
            }).fitEachPage(true).onPageScroll(new OnPageScrollListener() {
                @Override
                public void onPageScrolled(int page, float positionOffset) {
                    if(type == 0) {
                        // For raw pages, the outer scroll view takes touches only at minimum zoom.
                        // When the user has zoomed in, gestures stay with the PDF view.
                        pdfScrollContent.setEnableTouch(pdfView.getZoom() == pdfView.getMinZoom());
                    }
                }
            }).load();
    
            hideLoader();
            // Right after the first raw page, a second page is loaded at once if one exists. This
            // gives the scroll view room to scroll onto page 2, which is where the scroll trigger
            // looks for offset 2.
            if(!loading && offset == 1 && offset < pgCount) {
                loadPDF();
            }
        }
    }
}
