package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.DocViewRequest;
import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.multibank.model.State;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.view.StateView;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.network.request.Request;

/**
 * Details of one of the bank's documents (an application for a product): the document from the
 * list is in the arguments, its full view is asked from the server and laid out by the subclass in
 * setDocViewData. The menu sends the printed form by e-mail and, where the subclass allows it,
 * revokes the application.
 */
public abstract class AbstractDocFragment extends DataDroidFragment {

    protected static final String ARG_DOC = "arg_doc_for_fragment_key";
    protected static final String SAVED_DOC_VIEW = "saved_bundle_data";

    protected Document doc;
    protected ViewState viewState;
    protected PropsHelper propsHelper;

    protected static Bundle createArguments(Document doc) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_DOC, doc);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doc = getArguments() == null ? null : getArguments().getParcelable(ARG_DOC);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_doc, container, false);
        viewState = new ViewState(root, savedInstanceState, true);
        propsHelper = new PropsHelper((LinearLayout) root.findViewById(R.id.props), true);
        View repeat = viewState.getRepeatBtn();
        if (repeat != null) {
            repeat.setOnClickListener(v -> requestDocView());
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored screen shows the saved view again; a new one asks the server for it.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_DOC_VIEW)) {
            setDocViewData(savedInstanceState);
        } else {
            requestDocView();
        }
    }

    protected void requestDocView() {
        if (doc == null) {
            viewState.setEmptyShow(R.string.no_objects);
            return;
        }
        Request request = DocViewRequest.requestDoc(doc.getKind(), doc.getId());
        if (request == null) {
            // No separate view for this kind: the subclass shows what the list gave.
            setDocViewData(null);
            return;
        }
        viewState.setProgressShow();
        sendRequest(request.addListener(new DocViewListener(this)));
    }

    /**
     * Lays the document out; the bundle holds the loaded view under "saved_bundle_data", or is
     * null when there is none.
     */
    public abstract void setDocViewData(Bundle data);

    public abstract DialogFragment createSendPrintedFormDialog();

    /**
     * The rows every document has: its number and date, the product and the states it went
     * through (the document's current state when the view brought none).
     */
    protected void showCommonProps(ArrayList<State> states) {
        if (states == null && doc.getState() != null) {
            states = new ArrayList<>();
            states.add(doc.getState());
        }
        if (states != null) {
            ((StateView) viewState.getContent().findViewById(R.id.state))
                    .setStates(doc, states, getLifecycleActivity());
        }
        propsHelper.addPropsView(R.string.doc_number, doc.getNumber());
        propsHelper.addPropsView(R.string.doc_date, doc.getDate());
        propsHelper.addPropsView(R.string.doc_product, doc.getProductName());
    }

    public void createRevokeReasonFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_send_application, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_btn) {
            showDialog(createSendPrintedFormDialog());
            return true;
        } else if (item.getItemId() == R.id.revoke_btn) {
            createRevokeReasonFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle() {
        if (doc != null && getContext() != null) {
            setTitle(doc.getName(getContext()));
        }
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    protected static class DocViewListener extends InsteadOfContentRequestListener<AbstractDocFragment> {

        DocViewListener(AbstractDocFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.setDocViewData(bundle);
        }
    }
}
