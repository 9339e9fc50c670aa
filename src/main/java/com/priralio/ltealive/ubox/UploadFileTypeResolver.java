/*
 * Classifies the constructor's list of ServiceInfo items by whether each serviceUrl is "photo" or
 * "movie", ignoring case, and getFileType(String) folds in a second code so the mix and last kind
 * carry over. The list is only read, never copied or changed here.
 */
package com.priralio.ltealive.ubox;

import com.priralio.ltealive.ubox.data.ServiceInfo;
import com.priralio.ltealive.util.Logger;

import java.util.ArrayList;

public class UploadFileTypeResolver {

	ArrayList<ServiceInfo> uploadData = new ArrayList<ServiceInfo>();
	
	public UploadFileTypeResolver(ArrayList<ServiceInfo> uploadData) {
		this.uploadData = uploadData;
	}
	
	// "1" : photos only, "2" : movies only, "3" : mixed ending with a photo, "4" : mixed ending with a movie
	public String getFileType() {
		
		String filetype = null;
		
		// An empty list skips both branches and returns null; a null serviceUrl throws
		// NullPointerException from equalsIgnoreCase.
		if(uploadData.size() == 1) {
			Logger.d(3, "----> sendtvG : " + uploadData.get(0).serviceUrl);
			if(uploadData.get(0).serviceUrl.equalsIgnoreCase("photo"))
				filetype = "1";
			else if(uploadData.get(0).serviceUrl.equalsIgnoreCase("movie"))
				filetype = "2";
			else
				filetype = null;
		} else if(uploadData.size() > 1) {
			int i = 0;
			// After the loop i equals the size only if every item is a photo; otherwise it is the
			// index of the first non-photo.
			for(i=0; i<uploadData.size(); i++) {
				if(!uploadData.get(i).serviceUrl.equalsIgnoreCase("photo")) {
					Logger.d(3, "----> 동영상 끼어있음!!!");
					break;
				}
			}	
			
			if(uploadData.size() == i && !uploadData.get(uploadData.size()-1).serviceUrl.equalsIgnoreCase("movie")) {
				filetype = "1";
			} else {
				// Same scan for movies: [movie, movie] leaves i at 2, the size, and gives "2".
				for(i=0; i<uploadData.size(); i++) {
					if(!uploadData.get(i).serviceUrl.equalsIgnoreCase("movie")) {
						Logger.d(3, "----> 이미지 끼어있음!!!");
						break;
					}
				}	
				Logger.d(3, "----> mUploadData.size() -1 : " + uploadData.size() + "/i : " + i);
				if(uploadData.size() == i && !uploadData.get(uploadData.size()-1).serviceUrl.equalsIgnoreCase("photo")) {
					filetype = "2";
				} else {
					// Mixed list, so the last item decides: [photo, movie, photo] breaks at 1,
					// then at 0, and ends here with "3"; an unknown last kind gives null.
					i = uploadData.size()-1;
					Logger.d(3, "---->  sendtvG : " + uploadData.get(i).serviceUrl);
					if(uploadData.get(i).serviceUrl.equalsIgnoreCase("photo"))
						filetype = "3";
					else if(uploadData.get(i).serviceUrl.equalsIgnoreCase("movie"))
						filetype = "4";
					else
						filetype = null;
				}
			}
		}
		
		return filetype;
	}
	
	public String getFileType(String filetype) {
		String resultFiletype = getFileType();
		
		// Kinds that differ turn into a mixed code whose ending follows this list: "1" with a
		// movie-only list gives "4", "2" with a photo-only list gives "3"; a null result or an
		// argument outside "1" to "4" leaves the list's code as is.
		if("1".equals(filetype)) {
			if(resultFiletype == "1") {
				resultFiletype = "1";
			} else if(resultFiletype == "2") {
				resultFiletype = "4";
			} else if(resultFiletype == "3") {
				resultFiletype = "3";
			} else if(resultFiletype == "4") {
				resultFiletype = "4";
			} 
		} else if("2".equals(filetype)) {
			if(resultFiletype == "1") {
				resultFiletype = "3";
			} else if(resultFiletype == "2") {
				resultFiletype = "2";
			} else if(resultFiletype == "3") {
				resultFiletype = "3";
			} else if(resultFiletype == "4") {
				resultFiletype = "4";
			} 
		} else if("3".equals(filetype)) {
			if(resultFiletype == "1") {
				resultFiletype = "3";
			} else if(resultFiletype == "2") {
				resultFiletype = "4";
			} else if(resultFiletype == "3") {
				resultFiletype = "3";
			} else if(resultFiletype == "4") {
				resultFiletype = "4";
			} 
		} else if("4".equals(filetype)) {
			if(resultFiletype == "1") {
				resultFiletype = "3";
			} else if(resultFiletype == "2") {
				resultFiletype = "4";
			} else if(resultFiletype == "3") {
				resultFiletype = "3";
			} else if(resultFiletype == "4") {
				resultFiletype = "4";
			} 
		}
		
		return resultFiletype;
	}
}
