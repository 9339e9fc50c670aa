package com.priralio.ltealive.network.asmanager;

/**
 * Header wrapper; the body is created eagerly, so it is never null unless reassigned.
 */
public class AsEnvelope {

	public String text34; //자원관리C/S 수신서버 번호

	public String text35; //자원관리C/S 모듈번호

	public String text36; //자원관리C/S 발신서버 번호

	public String text37; //자원관리C/S 발신서버 코드

	public String text38; //자원관리C/S 수신서버코드

	public String text24; //자원관리C/S 수신서버 이름

	public String text39; //자원관리C/S 컨트롤 코드

	public String text40; //자원관리C/S 발신자 이름

	public String text41; //자원관리C/S  수신리퀘스트아이디

	public String text42; //자원관리 C/S 수신확인 ID

	public String text19; //자원관리C/S 리퀘스트아이디

	public String text20; //자원관리 C/S 수신확인 타임
	
	public AsBody body = new AsBody();
}
