/*
 * Runs the avatar change from the account screen twice, through every step. CropDialogActivity
 * asks the album for an image and gets back a PNG written to the cache directory. It then starts
 * CropImageActivity for a result, receives that result and uploads. The test then fetches the
 * uploaded file from ApiServer and checks that it is square. setUp registers an account and logs
 * in through AccountHost, so the account screen opens for a logged-in user.
 */
package cn.brivovia.game9.biz.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.standin.AccountHost;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Changing the avatar from the account page: an album image is picked, cropped square in
 * CropImageActivity (zoomed in where the picture needs it) and uploaded (request 10015);
 * the page then loads the new avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobTest {
    private AccountHost host;
    private BrivoViaClientApplication app;

    @Before
    public void setUp() throws Exception {
        host = new AccountHost();
        host.startApp();
        app = host.app;
        String ucid = host.register("secret7");
        host.logIn(ucid, "secret7");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void twoAlbumImagesAreEachCroppedSquareUploadedAndShownOnTheAccountPage() throws Exception {
        // Opens the base account screen with type 1033 and takes it as the current page whose
        // avatar button is clicked.
        ActivityLauncher.launchBaseAccount(app, 1033);
        host.nextPage();
        // The upload index names each upload's file, so the second change is checked against
        // avatar_1 and not the first upload.
        changeAvatar(400, 300, 0);
        // a wide photo: the cropper zooms to its crop box
        changeAvatar(500, 260, 1);
    }

    /** Picks a photo of the size from the album, crops it and waits for the account page to load the upload. */
    private void changeAvatar(int width, int height, int upload) throws Exception {
        host.click(R.id.btn_avatar);
        Intent start = shadowOf(app).getNextStartedActivity();
        // Robolectric only records the start, so the dialog is built from that intent to go on.
        assertEquals(CropDialogActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<CropDialogActivity> dialog = Robolectric.buildActivity(CropDialogActivity.class, start).setup();
        dialog.get().findViewById(R.id.album).performClick();
        // The album button asks for an image with ACTION_PICK and request code 9162, and the
        // picked file is handed back as that request's result.
        ShadowActivity.IntentForResult pick = shadowOf(dialog.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(9162, pick.requestCode);

        File photo = new File(app.getCacheDir(), "photo" + upload + ".png");
        // A solid bitmap of the given size, saved as PNG, so the uploaded square can be decoded
        // and measured.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(dialog.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The picked image leads to crop request 6709. CropImageActivity's result is passed back
        // to the dialog under the same intent.
        ShadowActivity.IntentForResult crop = shadowOf(dialog.get()).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        cropper.get().findViewById(R.id.btn_crop_done).performClick();
        Requests.await("the crop", () -> cropper.get().isFinishing());
        ShadowActivity shadowCropper = shadowOf(cropper.get());
        assertEquals(Activity.RESULT_OK, shadowCropper.getResultCode());
        shadowOf(dialog.get()).receiveResult(crop.intent, shadowCropper.getResultCode(), shadowCropper.getResultIntent());

        // The dialog finishes once the upload is done. The account page then fetches the file, so
        // its hit count shows the new avatar was loaded.
        Requests.await("the upload", () -> dialog.get().isFinishing());
        String url = ApiServer.BASE + "/files/avatar_" + upload + ".jpg";
        host.await("the new avatar on the account page", () -> ApiServer.hits("/files/avatar_" + upload + ".jpg") > 0);
        // The stored avatar URL only has to begin with the file URL, so anything appended to it is
        // allowed.
        assertTrue(app.getAccountManager().getUserCenterInfo().userInfo.getUserAvatarUrl().startsWith(url));
        InputStream avatar = new URL(url).openStream();
        Bitmap uploaded = BitmapFactory.decodeStream(avatar);
        avatar.close();
        assertNotNull(uploaded);
        // Equal sides and a width over 100 show the crop was square and kept a usable size, for
        // both the 400x300 and the 500x260 photo.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        assertTrue(uploaded.getWidth() > 100);
    }
}
