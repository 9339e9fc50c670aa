package com.priralio.ltealive.network.asmanager;

/**
 * Header wrapper; the body is created eagerly, so it is never null unless reassigned.
 */
public class AsEnvelope {

	public String enablerPort; //자원관리C/S 수신서버 번호

	public String msgCode; //자원관리C/S 모듈번호

	public String vn; //자원관리C/S 발신서버 번호

	public String enablerIp; //자원관리C/S 발신서버 코드

	public String nickname; //자원관리C/S 수신서버코드

	public String desc; //자원관리C/S 수신서버 이름

	public String flag; //자원관리C/S 컨트롤 코드

	public String code; //자원관리C/S 발신자 이름

	public String reqId; //자원관리C/S  수신리퀘스트아이디

	public String appCode; //자원관리 C/S 수신확인 ID

	public String message; //자원관리C/S 리퀘스트아이디

	public String text20; //자원관리 C/S 수신확인 타임
	
	public AsBody body = new AsBody();
}
