/*
 * Collects menu items in three parallel lists that addItem keeps aligned by position, and builds
 * an AlertDialog whose rows show each title with its icon on the left. On a tap the dialog is
 * dismissed through the activity's managed-dialog id and the listener gets the id stored for that
 * row, so items and the listener must be set before a row is tapped.
 */
package com.kt.animalsoundeffects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A managed dialog listing items, each with its icon and text. Picking one closes the dialog and
 * hands the item's id to the listener.
 */
public class SoundMenu {

	public interface SoundMenuListener {
		void onSelected(int index);
	}

	private final Activity activity;
	private final int dialogId;
	private final List<String> titles = new ArrayList<>();
	private final List<Drawable> icons = new ArrayList<>();
	private final List<Integer> itemIds = new ArrayList<>();
	private SoundMenuListener listener;

	public SoundMenu(Activity activity, int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}

	public void addItem(Resources res, String title, int iconId, int itemId) {
		titles.add(title);
		icons.add(res.getDrawable(iconId, null));
		itemIds.add(itemId);
	}

	public void setListener(SoundMenuListener listener) {
		this.listener = listener;
	}

	public Dialog createDialog(String title) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item,
				android.R.id.text1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) super.getView(position, convertView, parent);
				item.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
				return item;
			}
		};
		return new AlertDialog.Builder(activity).setTitle(title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dismissDialog works only for a dialog the activity showed with
						// showDialog(dialogId), so this menu has to be opened that way.
						activity.dismissDialog(dialogId);
						// which is the tapped row's position, mapped to the id given to addItem:
						// if rows were added with ids 1 to 4, tapping the third passes 3.
						listener.onSelected(itemIds.get(which));
					}
				}).create();
	}
}
