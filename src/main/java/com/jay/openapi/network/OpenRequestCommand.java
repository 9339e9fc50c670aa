/*
 * Holds the constants that name requests. Integer request codes are compared by OpenNetworkManager
 * with TYPE_GET: codes below 100 are sent as GET and the rest as POST. String path and command
 * names are combined by callers with a base URL or request. The integer codes repeat across
 * groups, so a code alone does not identify one request.
 */
package com.jay.openapi.network;

public class OpenRequestCommand {
    /**
     * A threshold, not a request. OpenNetworkManager sends GET when command < 100 and POST
     * otherwise, so 100 itself is a POST.
     */
    public final static int TYPE_GET                            = 100;

    /**
     * Every code in this block is below 100, so these requests go out as GET.
     */
    public final static int NET_CLOUD_STORAGE_USAGE_REQ = 0;
    public final static int NET_CLOUD_ALL_CONTENTS_REQ = 7;
    public final static int NET_CLOUD_DOWNLOAD_SERVER_INFO_REQ = 4;
    public final static int NET_CLOUD_UPLOAD_SERVER_INFO_REQ = 5;
    public final static int NET_CLOUD_USER_GRADE_REQ = 6;
    public final static int NET_CLOUD_CONTENT_LIST_REQ = 1;
    public final static int NET_CLOUD_CONTENT_LIST_ROOT_REQ = 10;
    public final static int NET_CLOUD_CONTENT_LIST_PHOTO_REQ = 11;
    public final static int NET_CLOUD_CONTENT_LIST_MOVIE_REQ = 12;

    /**
     * 104 is above the threshold, so file upload is sent as POST. It shares its value with
     * OAUTH_OPENAPI_REQ.
     */
    public final static int NET_CLOUD_FILE_UPLOAD_REQ = 104;
    /**
     * 9 and 26 are below 100, so both are GET.
     */
    public final static int NET_CLOUD_NEW_UPLOAD_SERVER_INFO_REQ = 9;
    public final static int NET_CLOUD_SIMPLE_DOWNLOAD_REQ = 26;

    /**
     * The folder creation codes start at 150, so all of them are POST.
     */
    public final static int NET_CLOUD_FOLDER_CREATE_REQ = 150;
    public final static int NET_CLOUD_FOLDER_CREATE_PHOTO_REQ = 152;
    public final static int NET_CLOUD_FOLDER_CREATE_MOVIE_REQ = 153;

    // 가족 앨범, 백업 조회
    public final static int NET_CLOUD_PHOTO_LIST_REQ = 2;
    public final static int NET_CLOUD_MOVIE_LIST_REQ = 3;

    /**
     * 110 to 112 are all POST.
     */
    public static final int FAMILYALBUM_OAUTH_FAKE_REQ = 110;
    public static final int FAMILYALBUM_ACCESSTOKEN_REQ = 111;
    public static final int FAMILYALBUM_PUSHSEND_REQ = 112;

    /**
     * 114 and 115 are POST.
     */
    public static final int UBOX_STB_FAMILY_ID_CREATE_REQ = 114;
    public static final int UBOX_SEND_TVG_REQ = 115;

    // Cloud 이동 요청 코드일 추출
    public final static int NET_CLOUD_FILES_DELETE_REQ = 100;
    public final static int NET_CLOUD_FILES_MOVE_REQ = 101;
    public final static int NET_CLOUD_FILES_COPY_REQ = 102;
    public final static int NET_CLOUD_CLOUD_JOIN_REQ = 103;
    public final static int NET_CLOUD_FILES_NCOPY_REQ = 105;
    public final static int NET_CLOUD_FOLDERS_DELETE_REQ = 151;
    public final static int NET_CLOUD_FILE_MEMO_WRITE_REQ = 157;

    /**
     * 8 is below the threshold, so this is a GET.
     */
    public final static int NET_CLOUD_STREAM_SERVER_REQ = 8;

    public static final int NET_CLOUD_FOLDER_CREATE_PHOTO_FAMILY_REQ = 154;
    public static final int NET_CLOUD_FOLDER_CREATE_MOVIE_FAMILY_REQ = 155;
    public static final int NET_CLOUD_FOLDER_CREATE_USER_REQ = 156;

    /**
     * Not request codes. These values 0 to 3 overlap the request codes (1 equals
     * NET_CLOUD_CONTENT_LIST_REQ), so a value's meaning depends on where it is used.
     */
    public static final int CLOUDFILE_MODE_FIRST = 0;
    public static final int CLOUDFILE_MODE_OVERW = 1;
    public static final int CLOUDFILE_MODE_IGNORE = 2;
    public static final int CLOUDFILE_MODE_CHANGE = 3;

