/*
 * Reads every video's path and title from MediaStore, sorted by path, and groups them by parent
 * folder into FolderData in first-seen order. The folders fill a RecyclerView; tapping a row sends
 * that folder's video list and a start index of 0 to the player inside a "video_info" bundle.
 */
package com.quatafen.CleanSpeed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.picstudiolab.Utils.FolderData;
import com.picstudiolab.Utils.VideoData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: lists the folders that hold videos; a tap plays a folder's videos from the first.
 */
public class Activity_AllFolders extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_folders);

		// Keyed by the folder's full path, so same-named folders in different places stay apart;
		// insertion order plus the path sort puts "DCIM/Camera" before "Movies/Trips".
		Map<String, FolderData> folders = new LinkedHashMap<String, FolderData>();
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE}, null, null, MediaStore.Video.Media.DATA);
		while (cursor.moveToNext()) {
			File folderFile = new File(cursor.getString(0)).getParentFile();
			FolderData folder = folders.get(folderFile.getPath());
			if (folder == null) {
				folder = new FolderData(folderFile.getName());
				folders.put(folderFile.getPath(), folder);
			}
			// Within a folder, videos keep the cursor's path order.
			folder.getVideos().add(new VideoData(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();

		final List<FolderData> allfolders = new ArrayList<FolderData>(folders.values());
		RecyclerView recyclerView = findViewById(R.id.recyclerview_folders);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new Adapter_AllFolders(this, allfolders) {
			@Override
			public void onBindViewHolder(final FolderViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				// The position is read when clicked, not when bound, so the row's current index
				// picks the folder.
				holder.itemView.setOnClickListener(v -> playFolder(allfolders.get(holder.getAdapterPosition())));
			}
		});
	}

	private void playFolder(FolderData folder) {
		Bundle bundle = new Bundle();
		// The list can go into the bundle because ArrayList and VideoData are both Serializable.
		bundle.putSerializable("video_list", folder.getVideos());
		bundle.putInt("video_index", 0);
		startActivity(new Intent(this, Activity_VideoPlayer.class).putExtra("video_info", bundle));
	}
}
