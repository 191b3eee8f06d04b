package com.picstudiolab.Utils;

import java.io.Serializable;

/**
 * One video: its file path (MediaStore's _data) and its title.
 */
public class VideoData implements Serializable {
	/**
	 * Serializable so a list of these can travel in an Intent bundle.
	 */
	private final String data;
	private final String title;

	public VideoData(String data, String title) {
		this.data = data;
		this.title = title;
	}

	public String getData() {
		return data;
	}

	public String getTitle() {
		return title;
	}
}
