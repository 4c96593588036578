/*
 * Tests the support e-mail form and the FAQ against the test server. @Before signs in Ada with an
 * e-mail for every test, and a test that needs an account without one stores a second login over
 * it. Requests are checked in server.state's support_requests, whose last entry is the one just
 * sent. Each test waits for the confirmation dialog before reading the server state.
 */
package com.garvivex.support;

import static com.garvivex.ScreenDriver.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.faq.FaqActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Support: an e-mail to support with a picture, the empty form, the FAQ. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends LiveServer {

    @Before
    public void signIn() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\",\"email\":\"ada@example.com\"}");
    }

    private static Activity emailForm() {
        return open(new Intent(RuntimeEnvironment.getApplication(), EmailSupportActivity.class));
    }

    @Test
    public void anEmailWithAPictureIsStoredByTheServer() throws Exception {
        Activity form = emailForm();
        // Permissions are granted before Add image is tapped, and the test then expects the tap to
        // have started an activity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.btnAddImage).performClick();
        // A 4 by 4 PNG is written to the cache directory and returned as the picked picture
        // through its file Uri.
        File picture = new File(form.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult answers the very intent the tap started, so the form handles the result as
        // its own picker's.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ((EditText) form.findViewById(R.id.etComment)).setText("No data since I landed.");
        form.findViewById(R.id.btnSubmit).performClick();

        // Waiting for the confirmation first means the request is stored before the server state
        // is read.
        assertTrue(idleUntil(() -> dialogTexts().stream().anyMatch(text -> text.contains("We received your message"))));
        JsonArray stored = server.state.get("support_requests").getAsJsonArray();
        // The last entry is taken because earlier tests may have stored requests too.
        JsonObject request = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("1001", request.get("user_id").getAsString());
        assertEquals("ada@example.com", request.get("email").getAsString());
        assertEquals("No data since I landed.", request.get("comment").getAsString());
        // The stored picture must be the Base64 of the file's exact bytes, so the app sends the
        // picked file unchanged.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(picture.toPath())),
                request.getAsJsonArray("pictures").get(0).getAsString());
    }

    @Test
    public void withoutAnAccountEmailTheCommentSentIsTheOneOnTheFormWhenTheEmailIsGiven() {
        // Replaces the @Before login with one lacking an e-mail, so submitting asks for an
        // address.
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        Activity form = emailForm();
        EditText comment = form.findViewById(R.id.etComment);
        comment.setText("First");
        form.findViewById(R.id.btnSubmit).performClick();
        // The e-mail dialog is found by its btnApply button; cancelling it leaves the form as it
        // was.
        Dialog askEmail = shownDialog(R.id.btnApply);
        askEmail.findViewById(R.id.btnCancel).performClick();
        comment.setText("Second");
        // The test types into askEmail as it got it after the first submit, so it expects the
        // second submit to show that same dialog again.
        form.findViewById(R.id.btnSubmit).performClick();
        ((EditText) askEmail.findViewById(R.id.etEmailAddress)).setText("ada@example.com");
        askEmail.findViewById(R.id.btnApply).performClick();

        assertTrue(idleUntil(() -> dialogTexts().stream().anyMatch(text -> text.contains("We received your message"))));
        JsonArray stored = server.state.get("support_requests").getAsJsonArray();
        // The stored comment is Second, the text on the form when the address was given, not First
        // from the cancelled try.
        assertEquals("Second", stored.get(stored.size() - 1).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        Activity form = emailForm();
        // Counted first so the check below proves that nothing was stored.
        int stored = server.state.get("support_requests").getAsJsonArray().size();
        form.findViewById(R.id.btnSubmit).performClick();
        TextView error = form.findViewById(R.id.tvCommentError);
        assertTrue(idleUntil(error::isShown));
        // The expected error is read from the txt_require_support_description resource, so the
        // check follows the app's own text.
        assertEquals(form.getString(R.string.txt_require_support_description), error.getText().toString());
        assertEquals(stored, server.state.get("support_requests").getAsJsonArray().size());
    }

    @Test
    public void aQuestionOfTheFaqOpensItsAnswer() {
        Activity faq = open(new Intent(RuntimeEnvironment.getApplication(), FaqActivity.class));
        RecyclerView questions = faq.findViewById(R.id.rvFaqList);
        // The FAQ list must show exactly three questions before a row is read.
        assertTrue(idleUntil(() -> questions.getChildCount() == 3));
        // The expected texts come from the server's en-us FAQ: the second row must show the second
        // entry's title and open its description.
        JsonObject second = server.state.get("faq", "en-us").getAsJsonArray().get(1).getAsJsonObject();
        assertEquals(second.get("title").getAsString(),
                ((TextView) questions.getChildAt(1).findViewById(R.id.tvQuestion)).getText().toString());
        questions.getChildAt(1).performClick();
        Activity answer = next(faq);
        assertTrue(shownTexts(answer).contains(second.get("description").getAsString()));
    }

    /**
     * Collects the texts of the dialogs still showing, through LiveServer's texts.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }
}
