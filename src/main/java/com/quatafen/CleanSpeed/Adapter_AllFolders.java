/*
 * Binds folder rows (name plus a video count) to a RecyclerView and keeps a multi-selection keyed
 * by adapter position. Bound rows are highlighted from that selection, and toggleSelection,
 * clearSelections and removeItem keep it in step with the list, notifying the RecyclerView so the
 * affected rows are redrawn.
 */
package com.quatafen.CleanSpeed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.picstudiolab.Utils.FolderData;

import java.util.ArrayList;
import java.util.List;

public class Adapter_AllFolders extends RecyclerView.Adapter<Adapter_AllFolders.FolderViewHolder>{

	private List<FolderData> allfolders;
	private Context context;
	/**
	 * Keys are adapter positions, and only selected positions are stored, since unselecting
	 * deletes the key; the size therefore equals the number of selected rows.
	 */
	private SparseBooleanArray selectedItems;
	
	public Adapter_AllFolders(Context context, List<FolderData> objects) {
		selectedItems = new SparseBooleanArray();
		this.context = context;
		this.allfolders = objects;
	}

	static class FolderViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout relative_FolderItemLayout;
		TextView textview_FolderName;
		TextView textview_TotalVideos;

		FolderViewHolder(View v) {
			super(v);
			relative_FolderItemLayout = v
					.findViewById(R.id.relativeL_folder_item);
			textview_FolderName = v
					.findViewById(R.id.textview_folder_name);
			textview_TotalVideos = v
					.findViewById(R.id.textview_totalvideos);
		}

		public void setItemActivated(){
			relative_FolderItemLayout.setBackgroundResource(R.drawable.selected_item);
		}

		public void setItemDeactivated() {
			relative_FolderItemLayout.setBackgroundResource(R.color.colorPrimary);
		}
	}

	@Override
	public int getItemCount() {

		return allfolders.size();
	}
	
	@Override
	public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {

        FolderData folder = allfolders.get(position);
        folderViewHolder.textview_FolderName.setText(folder.getName());
        // The count follows the localized "total" label after a single space.
        folderViewHolder.textview_TotalVideos.setText(context.getString(R.string.total)+ " " + folder.getTotalVideos());
        // change the row state based on position
        if (selectedItems.get(position, false)) {
			folderViewHolder.setItemActivated();
        }
        else {
			folderViewHolder.setItemDeactivated();
        }

	}
	
	@Override
	public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.folder_item, viewGroup, false);
        return new FolderViewHolder(itemView);
	}

    /**
     * Drops the removed position's selection and moves the selections after it up with their folders.
     */
    public void removeItem(int position) {
        allfolders.remove(position);
        // The removed position's selection is dropped before the remaining keys are shifted.
        selectedItems.delete(position);
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            // Only keys after the removed row shift down by one; earlier selections keep their
            // index.
            if (key > position) {
                selectedItems.delete(key);
                selectedItems.put(key - 1, true);
            }
        }
        notifyItemRemoved(position);
    }
	public void toggleSelection(int pos) {
		if (selectedItems.get(pos, false))
            selectedItems.delete(pos);
		else
            selectedItems.put(pos, true);
		// Only the toggled row is rebound, which is enough to update its background.
		notifyItemChanged(pos);
	}
	public void clearSelections() {
        selectedItems.clear();
		// Every row is rebound so that all highlighted backgrounds are reset.
		notifyDataSetChanged();
	}
	public int getSelectedItemCount() {
		return selectedItems.size();
	}
	public List<Integer> getSelectedItems() {
		List<Integer> items =
				new ArrayList<Integer>(selectedItems.size());
		for (int i = 0; i < selectedItems.size(); i++)
            items.add(selectedItems.keyAt(i));
		return items;
	}

}