    // Cloud Login
    public static final int NET_CLOUD_LOGIN_REQ = 160;
    public static final String NET_CLOUD_LOGIN_CMD = "";

    /**
     * Dot-separated names rather than paths. Only integer codes are compared with TYPE_GET, so
     * these strings play no part in choosing GET or POST.
     */
    public static final String FAMILYALBUM_PUSH_SEND = "Pushgw.SendMsg";
    public static final String FAMILYALBUM_OAUTH_FAKEKEY = "Oauth.FakeKey";
    public static final String FAMILYALBUM_ACCESSTOKEN_FAKEKEY = "Oauth.AccToken";

    /**
     * 113 fills the gap between 112 and 114 and is a POST.
     */
    public static final int FAMILYALBUM_USER_CERTIFY = 113;

    /**
     * URL paths. OAUTH_IDPW_CMD and the two SESSION paths end in "?", so whatever is appended to
     * them becomes the query string directly.
     */
    public static final String OAUTH_IDPW_CMD = "/oauth2/lgoin/loginpage?";
    public static final String OAUTH_ACCESS_TOKEN_CMD = "/oauth2/confirm/accesstoken";
    public final static String OAUTH_RECREATE_ACCESS_TOKEN_CMD = "/oauth2/token/recreatetoken";
    public final static String OAUTH_INFOS_CMD = "/oauth2/infos/status";
    public static final String OAUTH_OPENAPI_CMD = "/oauth2/confirm/opneapi";
    public static final String OAUTH_SESSION20_CMD = "/oauth2/login/session?";
    public static final String OAUTH_SESSION21_CMD = "/oauth2/login/sessionConfirm?";
    public static final String OAUTH_PARTY_CMD = "/oauth2/users/party";
    public static final String OAUTH_TOKEN_CMD = "/oauth2/tokens/party";
    public static final String OAUTH_USER_CMD = "/oauth2/users/me";
    public static final String OAUTH_USER_FKEY_CMD = "/oauth2/users/party/insider";
    public static final String OAUTH_SSOKEYSESSION_CMD = "/oauth2/login/sessionSsoLogin";

    /**
     * 101 to 106 collide with cloud codes above; for example, OAUTH_ACCESS_TOKEN_REQ and
     * NET_CLOUD_FILES_COPY_REQ are both 102. All of them are POST.
     */
    public static final int OAUTH_IDPW_REQ = 101;
    public static final int OAUTH_ACCESS_TOKEN_REQ = 102;
    public static final int OAUTH_RECREATE_ACCESS_TOKEN_REQ = 103;
    public static final int OAUTH_OPENAPI_REQ = 104;
    public static final int OAUTH_SESSION20_REQ = 105;
    public static final int OAUTH_SESSION21_REQ = 106;
    /**
     * 50 is below the threshold, so the SSO session request goes out as GET, unlike the other
     * OAuth codes.
     */
    public static final int OAUTH_SSOKEYSESSION_REQ = 50;

    /**
     * Path segments for cloud requests. Those ending in "/" (DOWNLOAD_SERVER_INFO, JOIN and
     * FOLDER_CREATE) have the appended text follow the slash directly.
     */
    public static final String NET_CLOUD_STORAGE_USAGE_CMD = "/users/me/infos/usage";
    public static final String NET_CLOUD_CONTENT_LIST_CMD = "/search";
    public static final String NET_CLOUD_ALL_CONTENTS_CMD = "/search/contenttype";
    public static final String NET_CLOUD_DOWNLOAD_SERVER_INFO_CMD = "/scn/files/";
    public static final String NET_CLOUD_DOWNLOAD_SERVER_INFO_CMD_POST = "/info/download";
    public static final String NET_CLOUD_FIELS_COPY_CMD = "/files/control/copy";
    public static final String NET_CLOUD_FIELS_NCOPY_CMD = "/files/control/ncopy";
    public static final String NET_CLOUD_JOIN_CMD = "/products/";

    public final static String NET_CLOUD_USER_GRADE_CMD = "/users/me/infos/grade";

