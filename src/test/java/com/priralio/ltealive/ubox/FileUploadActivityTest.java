/*
 * Drives the file-upload flow end to end under Robolectric. Each test seeds media files with
 * MediaRun and signs up with one or more held TVs through send, which selects every file in a
 * folder and uploads it. The test then checks the result dialog, the files and reports the Cloud
 * holds, the BackEnd requests, the posted notifications and the history detail screen. AppRun and
 * MediaRun are prepared before each test, and AppRun is stopped after it. The Cloud quota decides
 * whether an upload is accepted, and a refused file is retried from the history detail screen.
 */
package com.priralio.ltealive.ubox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.priralio.ltealive.AppRun;
import com.priralio.ltealive.HistoryDetailActivity;
import com.priralio.ltealive.LaunchActivity;
import com.priralio.ltealive.R;
import com.priralio.ltealive.gallery.GalleryActivity;
import com.priralio.ltealive.gallery.MediaRun;
import com.priralio.ltealive.gallery.RetryGalleryFileActivity;
import com.priralio.ltealive.ubox.data.NoticeItem;
import com.priralio.ltealive.ubox.db.UploadHistoryDao;
import com.priralio.ltealive.util.DeviceInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.BackEnd;
import standin.Cloud;

@RunWith(RobolectricTestRunner.class)
public class FileUploadActivityTest {
    /**
     * Robolectric's application for the running test; notification and history lookups go through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        MediaRun.prepare();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    /** Signs up with TVs the user holds, picks every file of the first folder and sends them. */
    private FileUploadActivity send(String memo, String... tvs) throws Exception {
        LaunchActivity main = AppRun.signUp();
        int[] rows = new int[tvs.length];
        for (int i = 0; i < tvs.length; i++) {
            // Each TV gets 701000 followed by its 1-based position, so the first is 7010001 and
            // the second 7010002, the vn values the Cloud reports carry.
            BackEnd.holdBuddy(AppRun.CTN, "701000" + (i + 1), tvs[i], "1");
            // Rows 0 to tvs.length-1 go to openFolders, one per held TV.
            rows[i] = i;
        }
        GalleryActivity gallery = MediaRun.openFolder(MediaRun.openFolders(main, rows), 1);
        gallery.findViewById(R.id.gallery_all_select).performClick();
        return MediaRun.upload(MediaRun.send(gallery, memo));
    }

    private List<String> notifications() {
        // Reads the text line of every posted notification; one without text yields the string
        // "null" from String.valueOf.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))).toList();
    }

    private long uploadRequests() {
        // Counts BackEnd requests whose URL ends with the upload path, so a file sent in several
        // parts adds more than one.
        return BackEnd.requests().stream().filter(r -> r.endsWith("/scn/open/uploadfile")).count();
    }

    /** The history's newest group as the history list hands it to the detail screen (the database outlives a test). */
    private HistoryDetailActivity history() throws Exception {
        // Only entries with a title count, and each title is parsed as a number so the largest
        // wins; get() throws if no entry has a title.
        NoticeItem newest = new UploadHistoryDao(app).queryHistoryData().stream().filter(n -> n.title != null)
                .max(Comparator.comparing(n -> Long.valueOf(n.title))).get();
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class,
                new Intent(app, HistoryDetailActivity.class).putExtra("HISTORY_LIST_DATA", newest)).setup().get();
        // The detail screen fills in asynchronously, so callers read its text only after the
        // scroll view shows.
        AppRun.waitFor(() -> detail.findViewById(R.id.detail_scroll).isShown());
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void oneTvGetsAPhotoAndAVideoOverTenMegabytesInParts() throws Exception {
        MediaRun.add("Camera", "a.jpg", 3000);
        // (11 << 20) + 5 is 11 × 1,048,576 + 5 = 11,534,341 bytes, the size the Cloud listing
        // shows.
        File video = MediaRun.add("Camera", "b.mp4", (11 << 20) + 5);

        FileUploadActivity upload = send(null, "거실");
        AppRun.tap(AppRun.waitForDialog("2개의 파일을 전송했습니다."), R.id.positive_btn);

        assertEquals("100%", text(upload, R.id.transfer_percent));
        assertEquals("2/2", text(upload, R.id.transfer_TotalNum));
        assertEquals(List.of("/MOVIE/가족채널/b.mp4 11534341", "/PHOTO/가족채널/a.jpg 3000"), Cloud.files());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Cloud.content("/MOVIE/가족채널/b.mp4"));
        // Four upload requests for two files means at least one file went in more than one part.
        assertEquals(4, uploadRequests());
        // The success report arrives after the upload ends, so the test waits for it rather than
        // asserting at once.
        AppRun.waitFor(() -> !Cloud.reports().isEmpty());
        assertEquals(List.of(Map.of("sid", AppRun.CTN, "vn", "7010001", "succ_cnt", "2")), Cloud.reports());
        assertEquals(List.of("거실에게 전송이 완료 되었습니다."), notifications());
        // Only the arrival of an UPLOAD_PIC traffic log is awaited; nothing more about it is
        // asserted.
        AppRun.waitFor(() -> BackEnd.trafficLogs().toString().contains("UPLOAD_PIC"));

