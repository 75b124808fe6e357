/*
 * Binds diary DTOs to the rows of a sticky-header list. getItemViewType splits rows into diary
 * rows and ad placeholders (id -1), so the list only recycles a view into a row of the same kind.
 * A diary row shows the date, weekday and body in ThemeManager colours for that date, plus its
 * first photo loaded asynchronously. Headers group rows by year and month, taken from the same
 * date.
 */
package jp.co.veltator.mujinikki.diaries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.async.AsyncDecodeBitmap;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.co.veltator.mujinikki.manager.FileManager;
import jp.co.veltator.mujinikki.manager.FontSizeManager;
import jp.co.veltator.mujinikki.manager.ThemeManager;
import jp.co.veltator.mujinikki.valuables.Themes;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 日記一覧のAdapter。ヘッダーは月ごと。idが-1の項目は広告枠で、空の行を表示する。
 */
public class DiaryListAdopter extends ArrayAdapter<DiaryItemDTO> implements StickyListHeadersAdapter {

    /**
     * The list uses these type values as indexes, so they must stay below getViewTypeCount.
     */
    private static final int TYPE_DIARY = 0;
    private static final int TYPE_AD = 1;

    private int mResource;
    private DateManager mDateManager = new DateManager();
    private FileManager mFileManager = new FileManager();
    private ThemeManager mThemeManager;
    /**
     * Read once in the constructor, so a font size change only shows in a new adapter.
     */
    private float mFontSize;

    public DiaryListAdopter(Context context, int resource, List<DiaryItemDTO> objects) {
        super(context, resource, objects);
        mResource = resource;
        mThemeManager = new ThemeManager(context);
        mFontSize = new FontSizeManager(context).getFontSize();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getId() == -1 ? TYPE_AD : TYPE_DIARY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 広告枠は高さ0の空の行
        if (getItemViewType(position) == TYPE_AD) {
            // ListView only hands back a view of the same type, so a reused view here is an
            // earlier empty FrameLayout.
            return convertView != null ? convertView : new FrameLayout(getContext());
        }

        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        final DiaryItemDTO item = getItem(position);
        final long date = item.getDate();

        // 行のクリックでこのidの日記を開く
        convertView.setId(item.getId());

        TextView dateView = convertView.findViewById(R.id.diary_date);
        dateView.setText(String.valueOf(mDateManager.getDate(date)));
        dateView.setTextColor(mThemeManager.getColor(Themes.SPOT_DIARY_DATE_NUM, date));

        TextView dayOfWeekView = convertView.findViewById(R.id.diary_day_of_week);
        dayOfWeekView.setText(mDateManager.getDayOfWeek(date));
        dayOfWeekView.setTextColor(mThemeManager.getColor(Themes.SPOT_DIARY_DATE_STR, date));

        TextView bodyView = convertView.findViewById(R.id.diary_body);
        bodyView.setText(item.getBody());
        bodyView.setTextColor(mThemeManager.getColor(Themes.SPOT_DIARY_BODY, date));
        bodyView.setTextSize(mFontSize);

        // 写真がある場合は1枚目を非同期で読み込み、読み込めたら表示する
        ImageView photoView = convertView.findViewById(R.id.diary_photo);
        // The view may be recycled from another row. Its visibility, image and tag are reset
        // before any photo loads, or the previous row's photo could stay visible.
        photoView.setVisibility(View.GONE);
        photoView.setImageDrawable(null);
        ArrayList<String> photos = mFileManager.searchFiles(item.getPhotoPath(), null, false);
        if (photos.isEmpty()) {
            // The tag holds the path this row currently wants, or null when it has no photo.
            photoView.setTag(null);
        } else {
            final String path = photos.get(0);
            photoView.setTag(path);
            // The list width is passed as both requested sizes, so the decode keeps the picture at
            // least about that large. Before layout the width is 0, and FileManager then does not
            // shrink the image.
            new AsyncDecodeBitmap(photoView, parent.getWidth(), parent.getWidth()).execute(path);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.diary_list_header, parent, false);
        }
        final long date = getItem(position).getDate();
        TextView headerView = convertView.findViewById(R.id.diary_header);
        // getMonth is 1 to 12, so the header reads like 2024/3.
        headerView.setText(mDateManager.getYear(date) + "/" + mDateManager.getMonth(date));
        headerView.setBackgroundColor(mThemeManager.getColor(Themes.SPOT_DIARY_HEADER_BG, date));
        return convertView;
    }

    // 月ごとに1つのヘッダー
    @Override
    public long getHeaderId(int position) {
        final long date = getItem(position).getDate();
        // Example: March 2024 gives 2024*12+3 = 24291. Because month runs from 1 to 12, each month
        // gets a distinct id, and consecutive months differ by one.
        return mDateManager.getYear(date) * 12L + mDateManager.getMonth(date);
    }
}
