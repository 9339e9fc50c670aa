/*
 * Pairs start and end time strings with a tag list that starts empty, not null.
 */
package com.priralio.ltealive.network.asmanager;

import java.io.Serializable;
import java.util.ArrayList;

public class AsGroup implements Serializable {

    public String startTime;

    public String endTime;
    
    public ArrayList<BuddyInfo> tags = new ArrayList();

}