        HistoryDetailActivity detail = history();
        assertEquals("( 1명 완료, 0명 실패 )", text(detail, R.id.user_count_info));
        // (11,534,341 + 3,000) / 1,048,576 ≈ 11.0029, shown to two places as 11.00 MB.
        assertEquals("( 2/2 개,  용량 11.00 MB )", text(detail, R.id.history_file_cnt));
    }

    @Test
    public void fileOfNoKnownTypeIsSentAsItIs() throws Exception {
        // A name with no extension still lands under the PHOTO folder at its full 3000 bytes.
        MediaRun.add("Camera", "scan", 3000);

        send(null, "거실");
        AppRun.tap(AppRun.waitForDialog("1개의 파일을 전송했습니다."), R.id.positive_btn);
        assertEquals(List.of("/PHOTO/가족채널/scan 3000"), Cloud.files());
    }

    @Test
    public void fileTheFullCloudRefusesIsResentWithItsMemoFromTheHistoryAndCopiedToEachTv() throws Exception {
        MediaRun.add("Camera", "a.jpg", 3000);
        // A quota of 1000 bytes is below the 3000-byte photo, so the Cloud refuses it.
        Cloud.setQuota(1000);

        send("잘지내", "거실", "안방");
        // Tapping the negative button is followed by a summary dialog of zero successes and one
        // failure naming a.jpg.
        AppRun.tap(AppRun.waitForDialog("파일을 전송하지 못했습니다."), R.id.negative_btn);
        AppRun.tap(AppRun.waitForDialog("성공 0개\n\n실패 1개\na.jpg"), R.id.positive_btn);
        assertEquals(List.of(), Cloud.files());

        HistoryDetailActivity detail = history();
        // Both TVs count as failed because the single file reached neither.
        assertEquals("( 0명 완료, 2명 실패 )", text(detail, R.id.user_count_info));
        assertEquals("a.jpg\n메모 : 잘지내\n", text(detail, R.id.detail_fail_file_text));
        detail.findViewById(R.id.file_retry).performClick();
        RetryGalleryFileActivity retry = MediaRun.next(detail, RetryGalleryFileActivity.class);
        // 3000 bytes is about 0.0029 MB, shown to one place as 0.0MB; the wait covers the screen
        // loading the failed file.
        AppRun.waitFor(() -> text(retry, R.id.gallery_file_selected_size).equals("1개 파일 (0.0MB)"));

        // 1 << 20 is 1,048,576 bytes, enough for the 3000-byte photo this time.
        Cloud.setQuota(1 << 20);
        retry.findViewById(R.id.btn_ok).performClick();
        MediaRun.upload(shadowOf(retry).getNextStartedActivity());
        AppRun.waitForDialog("1개의 파일을 전송했습니다.");
        // Robolectric records started services without running them, so the copy service's intent
        // is picked out from them and its start is driven by hand.
        Intent copy = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(NCopyUploadService.class.getName())).findFirst().get();
        Robolectric.buildService(NCopyUploadService.class, copy).create().startCommand(0, 1);

        AppRun.waitFor(() -> notifications().contains("거실(외 1명)에게 전송이 완료 되었습니다."));
        String sent = "/" + DeviceInfo2.getCTN(app) + "_" + DeviceInfo2.getMEID(app) + "/a.jpg 3000 memo:잘지내";
        // One upload lands under a path built from the device's CTN and MEID, and the copy step
        // then puts one copy per TV under the PHOTO folder, each keeping the memo.
        assertEquals(List.of(sent, "/PHOTO/가족채널/a.jpg 3000 memo:잘지내", "/PHOTO/가족채널/a.jpg 3000 memo:잘지내"), Cloud.files());
        AppRun.waitFor(() -> Cloud.reports().size() == 2);
        // Each TV is reported on its own with one success.
        assertEquals(List.of(Map.of("sid", AppRun.CTN, "vn", "7010001", "succ_cnt", "1"),
                Map.of("sid", AppRun.CTN, "vn", "7010002", "succ_cnt", "1")), Cloud.reports());
        // The same history group now counts both TVs as done.
        assertEquals("( 2명 완료, 0명 실패 )", text(history(), R.id.user_count_info));
    }
}
