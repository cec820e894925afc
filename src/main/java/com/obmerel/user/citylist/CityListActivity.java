package com.obmerel.user.citylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.user.R;
import com.obmerel.user.util.FinalNameString;

/**
 * 选择城市: lists the cities by the first letter of their pinyin; a tap returns the city as the
 * "city" extra with RESULT_OK. The current city comes in the same extra.
 */
public class CityListActivity extends Activity implements AdapterView.OnItemClickListener {

	/** { section letter, city }, sorted by letter */
	private static final String[][] CITYS = { { "B", "北京市" }, { "G", "广州市" }, { "S", "上海市" }, { "S", "深圳市" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		String city = getIntent().getStringExtra(FinalNameString.CITY_KEY);
		((TextView) findViewById(R.id.citylist_text)).setText("当前城市：" + (city == null ? "" : city));
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(new CityAdapter());
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra(FinalNameString.CITY_KEY, CITYS[position][1]);
		setResult(RESULT_OK, data);
		finish();
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CITYS.length;
		}

		@Override
		public Object getItem(int position) {
			return CITYS[position][1];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.city_item, parent, false);
			}
			TextView section = (TextView) convertView.findViewById(R.id.sectionTextView);
			section.setText(CITYS[position][0]);
			// The letter heads only the first city of its section.
			section.setVisibility(position == 0 || !CITYS[position][0].equals(CITYS[position - 1][0])
					? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.cityName)).setText(CITYS[position][1]);
			return convertView;
		}
	}
}
