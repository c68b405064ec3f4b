/*
 * Tests operations run through DSSOperationsManager against a DssServer. Before each test a fresh
 * server starts, the non-qualified SDK is initialised, a user is stored under a PIN and one
 * operation is added for that user's key. decide starts confirmOperation, waits for
 * UIViewOperationActivity, presses the given button and returns what the callback got. The tests
 * then compare the server's state for the operation, the operation list and the history. Every
 * callback writes into an AtomicReference that DssTestSupport.await polls while it runs the main
 * looper, and tearDown resets the SDK and stops the server.
 */
package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDocumentIdNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignResultNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsHistoryCallback;
import stubs.dss.DssServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DssOperationsTest {

    private DssServer server;
    private DSSUser user;
    /**
     * The id the server gave the operation added in setUp; tests read the operation's server-side
     * state through it.
     */
    private String operationId;

    @Before
    public void setUp() throws Exception {
        server = DssTestSupport.startServer();
        DssTestSupport.initNonQual();
        user = DssTestSupport.storedUser(server, "246810");
        // Added under the stored user's key id, so listOperations for this user returns exactly
        // this operation.
        operationId = server.addOperation(user.getMyDSSKeyID(), "Платёжное поручение № 15", "Оплата по счёту 42", "Payment order 15");
    }

    @After
    public void tearDown() {
        DssTestSupport.shutdown(server);
    }

    /** Opens the operation on the SDK's screen and presses the button; returns what the callback got. */
    private Object decide(DSSOperation operation, int button) {
        // Holds the ApproveRequest on success, or the string "error" on failure, so the caller
        // tells the two apart by type.
        AtomicReference<Object> result = new AtomicReference<>();
        DSSOperationsManager.confirmOperation(user, operation, DSSOperationsManager.SignMode.Online, false, false,
                new DSSApproveRequestNetworkCallback() {
                    @Override public void success(DSSOperationsManager.ApproveRequest request) { result.set(request); }
                    @Override public void error(DSSOperationsManager.ApproveRequest request) { result.set("error"); }
                });
        UIViewOperationActivity screen = DssTestSupport.awaitActivity(UIViewOperationActivity.class);
        // The screen must list exactly one document before the button is pressed.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.dsssdk_recyclerView)).getAdapter().getItemCount());
        screen.findViewById(button).performClick();
        // The callback fires only after the button press has been handled in the background, so
        // this waits while the looper runs.
        DssTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void confirmedOperationLeavesListAndShowsInHistory() {
        DSSOperation[] operations = DssTestSupport.listOperations(user);
        assertEquals(1, operations.length);
        assertEquals("Платёжное поручение № 15", operations[0].getDescription().getCaption());

        Object result = decide(operations[0], R.id.dsssdk_btn_confirm_operation);
        assertTrue(result instanceof DSSOperationsManager.ApproveRequest);
        assertEquals(1, ((DSSOperationsManager.ApproveRequest) result).getConfirmedDocuments().size());
        // Confirming sets the operation to Confirmed on the server and removes it from the user's
        // list.
        assertEquals("Confirmed", server.operationState(operationId));
        assertEquals(0, DssTestSupport.listOperations(user).length);

        AtomicReference<DSSOperationsHistory> history = new AtomicReference<>();
        // Errors are ignored here, so a failing history call shows up as await's timeout rather
        // than as an assertion.
        DSSUsersManager.getOperationsHistory(user, 50, 0, null, new DSSOperationsHistoryCallback() {
            @Override public void success(DSSOperationsHistory operations) { history.set(operations); }
            @Override public void error(DSSNetworkError error) { }
        });
        DssTestSupport.await(() -> history.get() != null);
        assertTrue(history.get().listRecords().get(0).getText().contains("Платёжное поручение № 15"));
    }

    @Test
    public void operationScreenShowsInfoSheetAndDocument() {
        DSSOperationsManager.confirmOperation(user, DssTestSupport.listOperations(user)[0], DSSOperationsManager.SignMode.Online, false, false, null);
        UIViewOperationActivity screen = DssTestSupport.awaitActivity(UIViewOperationActivity.class);
        RecyclerView documents = screen.findViewById(R.id.dsssdk_recyclerView);
        // The list is measured and laid out by hand at 1080×1920 so that its view holders exist;
        // findViewHolderForAdapterPosition(0) below depends on this.
        documents.measure(0, 0);
        documents.layout(0, 0, 1080, 1920);

        // The question icon opens a BottomSheetFragment; the wait ends only once the fragment has
        // a view to search.
        screen.findViewById(R.id.dsssdk_ic_question).performClick();
        DssTestSupport.await(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof UIViewOperationActivity.BottomSheetFragment && f.getView() != null));
        View sheet = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UIViewOperationActivity.BottomSheetFragment).findFirst().get().getView();
        RecyclerView rows = sheet.findViewById(R.id.dsssdk_recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());

        // The first document's menu icon opens a popup window; its list is laid out at 600×400 so
        // that getChildAt(0) has a child to click.
        documents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dsssdk_ic_menu).performClick();
        RecyclerView menu = org.robolectric.Shadows.shadowOf(DssTestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.dsssdk_recyclerView);
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 400);
        menu.getChildAt(0).performClick();
        // The first menu entry loads the document into the PDF container; the wait ends when that
        // container has a child, which must be a PDFView.
        DssTestSupport.await(() -> {
            View pdf = screen.findViewById(R.id.dsssdk_pdfContent);
            return pdf != null && ((ViewGroup) pdf).getChildCount() > 0;
        });
        assertTrue(((ViewGroup) screen.findViewById(R.id.dsssdk_pdfContent)).getChildAt(0) instanceof PDFView);
    }

    @Test
    public void uploadedDocumentIsSignedOnOperationScreen() {
        AtomicReference<Object> docId = new AtomicReference<>();
        // The id or the error goes into one reference; the (String) cast below takes the upload's
        // success for granted.
        DSSOperationsManager.uploadDocument(user, "Договор", "contract.pdf", "application/pdf", DssServer.pdf("Contract"),
                new DSSDocumentIdNetworkCallback() {
                    @Override public void success(String id) { docId.set(id); }
                    @Override public void error(DSSNetworkError error) { docId.set(error); }
                });
        DssTestSupport.await(() -> docId.get() != null);
        AtomicReference<Object> signed = new AtomicReference<>();
        // Signing opens the operation screen, and the sign result comes only after the confirm
        // button on that screen is pressed.
        DSSOperationsManager.signDocuments(user, new ArrayList<>(Collections.singletonList((String) docId.get())),
                new DSSOperationsManager.SignParams(), new DSSSignResultNetworkCallback() {
                    @Override public void success(DSSOperationsManager.SignResults[] results) { signed.set(results); }
                    @Override public void error(DSSNetworkError error) { signed.set(error); }
                });
        DssTestSupport.awaitActivity(UIViewOperationActivity.class).findViewById(R.id.dsssdk_btn_confirm_operation).performClick();
        DssTestSupport.await(() -> signed.get() != null);
        // On failure, describe puts the error's type and message into the assertion text.
        assertTrue(DssTestSupport.describe(signed.get()), signed.get() instanceof DSSOperationsManager.SignResults[]);
        assertEquals("Signed", ((DSSOperationsManager.SignResults[]) signed.get())[0].getStatus());
    }

    @Test
    public void declinedOperationIsDeclinedOnServer() {
        // The decline button ends the operation as Declined on the server.
        decide(DssTestSupport.listOperations(user)[0], R.id.dsssdk_btn_decline_operation);
        assertEquals("Declined", server.operationState(operationId));
    }
}
