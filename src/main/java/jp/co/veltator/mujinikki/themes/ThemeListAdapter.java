/*
 * Binds ThemeItemDTO entries to list rows inflated from the layout passed to the constructor,
 * showing each theme's bitmap and name and setting the row's view id to the theme id. getView
 * inflates and tags a new row only when no recycled view is passed; otherwise it reuses the cached
 * child views.
 */
package jp.co.veltator.mujinikki.themes;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.veltator.mujinikki.R;

public class ThemeListAdapter extends ArrayAdapter<ThemeItemDTO> {

	private int mResource;

	public ThemeListAdapter(Context context, int resource, List<ThemeItemDTO> objects) {
		super(context, resource, objects);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ThemeItemDTO dto = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), mResource, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries a ViewHolder here, because every row this adapter
			// returns was tagged when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// テーマ画像をセット
        holder.themeImgView.setImageDrawable(new BitmapDrawable(getContext().getResources(), dto.getThemeImgBmp()));
        // テーマ名を表示
        holder.themeNameView.setText(dto.getThemeName());
        // テーマidをviewのidにセット
        convertView.setId(dto.getThemeId());

		return convertView;
	}

	static class ViewHolder {

		TextView themeNameView;
		ImageView themeImgView;

		public ViewHolder(View view) {
			themeNameView = view.findViewById(R.id.theme_name);
			themeImgView = view.findViewById(R.id.theme_img);
		}
	}
}
