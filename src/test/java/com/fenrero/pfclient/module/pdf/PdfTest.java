/*
 * Tests the documents screen against the stub server. The first test presses a PDF button and
 * confirms the dialog, then plays the system's part: it fetches the request's URI into its
 * destination, marks the request successful, adds a PDF viewer to the package manager and delivers
 * the completion broadcast to the app's receiver. It then expects a chooser for the file. The
 * second test opens a group, taps a remote document and checks the single request that follows:
 * its query, User-Agent and status.
 */
package com.fenrero.pfclient.module.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.pdf.ui.fragment.PDFFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.Request;
import stubserver.StubServer;

/** The pdfs button: a PDF downloads into Downloads, a remote document is asked for signed. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class; both tests load their lists and files from it.
        AppDriver.startServer();
    }

    /**
     * Casts every child of the layout to Button, so a non-button child throws ClassCastException.
     * The first match by text wins, and no match raises an AssertionError naming the text.
     */
    private static Button button(View root, int list, String name) {
        LinearLayout buttons = (LinearLayout) root.findViewById(list);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(name)) {
                return (Button) buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + name);
    }

    @Test
    public void aPdfDownloadsIntoDownloadsAndOpens() throws Exception {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Documents");
        View root = AppDriver.currentFragment(main).getView();
        TextView preamble = (TextView) root.findViewById(R.id.fragment_pdfs_preamble);
        assertEquals("Town documents to download.", preamble.getText().toString());
        assertEquals(View.VISIBLE, preamble.getVisibility());
        // The result is unused; the call only asserts that this second button exists.
        button(root, R.id.fragment_pdfs_pdfs, "Waste calendar");
        button(root, R.id.fragment_pdfs_pdfs, "Budget 2024").performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download budget-2024.pdf to your Downloads folder?",
                ((TextView) ask.findViewById(R.id.dialog_pdf_download_message)).getText().toString());
        // Accepting queues one request with DownloadManager and shows a toast; nothing is fetched
        // yet.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("The download has started.", ShadowToast.getTextOfLatestToast());

        // The download manager's part: fetch what the request names into its destination, mark
        // it done and announce it (a PDF viewer is installed, as on a device).
        ShadowDownloadManager manager = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        // The shadow assigns the id, so the single request is found by scanning up from 0. A
        // request count of 1 guarantees the loop stops.
        long id = 0;
        while (manager.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        assertEquals("http://localhost:8089/pdf/budget-2024.pdf", request.getUri().toString());
        File target = new File(request.getDestination().getPath());
        // The destination must be the public Downloads directory under the file's own name. Both
        // sides are canonicalised so that different spellings of the same path compare equal.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "budget-2024.pdf").getCanonicalPath(), target.getCanonicalPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // Files.copy without options throws FileAlreadyExistsException if the target is
            // already there.
            Files.copy(in, target.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Without an activity that handles application/pdf, the chooser's inner intent would
        // resolve to nothing. The last assertion counts exactly this one viewer.
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.View");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addDataType("application/pdf");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        // On a device the receiver gets the activity it was registered on as its context
        // (Robolectric would hand it the base context), so it is called as the device does.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // Each registered receiver whose filter has the completion action is called directly, with
        // the activity as context and the request id as extra.
        for (ShadowApplication.Wrapper w : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                w.getBroadcastReceiver().onReceive(main, done);
            }
        }
        AppDriver.idle();

        // The downloaded file holds exactly the bytes the server serves.
        assertArrayEquals(StubServer.content().bytes("pdf/budget-2024.pdf"), Files.readAllBytes(target.toPath()));
        // The app answers completion with a chooser wrapping a view intent of type
        // application/pdf, and exactly one installed activity resolves it.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals(main.getPackageManager().queryIntentActivities(view, 0).size(), 1);
    }

    @Test
    public void aRemoteDocumentIsAskedForSigned() {
        MainScreenActivity main = AppDriver.openMain();
        AppDriver.press(main, "Documents");
        // Council is a button in the group list. Tapping it shows another PDFFragment, titled with
        // the group name and with its own preamble.
        button(AppDriver.currentFragment(main).getView(), R.id.fragment_pdfs_grouplist, "Council").performClick();
        AppDriver.idle();
        PDFFragment group = (PDFFragment) AppDriver.currentFragment(main);
        assertEquals("Council", main.getActionBar().getTitle().toString());
        assertEquals("Papers of the town council.",
                ((TextView) group.getView().findViewById(R.id.fragment_pdfs_preamble)).getText().toString());
        // Empties the request log, so the lookup below sees only what the document tap asked for.
        StubServer.clearRequests();
        button(group.getView(), R.id.fragment_pdfs_pdfs, "Council minutes").performClick();
        AppDriver.idle();
        List<Request> asked = StubServer.requests("GET", "/api/app/demo/cmsdr/17/");
        assertEquals(1, asked.size());
        // The part after '?' must match exactly, order included: version, language, then the API
        // key.
        assertEquals("v=1.0&lang=en&apikey=pf-demo-key", asked.get(0).pathAndQuery().split("\\?")[1]);
        assertEquals("PF Android HMAC GET", asked.get(0).header("User-Agent"));
        // The stub server answered the request with status 200.
        assertEquals(200, asked.get(0).status());
    }
}
