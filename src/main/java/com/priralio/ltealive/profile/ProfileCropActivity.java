/*
 * Lets the user choose a profile picture from a camera or gallery screen, shows it in a zoomable
 * view, and saves a masked copy of what is on screen. onCreate reads the intent extras and opens
 * the camera screen (request code 0) or the gallery screen (request code 1). onActivityResult
 * decodes the returned image scaled to the screen, rotates gallery images by their EXIF
 * orientation, and hands the image to the PhotoViewAttacher. The save button captures the view,
 * masks it through ImageUtils, writes it as a JPEG to app-private storage under the profile name,
 * and records the name and path through CallDb. A result other than RESULT_OK closes the screen.
 */
package com.priralio.ltealive.profile;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import com.priralio.ltealive.BaseActivity;
import com.priralio.ltealive.R;
import com.priralio.ltealive.camera.ProfileCameraActivity;
import com.priralio.ltealive.data.ProfileInfo;
import com.priralio.ltealive.db.CallDb;
import com.priralio.ltealive.gallery.GalleryActivity;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.CurrentActivityTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ProfileCropActivity extends BaseActivity {

    /**
     * Extra key for the image source. onCreate compares its value against PROFILE_TYPE_CAMERA and
     * PROFILE_TYPE_GALLERY, and any other value opens neither screen.
     */
    public static final String PROFILE_TYPE         = "TYPE";
    public static final String PROFILE_TYPE_GALLERY = "TYPE_GALLERY";
    public static final String PROFILE_NAME         = "PROFILE_NAME";
    public static final String PROFILE_PATH         = "PROFILE_PATH";

    public static final String PROFILE_TYPE_CAMERA = "TYPE_CAMERA";

    CookieCutterImageView mProfileImage;

    /**
     * onCreate overwrites this default with the extra, so a missing extra leaves it null rather
     * than camera.
     */
    String profileType = PROFILE_TYPE_CAMERA;
    String profileName;
    String profilePath;

    PhotoViewAttacher mAttacher;

    /**
     * Set by logScaledSize each time an image is loaded, from the bitmap's size scaled to the
     * display density.
     */
    int mScaledWidth  = 0;
    int mScaledHeight = 0;

    ImageButton cancelButton;
    ImageButton saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_crop_activity);

        Logger.d(3, "onCreate ");

        mProfileImage    = (CookieCutterImageView) findViewById(R.id.profile_image);
        profileType      = getIntent().getStringExtra(PROFILE_TYPE);
        profileName      = getIntent().getStringExtra(PROFILE_NAME);
        profilePath      = getIntent().getStringExtra(PROFILE_PATH);

        // The attacher adds pinch zoom and panning to the image view, up to ten times. onDestroy
        // releases it.
        mAttacher = new PhotoViewAttacher(mProfileImage);
        mAttacher.setZoomable(true);
        mAttacher.setMaximumScale(10);
        mAttacher.canZoom();

        cancelButton = (ImageButton) findViewById(R.id.buttonCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (ImageButton) findViewById(R.id.buttonSave);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawing cache holds the view as it is drawn, with the attacher's zoom and
                // pan applied, so the saved picture is the part the user framed.
                mProfileImage.setDrawingCacheEnabled(true);
                Bitmap original = mProfileImage.getDrawingCache();

                // ImageUtils class 에 정의한 비트맵 처리 메소드를 호출합니다.
                Bitmap masked = ImageUtils.createMaskedBitmap(ProfileCropActivity.this, original);

                // Without a name every save goes to "tmp", so each unnamed save overwrites the
                // same tmp.jpg.
                if (profileName == null || profileName.length() == 0) {
                    profileName = "tmp";
                }

                /* Save in internal*/
                saveBitmapToInternal(masked, profileName);

                // The path is rebuilt to match where openFileOutput writes: the files directory
                // plus the name plus ".jpg". It must stay in step with the filename in
                // saveBitmapToInternal. Save errors only print a stack trace, so the record is
                // inserted whether or not the file was written.
                String absPath = getFilesDir().getAbsolutePath();
                String path = absPath + "/" + profileName + ".jpg";
                Logger.d(3, "path : " + path);

                ProfileInfo profileInfo = new ProfileInfo();

                profileInfo.setVN(profileName);
                profileInfo.setImgPath(path);

                CallDb.insertProfileInfo(ProfileCropActivity.this, profileInfo);

                finish();
            }
        });

        // Opening the chosen screen here means the image only arrives later, through
        // onActivityResult with the matching request code.
        if (profileType != null && profileType.equals(PROFILE_TYPE_CAMERA)) {
            openCamera();

        } else if(profileType != null && profileType.equals(PROFILE_TYPE_GALLERY)) {
            openGallery();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d(3, "onResume");

        /* 최상위 액티비티 */
        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(ProfileCropActivity.class.getSimpleName(), this);
    }

    @Override
    protected void onPause() {
        Logger.d(3, "onPause");
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(3, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(3, "onStop");
    }

    @Override
    protected void onDestroy() {
        Logger.d(3, "onDestroy");
        super.onDestroy();
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(3, "onActivityResult : " + requestCode + "resultCode : " + resultCode);

        // A cancelled or failed pick also closes this screen, so the user goes straight back to
        // the caller.
        if (resultCode != RESULT_OK) {
            this.finish();
            return;
        }

        switch (requestCode) {
            case 0: {
                // The camera screen returns a URI string under "DATA". Unlike the gallery branch,
                // no EXIF rotation is applied here, and a null string leaves the view empty.
                String strUri = data.getStringExtra("DATA");
                Logger.d(3, "StrUri : " + strUri);
                if (strUri != null) {
                    try {
                        // InputStream 객체로 이미지 읽는 메소드 호출
                        Uri uri = Uri.parse(strUri);

                        Point ss = ImageUtils.getScreenSize(this);
                        Bitmap bit = ImageUtils.decodeUriToScaledBitmap(this,
                                uri,
                                ss.x,
                                ss.y);
                        mProfileImage.setImageBitmap(bit);
                        Logger.d(3, "screenSize x : " + ss.x + " y : " + ss.y);
                        logScaledSize(bit);
                        // The attacher is told about the new drawable so it rebuilds its display
                        // matrix for the new size.
                        mAttacher.update();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case 1: {
                try {
                    // 선택한 이미지에서 비트맵 생성
                    String path = data.getStringExtra("PROFILE_PATH");

                    Uri uri = null;
                    if (path != null) {
                        uri = getUriFromPath(path);
                    }

                    Point ss = ImageUtils.getScreenSize(this);
                    Bitmap bit = ImageUtils.decodeUriToScaledBitmap(this,
                            uri,
                            ss.x,
                            ss.y);

                    ExifInterface exif = new ExifInterface(path);
                    int exifOrientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    // For example ORIENTATION_ROTATE_90 gives 90, so a 400x300 bitmap becomes
                    // 300x400 before it is shown. Any exception in this branch is only logged, and
                    // the view keeps its previous image.
                    int rotate = exifOrientationToDegrees(exifOrientation);
                    bit = rotate(bit, rotate);

                    // 이미지 표시
                    mProfileImage.setImageBitmap(bit);
                    Logger.d(3, "screenSize x : " + ss.x + " y : " + ss.y);
                    logScaledSize(bit);
                    // The attacher is told about the new drawable so it resets its zoom bounds.
                    mAttacher.update();

                }catch (Exception e) {
                    Logger.e(3, "Exception");
                    e.printStackTrace();
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Rotates about the bitmap's centre. createBitmap sizes the result to the rotated bounds, so a
     * 90 degree turn swaps width and height. When a new bitmap is made, the input is recycled, so
     * callers must use only the returned bitmap. Zero degrees or a null bitmap returns the input
     * unchanged. If memory runs out, the original is returned without rotation.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if(degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if(bitmap != converted){
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch(OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
                Logger.e(3,"OOM.. Default Image Return");
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

    public Uri getUriFromPath(String path){
        String fileName = Uri.parse(path).getPath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { fileName }, null);
        Uri uri;
        if (cursor != null) {
            cursor.moveToNext();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            cursor.close();
        } else {
            uri = null;
        }
        return uri;
    }


    /**
     * Stores the bitmap's density-scaled size in the fields and logs how many whole times it fits
     * the display.
     */
    private void logScaledSize(Bitmap bit) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;

        mScaledWidth = bit.getScaledWidth(metrics);
        mScaledHeight = bit.getScaledHeight(metrics);
        Logger.d(3, "displayWidth Width : "  + displayWidth + " displayHeight : " + displayHeight);
        Logger.d(3, "getScaled Width : "  + mScaledWidth + " Height : " + mScaledHeight);

        // Integer division: on a 1080x1920 display a 540x960 bitmap gives ratios of 2 and 2, a
        // 720x1280 bitmap gives 1 and 1, and a bitmap larger than the display gives 0.
        int ratioWidth = displayWidth / bit.getScaledWidth(metrics);
        int ratioHeight = displayHeight / bit.getScaledHeight(metrics);

        int ratio = 0;

        // The larger ratio is kept. On a tie the width ratio is used.
        if(ratioHeight > ratioWidth) {
            ratio = ratioHeight;
        }

        else {
            ratio = ratioWidth;
        }

        Logger.d(3, "ratioWidth Width : "  + ratioWidth + " ratioHeight : " + ratioHeight + " ratio : " + ratio);
    }

    /**
     * Request code 1 routes the result to the gallery branch of onActivityResult. The
     * EXTRA_PROFILE flag is passed to GalleryActivity.
     */
    private void openGallery() {
        Intent intent = new Intent( this, GalleryActivity.class );
        intent.putExtra("EXTRA_PROFILE", true);

        startActivityForResult(intent, 1);
    }

    /**
     * Request code 0 routes the result to the camera branch of onActivityResult.
     */
    private void openCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            startActivityForResult(new Intent(this, ProfileCameraActivity.class), 0);
        } else {
            startActivityForResult(new Intent(this, ProfileCameraActivity.class), 0);
        }

    }


    /**
     * MODE_PRIVATE replaces any file of the same name in the app's files directory. The JPEG is
     * written at quality 100. Errors only print a stack trace, so the caller cannot tell whether
     * the write succeeded.
     */
    private void saveBitmapToInternal(Bitmap bitmap, String profileName) {

        // 파일명을 지정합니다.
        String filename = profileName + ".jpg";
        FileOutputStream outputStream;

        try {
            // 파일을 쓰기 모드로 엽니다.
            outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
            // 비트맵을 JPEG 파일로 변환합니다.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the bitmap as profileName.jpg in extraPath under the external storage root, creating
     * the folders if needed. IOExceptions are swallowed without logging.
     */
    public static void saveBitmapToExternal(Bitmap bitmap, String extraPath, String profileName) {
        /* 외부 디렉토리에 파일 저장  */

        String ex_storage = Environment.getExternalStorageDirectory().getAbsolutePath();

        String folder_name = "/" + extraPath + "/";
        String file_name = profileName + ".jpg";
        String string_path = ex_storage + folder_name;
        FileOutputStream fos;

        try {
            File file_path;
            file_path = new File(string_path);
            if (!file_path.isDirectory()) {
                file_path.mkdirs();
            }
            fos = new FileOutputStream(string_path + file_name);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();
        } catch (IOException e) {

        }
    }

    /**
     * Only the three plain rotation tags map to degrees. Every other value, including flips,
     * transposes and undefined, gives 0, so rotate leaves those images as they are.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
