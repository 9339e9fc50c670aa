package com.priralio.ltealive.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.Request;
import com.priralio.ltealive.AppRun;
import com.priralio.ltealive.KidsBuddyAddActivity;
import com.priralio.ltealive.KidsPairingSelectActivity;
import com.priralio.ltealive.LaunchActivity;
import com.priralio.ltealive.R;
import com.priralio.ltealive.camera.ProfileCameraActivity;
import com.priralio.ltealive.data.BuddyInfo;
import com.priralio.ltealive.gallery.MediaRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

import java.io.File;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ProfileCropActivityTest {
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    /** The screen the given one started for a result, run until it finishes, its result handed back. */
    private static void answer(Activity from, Class<? extends Activity> cls, int viewToTap) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), request.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, request).setup();
        screen.get().findViewById(viewToTap).performClick();
        assertTrue(screen.get().isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
    }

    /** The phone's camera: its picture is a red JPEG. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = PhoneCamera.class)
    public void photoTakenForANewKidsTvIsCroppedAndShownInTheList() throws Exception {
        LaunchActivity main = AppRun.signUp();
        BackEnd.addDevice("7010001", false, true);
        main.findViewById(R.id.start_service_kids).performClick();
        ActivityController<KidsPairingSelectActivity> kids = Robolectric.buildActivity(KidsPairingSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        kids.get().findViewById(R.id.kids_pairing_vn_input).performClick();
        KidsBuddyAddActivity add = MediaRun.next(kids.get(), KidsBuddyAddActivity.class);
        kids.pause();

        add.findViewById(R.id.buddy_add_profile).performClick();
        AppRun.chooseRow(AppRun.waitForDialog("프로필 사진"), 0);
        ProfileCropActivity crop = MediaRun.next(add, ProfileCropActivity.class);
        answer(crop, ProfileCameraActivity.class, R.id.profile_camera_shutter);
        crop.findViewById(R.id.buttonSave).performClick();
        assertTrue(crop.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(new File(add.getFilesDir(), "tmp.jpg").getPath());
        assertEquals(saved.getWidth(), saved.getHeight());
        // The picture fills the crop.
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) + Color.blue(middle) < 16);

        ((EditText) add.findViewById(R.id.buddy_add_nickname_edit)).append("거실");
        ((EditText) add.findViewById(R.id.buddy_add_vn_edit)).append("7010001");
        add.findViewById(R.id.btn_ok).performClick();
        AppRun.waitFor(add::isFinishing);
        String photo = new File(add.getFilesDir(), "7010001.jpg").getPath();
        assertTrue(new File(photo).exists());

        kids.resume();
        ListView list = kids.get().findViewById(R.id.kids_pairing_listview);
        AppRun.waitFor(() -> list.getChildCount() == 1 && photo.equals(((BuddyInfo) list.getItemAtPosition(0)).getProfileImgPath()));
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.kids_pairing_profile)).getTag() instanceof Request);
    }
}
