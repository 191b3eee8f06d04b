/*
 * A named folder whose video count is its list's size; callers fill it by adding to the list that
 * getVideos returns.
 */
package com.picstudiolab.Utils;

import java.util.ArrayList;

public class FolderData {
	private final String name;
	private final ArrayList<VideoData> videos = new ArrayList<VideoData>();

	public FolderData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getTotalVideos() {
		return videos.size();
	}

	public ArrayList<VideoData> getVideos() {
		return videos;
	}
}