    public final static String NET_CLOUD_UPLOAD_SERVER_INFO_CMD = "/scn/files/info/upload";
    public final static String NET_CLOUD_FILE_UPLOAD_CMD = "/scn/open/upload";
    public final static String NET_CLOUD_FILES_DELETE_CMD = "/files/control/delete";
    public final static String NET_CLOUD_FILES_MOVE_CMD = "/files/control/move";
    public final static String NET_CLOUD_FOLDER_CREATE_CMD = "/folders/control/";
    public final static String NET_CLOUD_FOLDERS_DELETE_CMD = "/folders/control/delete";
    public final static String NET_CLOUD_NEW_UPLOAD_SERVER_INFO_CMD = "/scn/files/info/uploadinfo";
    public final static String NET_CLOUD_SIMPLE_DOWNLOAD_CMD = "/scn/open/simpledownload";
    public final static String NET_CLOUD_STREAM_SERVER_CMD_2 = "/info/stream";

    /**
     * Dotted command names for the family pack. The trailing comments number them in sequence from
     * 2 to 23, and the entries after that are unnumbered.
     */
    public static final String NET_FAMILYPACK_ONEID_LOGIN_CMD = "OneID.LoginIF";             // 2. oneID 가족 계정 로그인
    public static final String NET_FAMILYPACK_FAMILY_CREATE_CMD = "Family.Create";          // 3. 가족 등록
    public static final String NET_FAMILYPACK_FAMILY_MODIFY_CMD = "Family.Modify";          // 4. 가족 수정
    public static final String NET_FAMILYPACK_FAMILY_DELETE_CMD = "Family.Delete";          // 5. 가족 삭제
    public static final String NET_FAMILYPACK_GROUP_LIST_CMD = "Group.List";                // 6. 그룹 리스트 조회
    public static final String NET_FAMILYPACK_GROUP_CREATE_CMD = "Group.Create";            // 7. 그룹 등록
    public static final String NET_FAMILYPACK_GROUP_MODIFY_CMD = "Group.Modify";            // 8. 그룹 수정
    public static final String NET_FAMILYPACK_GROUP_DELETE_CMD = "Group.Delete";            // 9. 그룹 삭제
    public static final String NET_FAMILYPACK_GUIDE_LIST_CMD = "Guide.List";                // 10. 가이드문 리스트 조회
    public static final String NET_FAMILYPACK_ONEID_SSO_LOGIN_CMD = "OneID.SsoLoginIF";     // 11. oneID 가족 계정 SSO 로그인
    public static final String NET_FAMILYPACK_PWD_INITIAL_CMD = "FamilyPwd.Initial";        // 12. oneID 가족 계정 PWD 초기화
    public static final String NET_FAMILYPACK_PWD_CREATE_CMD = "FamilyPwd.Create";          // 13. oneID 가족 계정 PWD 생성
    public static final String NET_FAMILYPACK_PWD_DETAIL_CMD = "FamilyPwd.Detail";          // 14. oneID 가족 계정 PWD 조회
    public static final String NET_FAMILYPACK_SERVICE_POLICY_CMD = "Service.Policy";        // 15. 가족 서비스 정책 조회
    public static final String NET_FAMILYPACK_SERVICE_OTHER_POLICY_CMD = "Service.OtherPolicy";    // 16. 타 서비스 약관 동의 상태 조회
    public static final String NET_FAMILYPACK_USER_CREATE_CMD = "User.Create";              // 17. 구성원 등록
    public static final String NET_FAMILYPACK_USER_JOIN_CHECK_CMD = "User.JoinCheck";          // 18. 구성원 정보 확인
    public static final String NET_FAMILYPACK_USER_DELETE_CMD = "User.Delete";              // 19. 구성원 삭제
    public static final String NET_FAMILYPACK_USER_LIST_CMD = "User.List";                  // 20. 구성원 리스트 조회
    public static final String NET_FAMILYPACK_USER_DETAIL_CMD = "User.Detail";              // 21. 구성원 상세 조회
    public static final String NET_FAMILYPACK_USER_INFO_MODIFY_CMD = "User.InfoModify";        // 22. 구성원 정보 수정
    public static final String NET_FAMILYPACK_FAMILY_DROPOUT_CMD = "Family.DropOut";            // 23. 구성원 자진탈퇴
    public static final String NET_FAMILYPACK_USER_CERTIFY_CMD = "User.Certify";        // 구성원 인증
    public static final String NET_FAMILYPACK_NOTICE_LIST_CMD = "Notice.List";        // 공지사항 목록
    public static final String NET_FAMILYPACK_NOTICE_DETAIL_CMD = "Notice.Detail";        // 공지사항 상세
    public static final String NET_FAMILYPACK_MASTER_CREATE_CMD = "Master.Create";        // 마스터 인증 생성
    public static final String NET_FAMILYPACK_MASTER_MODIFY_CMD = "Master.Modify";        // 마스터 인증 수정
    public static final String NET_FAMILYPACK_MASTER_DETAIL_CMD = "Master.Detail";    // 마스터 인증 조회
}
