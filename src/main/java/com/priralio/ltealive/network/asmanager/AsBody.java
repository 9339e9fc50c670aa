/*
 * Carries the body of a message as a plain holder of public, mutable fields that callers fill and
 * read directly; each AsEnvelope creates one for its body field. Scalar values, counts included,
 * are kept as strings, so any parsing is left to the caller.
 */
package com.priralio.ltealive.network.asmanager;

import java.util.ArrayList;

public class AsBody {

    public String status;

    /**
     * Every list field starts as an empty list rather than null, so callers can add to it or loop
     * over it before anything is assigned.
     */
    public ArrayList<AsPair> pairs = new ArrayList();

    public ArrayList<AsEntry> entries = new ArrayList();

    public ArrayList<LoginInfo> records = new ArrayList();

    public String text2;

    public String text3;

    public ArrayList<AsGroup> groups = new ArrayList();

    public String text4;

    public String text5;

    public String text6;

    public String text7;

    public String text8;

    public String text9;

    public String nickname;

    public String text11;

    public String text12;

    public String text13;

    public String text14;

    public String text15;

    public String text16;

    public String text17;

    public String text18;

    public String message;
    
    public String serviceId;
    
    public String text21;
    
    public String text22;
    
    public ArrayList<BuddyInfo> tags = new ArrayList<BuddyInfo>();
    
    public ArrayList<AsItem> items = new ArrayList<AsItem>();

    /**
     * These counts are strings, not numbers, and stay null until set.
     */
    public String succCnt;
    public String failCnt;
    public String recordCode;
    public String receiverCnt;
    public String receiverSequenceId;
    public String successVnCount;
    public String failedVnCount;
    public String title;
    public String transfer;
    public String buddyKey;
    public String buddyType;
    public String sessionKey;
    public String accessToken;
    public String agreeYn;
    public String locationYn;
    public String ip;
    public String port;
    public String content;
    public String vn;
}
