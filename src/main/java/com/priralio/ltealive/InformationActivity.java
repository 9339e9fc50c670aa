/*
 * Shows an information screen: four rows whose text opens when the row is tapped, plus a footer
 * with the app version and a link to the license screen. onCreate builds the list, footer and back
 * button, and sends each row click to the adapter's toggle. toggle flips the expanded flags and
 * calls notifyDataSetChanged, so getView redraws every row from those flags. onResume registers
 * the screen with CurrentActivityTracker.
 */
package com.priralio.ltealive;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priralio.ltealive.util.CurrentActivityTracker;

/**
 * Information
 * 
 */
public class InformationActivity extends BaseActivity {

	/**
	 * The expanded flags run in parallel with the title and content arrays, so all three must keep
	 * equal lengths: getCount reads only menuTitles, while getView indexes all three by the same
	 * position.
	 */
	private class InformationListAdapter extends BaseAdapter {

		TextView itemTitle;
		TextView itemContent;
		ImageView itemArrow;

		private String[] menuTitles = { getString(R.string.info_menu1), getString(R.string.info_menu2), getString(R.string.info_menu3), getString(R.string.info_menu5) };

		private String[] contents = { getString(R.string.info_content1), getString(R.string.info_content2), getString(R.string.info_content3), getString(R.string.info_content5) };

		private boolean[] expanded = { false, false, false, false };

		public InformationListAdapter(Context c) {

			// Writes into the enclosing activity's context field, which getView later uses to
			// reach the layout inflater.
			context = c;

		}

		@Override
		public int getCount() {
			return menuTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row arrives as convertView and is reused, and only a missing row is
			// inflated, so each row property must be reset below on every call.
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.information_item, parent, false);

			}

			itemTitle = (TextView) convertView.findViewById(R.id.info_item_title);
			itemTitle.setText(menuTitles[position]);

			itemContent = (TextView) convertView.findViewById(R.id.info_item_content);
			itemContent.setText(contents[position]);

			itemArrow = (ImageView) convertView.findViewById(R.id.info_item_arrow);

			// Both branches set visibility and the arrow image, so a recycled row never keeps the
			// state of the row it showed before.
			if (expanded[position] == true) {
				itemContent.setVisibility(View.VISIBLE);
				itemArrow.setBackgroundResource(R.drawable.list_btn_detail_p);
			} else {
				itemContent.setVisibility(View.GONE);
				itemArrow.setBackgroundResource(R.drawable.list_btn_detail_n);
			}

			return convertView;

		}

		// Expands the given item and collapses all others
		public void toggle(int position) {

			// The footer also counts as a list position, so tapping it arrives here as position 4,
			// one past the last row, and is ignored instead of indexing past the arrays.
			if (position >= expanded.length) {

				return;
			}

			for (int i = 0; i < expanded.length; i++) {

				if (i != position) {
					expanded[i] = false;
				}

			}

			// Flipping rather than setting means that tapping an already open row closes it and
			// leaves no row expanded.
			expanded[position] = !expanded[position];

			notifyDataSetChanged();
		}

	}

	ListView listView;
	TextView openLicenseText;
	RelativeLayout infoLayout;
	Context context;
	TextView versionText;

	TextView titleText;
	Button backButton;
	InformationListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_information);

		listView = (ListView) findViewById(R.id.information_list);
		infoLayout = (RelativeLayout) findViewById(R.id.info_layout);

		titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText(getString(R.string.action_bar_title_info));
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = layoutInflater.inflate(R.layout.activity_information_footer, null);

		// The footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(footerView);

		versionText = (TextView) footerView.findViewById(R.id.version_text);

		openLicenseText = (TextView) footerView.findViewById(R.id.open_license_text);

		openLicenseText.setText(Html.fromHtml("<u>Open Source License</u>"));
		openLicenseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(InformationActivity.this, OpenLicenseActivity.class);
				startActivity(intent);
			}
		});
		
		backButton = (Button) findViewById(R.id.title_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new InformationListAdapter(this);

		listView.setAdapter(adapter);

		// If the package lookup fails, version stays null and the concatenation below shows it as
		// the text null.
		String version = null;
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		versionText.setText(getString(R.string.info_version) + " " + version);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				adapter.toggle(position);
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Runs on every resume, so coming back from the license screen registers this screen again
		// under its simple class name.
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(InformationActivity.class.getSimpleName(), this);

	}
}
