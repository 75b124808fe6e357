/*
 * Edits the diary entry for one day. onCreate reads the diary id and date from the launching
 * Intent, then loads the stored body and any saved photo files through DiaryManager and
 * FileManager. It fills the text field and a horizontal strip of thumbnails. Saved photos are
 * tracked as paths in mThumbnailPathList, while images picked from the gallery during this session
 * sit as bitmaps in the shared static list BitmapHolder.bmps. Save hands the body, date, photo
 * folder and pending bitmaps to AsyncSaveFiles, sets a result Intent and finishes. The arrows open
 * ViewerActivity for the adjacent day, and leaving with a changed body goes through a confirmation
 * dialog.
 */
package jp.co.veltator.mujinikki;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Bugsnag;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import jp.co.veltator.mujinikki.async.AsyncDecodeBmpStream;
import jp.co.veltator.mujinikki.async.AsyncSaveFiles;
import jp.co.veltator.mujinikki.diaries.DiaryItemDTO;
import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.mujinikki.event.EditEventListener;
import jp.co.veltator.mujinikki.event.EventObject;
import jp.co.veltator.mujinikki.manager.AsyncTaskManager;
import jp.co.veltator.mujinikki.manager.BitmapCropper;
import jp.co.veltator.mujinikki.manager.BitmapHolder;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.co.veltator.mujinikki.manager.FileManager;
import jp.co.veltator.mujinikki.manager.FontSizeManager;
import jp.co.veltator.mujinikki.manager.ToastManager;
import jp.co.veltator.mujinikki.valuables.Keys;
import jp.co.veltator.util.BaseActivity;
import jp.co.veltator.util.LogUtil;
import jp.co.veltator.util.analytics.AnalyticsApp;
import jp.co.veltator.util.anim.IntentAnim;

/**
 * Acts as the click listener for the save button, both arrows and both add-photo buttons, and
 * dispatches on the clicked view's id in onClick.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for the gallery picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_GALLERY = 0;
	private EditText mDiaryBody;
    private Button mSaveBtn;
	private ImageButton mAddPhotoHeader;
	private ImageButton mAddPhotoBody;
	private HorizontalScrollView mThumbnailScroller;
	private LinearLayout mThumbnailHolder;
	private ImageButton goNextBtn;
	
	/**
	 * Set to -1 when the launching Intent has no diary id.
	 */
	private int mDiaryId;
	/**
	 * Body as loaded in onCreate. Leaving or stepping to another day compares the current text
	 * with it to decide whether the data-loss dialog is needed.
	 */
	private String mBodyText;
	private long mDiaryDate;
    /**
     * Decided once in onCreate by DiaryManager.isNew for mDiaryDate. It chooses which activity the
     * save Intent targets and is returned in the result Intent.
     */
    private boolean isNew;

	/**
	 * Stays null when the stored item has no photo folder, and then no saved thumbnails are
	 * listed.
	 */
	private String mPhotoDirPath = null; // Dir for photos
	/**
	 * Holds only saved photos; unsaved picks live in BitmapHolder.bmps. The add-photo check caps
	 * the two lists together below 10.
	 */
	private ArrayList<String> mThumbnailPathList = new ArrayList<String>(); // path to image

	// Share Preference
    public SharedPreferences mSharedPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		final Toolbar toolbar = findViewById(R.id.tool_bar);
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
			    ContextCompat.getColor(EditActivity.this, R.color.app_white)));

		getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		final DateManager dateManager = new DateManager();
		final DiaryManager dbm = new DiaryManager(this);
		final FileManager fileManager = new FileManager();

        AnalyticsApp.sendGAScreen(this, "EditActivity");
		
		// Intent Data
		Intent i = getIntent();
		mDiaryId = i.getIntExtra(Keys.DIARY_ID, -1); // if no intent , set -1
		mDiaryDate = i.getLongExtra(Keys.DIARY_DATE, dateManager.getToday()); // if no intent, set today

		// Uses the date that may have come from the Intent default, so a launch without a date
		// edits today's entry.
		isNew = dbm.isNew(mDiaryDate);
		
		// Displays Body data
		DiaryItemDTO item = dbm.getItemByDate(mDiaryDate);
		// A null or empty photo path both mean there is no folder, so mPhotoDirPath and the list
		// keep their initial values.
		if(item.getPhotoPath() != null && !item.getPhotoPath().equals("") ) {
			mPhotoDirPath = item.getPhotoPath();
			mThumbnailPathList = fileManager.searchFiles(mPhotoDirPath, null, false);
		}
		mBodyText = item.getBody();

		mDiaryBody = findViewById(R.id.diary_body);
		// Cleared before appending so that the field holds only the stored body.
		mDiaryBody.getText().clear();
		mDiaryBody.append(mBodyText);

		FontSizeManager fontSizeManager = new FontSizeManager(EditActivity.this);
		mDiaryBody.setTextSize(fontSizeManager.getFontSize());
		mDiaryBody.requestFocus();
        
        // Displays "+" Button
        mAddPhotoHeader = findViewById(R.id.add_photo_header);
        mAddPhotoHeader.setOnClickListener(this);
                
        // Displays PhotoStream
        mAddPhotoBody = findViewById(R.id.add_photo_body);
        mAddPhotoBody.setOnClickListener(this);
		mThumbnailScroller = 
				findViewById(R.id.thumbnail_scroller);
        mThumbnailHolder = findViewById(R.id.thumbnailHolder);
        
        // Displays Date
        TextView yearMonthView = findViewById(R.id.year_month_view);
        // Shows the year and month joined by "/", and the next view shows the day with its weekday
        // in parentheses.
        yearMonthView.setText(dateManager.getYear(mDiaryDate) + "/" + dateManager.getMonth(mDiaryDate));
        TextView dateView = findViewById(R.id.date_view);
        dateView.setText(dateManager.getDate(mDiaryDate) + "(" + dateManager.getDayOfWeek(mDiaryDate) + ")");
        
        // Displays Previous and Next Buttons
        ImageButton goPreviousBtn = findViewById(R.id.go_previous);
        goPreviousBtn.setOnClickListener(this);
        
        goNextBtn = findViewById(R.id.go_next);
        goNextBtn.setOnClickListener(this);
        // Must run after goNextBtn is assigned, because it changes that button's visibility.
        setArrowVisibility();
        
        // Displays Save Btn.
        mSaveBtn = findViewById(R.id.save_btn);
        mSaveBtn.setOnClickListener(this);
        
        // When loading into previously created data
		BitmapHolder.bmps.clear();
        toggleThumbnailVisibility(mThumbnailPathList, BitmapHolder.bmps);
        if(mPhotoDirPath != null) {
            File dir = new File(mPhotoDirPath);
            // A folder path of "/" counts as no folder: the saved list is cleared and the header
            // plus button is shown again instead of thumbnails.
            if(!dir.getPath().equals("/")) {
                setThumbnail();        	
            } else {
				mThumbnailPathList.clear();
				toggleThumbnailVisibility(mThumbnailPathList, BitmapHolder.bmps);
            }
        }
		
		// Display keyboard
		showSoftKeyboard(mDiaryBody);
		
		// The watcher is attached after the stored body is filled in, so loading the text does not
		// reach EditEventListener.
		mDiaryBody.addTextChangedListener(
			    new EditEventListener(EditActivity.this));
	}
	
	/**
	 * Asks for the keyboard only when the view actually takes focus. SHOW_IMPLICIT leaves the
	 * system free to decline.
	 */
	public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
        	InputMethodManager imm =
        			(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
	
	/**
	 * Shows the next arrow only while mDiaryDate is earlier than DateManager.getToday(), so the
	 * user cannot step past today. The previous arrow is never hidden here.
	 */
	private void setArrowVisibility() {
        DateManager dateManager = new DateManager();
        long todayDateToLong = dateManager.getToday();
        if (mDiaryDate < todayDateToLong) {
        	this.goNextBtn.setVisibility(View.VISIBLE);
        } else {
        	this.goNextBtn.setVisibility(View.GONE);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Only a changed body triggers the dialog; adding or removing photos alone does not.
            if(!mBodyText.equals(mDiaryBody.getText().toString())) {
            	popDataLostAlert();
            } else {
            	backHome();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	
		// Back shows the confirmation dialog every time, whether or not the text changed.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			popDataLostAlert();
			break;
		}
		return false;
	}
	
	/**
	 * The positive button leaves through backHome. The negative button has no listener, so it only
	 * closes the dialog and editing continues.
	 */
	private void popDataLostAlert() {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_back_home_title))
			.setMessage(
					getString(R.string.dialog_back_home_body))
			.setPositiveButton(
					getString(R.string.dialog_back_home_positive),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backHome();
						}
					})
			.setNegativeButton(
					getString(R.string.dialog_back_home_negative),
					null)
			.show();
	}

	/**
	 * Starts MainActivity with CLEAR_TOP, so any activities above an existing MainActivity in the
	 * task are removed. LOGIN_IS_SUCCEEDED is passed as true.
	 */
	private void backHome() {
		Intent i = new Intent(EditActivity.this, MainActivity.class); 
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		IntentAnim intentAnim = new IntentAnim(EditActivity.this);
		i.putExtra(Keys.LOGIN_IS_SUCCEEDED, true);
		intentAnim.startActivity(i, IntentAnim.ANIMATION_SLIDE_OUT_TOP, -1);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		IntentAnim intentAnim = new IntentAnim(EditActivity.this);
		DateManager dateManager = new DateManager();
		DiaryManager diaryManager = new DiaryManager(EditActivity.this);
		final ToastManager toastManager = new ToastManager(EditActivity.this);
		switch(v.getId()){
		case R.id.save_btn:
			// A positive AsyncTaskManager.count means image tasks are still counted as running, so
			// saving is refused with a toast until the count drops to zero.
			if(AsyncTaskManager.count > 0) {
				toastManager.showToastCenter(getString(R.string.loading_images));
            	break;
			}

			String bodyStr = mDiaryBody.getText().toString();
			// Only an exactly empty body is rejected; a body of spaces passes.
			if(bodyStr.equals("")) {
				toastManager.showToastCenter(getString(R.string.diary_is_null));
            	break;
            }

        	showProgressBar();
        	mSaveBtn.setClickable(false);
        	// The MainActivity Intent receives the date from getZeroDate, while the ViewerActivity
        	// Intent receives mDiaryDate unchanged.
        	final long todayDateToLong = dateManager.getZeroDate(mDiaryDate);
        	// Both branches start AsyncSaveFiles with the same arguments and the same callback,
        	// which posts EventObject(true) on the default EventBus and shows the success toast.
        	// The branches differ only in the Intent they build.
        	if (isNew) {
        		// if it is new record
	            i = new Intent(this, MainActivity.class);
	            i.putExtra(Keys.DIARY_DATE, todayDateToLong);
	            i.putExtra(Keys.LOGIN_IS_SUCCEEDED, true);
				AsyncSaveFiles saveFile = new AsyncSaveFiles();
				saveFile.init(EditActivity.this, mDiaryDate, mPhotoDirPath, BitmapHolder.bmps, bodyStr);
				saveFile.setOnCallBack(new AsyncSaveFiles.CallBackTask() {
					@Override
					public void CallBack(String result) {
						super.CallBack(result);
						EventBus.getDefault().post(new EventObject(true));
						toastManager.showSuccessToast();
					}
				});
				saveFile.execute();
			} else {
        		// if it is existing article
	            i = new Intent(this, ViewerActivity.class);
				i.putExtra(Keys.DIARY_DATE, mDiaryDate);
	            AsyncSaveFiles saveFile = new AsyncSaveFiles();
				saveFile.init(EditActivity.this, mDiaryDate, mPhotoDirPath, BitmapHolder.bmps, bodyStr);
				saveFile.setOnCallBack(new AsyncSaveFiles.CallBackTask() {
					@Override
					public void CallBack(String result) {
						super.CallBack(result);
						EventBus.getDefault().post(new EventObject(true));
						toastManager.showSuccessToast();
					}
				});
				saveFile.execute();
        	}
        	// setResult runs through setIntentData before finish so that the caller receives the
        	// date, body and isNew. The save task keeps running after finish and reports back
        	// through its callback.
        	mSaveBtn.setClickable(true);
        	i.putExtra(Keys.DIARY_ID, mDiaryId);
			i.putExtra(Keys.DIARY_BODY, bodyStr);
			setIntentData();
			finish();
			break;
		case R.id.go_next:
			// Stepping to another day with a changed body only shows the dialog. If the user
			// confirms, they go home, not to the next day.
			if(!mBodyText.equals(mDiaryBody.getText().toString())) {
				popDataLostAlert();
				break;
			}
	        i = new Intent(this, ViewerActivity.class); 
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        i.putExtra(Keys.DIARY_ID, mDiaryId);
	        i.putExtra(Keys.DIARY_DATE, dateManager.getNextDay(mDiaryDate));
	        
	        // An item whose createdAt is 0 is treated as not yet written, so ViewerActivity is
	        // told the entry is new.
	        DiaryItemDTO nextItem = diaryManager.getItemByDate(dateManager.getNextDay(mDiaryDate));
	        if(nextItem.getCreatedAt() != 0) {
	            i.putExtra(Keys.IS_NEW_DIARY, false);
	        } else {
	            i.putExtra(Keys.IS_NEW_DIARY, true);
	        }
	        intentAnim.startActivity(i, IntentAnim.ANIMATION_SLIDE_IN_RIGHT, -1);
			finish();
			break;
		case R.id.go_previous:
			if(!mBodyText.equals(mDiaryBody.getText().toString())) {
				popDataLostAlert();
				break;
			}
	        i = new Intent(this, ViewerActivity.class); 
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        i.putExtra(Keys.DIARY_ID, mDiaryId);
	        i.putExtra(Keys.DIARY_DATE, dateManager.getPreviousDay(mDiaryDate));
	        // Same new-entry test as for the next day, using the previous day's item.
	        DiaryItemDTO item = diaryManager.getItemByDate(dateManager.getPreviousDay(mDiaryDate));
	        if(item.getCreatedAt() != 0) {
	            i.putExtra(Keys.IS_NEW_DIARY, false);
	        } else {
	            i.putExtra(Keys.IS_NEW_DIARY, true);
	        }
	        intentAnim.startActivity(i, IntentAnim.ANIMATION_SLIDE_IN_LEFT, -1);
	        finish();
			break;
		case R.id.add_photo_header:
		case R.id.add_photo_body:
			// Saved paths plus pending bitmaps must total fewer than 10. With 6 saved and 3 picked
			// (9), one more may be added; at 10 the toast is shown instead of the picker.
			if ((mThumbnailPathList.size()+ BitmapHolder.bmps.size()) < 10) {
				Intent intent = new Intent();
				intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_GALLERY);
			} else {
				toastManager.showToastCenter(getString(R.string.too_many_images));
			}
			break;
		}
	}
	

	/**
	 * Appends one frame per saved path and then one per pending bitmap to mThumbnailHolder. It
	 * adds frames without removing any, so a rebuild must first clear the holder, as
	 * removeThumbnail does.
	 */
	public void setThumbnail() {
		FileManager fileManager = new FileManager();
		BitmapCropper bc = new BitmapCropper();
		// When files already saved
		if(!mThumbnailPathList.isEmpty()) {
			for(int i=0; i < mThumbnailPathList.size(); i++) {
				
				RoundedImageView img = new RoundedImageView(this);
				RoundedImageView removeImgBtn = new RoundedImageView(this);
				// Index i is the position in this list alone and becomes the remove button's id.
				// Saved and new frames both count from 0, and the isNew flag tells removeThumbnail
				// which list the id refers to.
				RelativeLayout rl = createThumbnailParts(i, img, removeImgBtn, false);
				// Add RelativeLayout into Holder
				mThumbnailHolder.addView(rl);
				
				// Decoded to the thumbnail_view size on both sides rather than at full resolution.
				Bitmap bmp = 
						fileManager.decodeSampledBitmapFromFile(
								mThumbnailPathList.get(i), 
								(int) getResources().getDimension(R.dimen.thumbnail_view), 
								(int) getResources().getDimension(R.dimen.thumbnail_view));
				if (bmp == null) { // When full memory or failed decoding etc.
					bmp = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.exclamation_inside_a_circle); // ! mark
				}
				// The crop is applied to the placeholder mark as well.
				bmp = bc.cropBitmap(bmp);
				img.setImageBitmap(bmp);
			}
		}

		
		// When new images added
		if(!BitmapHolder.bmps.isEmpty()) {
			// Pending bitmaps are shown as they are held; only the crop is applied here.
			for(int i=0; i < BitmapHolder.bmps.size(); i++) {

				RoundedImageView img = new RoundedImageView(this);
				RoundedImageView removeImgBtn = new RoundedImageView(this);
				RelativeLayout rl = createThumbnailParts(i, img, removeImgBtn, true);
				// Add RelativeLayout into Holder
				mThumbnailHolder.addView(rl);
				
				Bitmap bmp = BitmapHolder.bmps.get(i);
				bmp = bc.cropBitmap(bmp);
				img.setImageBitmap(bmp);
			}
		}

	}

	/**
	 * Builds a square frame holding the rounded image, with a remove button at its top right. The
	 * button's view id is i, and its click calls removeThumbnail with that id and the isNew value
	 * captured here.
	 */
	private RelativeLayout createThumbnailParts(int i, RoundedImageView img,
			RoundedImageView removeImgBtn, final boolean isNew) {

		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setAdjustViewBounds(true);
		
		// Rounded Thumbnail Image
		img.setCornerRadius(20.0f);
		img.setBorderWidth(5.0f);
		img.setBorderColor(ContextCompat.getColor(
			    EditActivity.this, R.color.app_text_grey));
		img.setPadding(
				(int) getResources().getDimension(R.dimen.thumbnail_padding), 
				(int) getResources().getDimension(R.dimen.thumbnail_padding), 
				(int) getResources().getDimension(R.dimen.thumbnail_padding), 
				(int) getResources().getDimension(R.dimen.thumbnail_padding));
		img.mutateBackground(true);
		
		// Remove Button
		removeImgBtn.setImageDrawable(
			    ContextCompat.getDrawable(EditActivity.this,
			    R.drawable.remove_thumbnail));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.remove_thumbnail),
				(int) getResources().getDimension(R.dimen.remove_thumbnail));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		removeImgBtn.setLayoutParams(rlp);
		removeImgBtn.setId(i);
		removeImgBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				removeThumbnail(v.getId(), isNew);
			}
		});
		
		// Set Image layout
		LinearLayout.LayoutParams llp = 
			new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.thumbnail_view), 
				(int) getResources().getDimension(R.dimen.thumbnail_view));
				    
		// One LayoutParams object, thumbnail_view square, sizes both the image and its frame.
		img.setLayoutParams(llp);

		// Relative Layout
	    RelativeLayout rl = new RelativeLayout(this);
	    rl.setLayoutParams(llp);
	    rl.addView(img);
	    rl.addView(removeImgBtn);           
		
		return rl;
	}
	
	
	/**
	 * Rebuilds the whole strip instead of removing one frame, so that every button id again
	 * matches a list position. Example: removing saved index 1 of 3 shifts the third path to index
	 * 1, and setThumbnail recreates its button with id 1.
	 */
	private void removeThumbnail(final int i, final boolean isUnSavedFile) {
		LogUtil.d("REMOVED. isUnSavedFile:" + isUnSavedFile);
		mThumbnailHolder.removeAllViews();
		// Add + button
		mThumbnailHolder.addView(mAddPhotoBody);
		
		if(isUnSavedFile) { // when new added images 
			BitmapHolder.bmps.remove(i);
		} else { // when it is already saved
			// A saved photo's file is deleted from storage at once, before any save of the diary.
			FileManager fileManager = new FileManager();
			fileManager.deleteFile(mThumbnailPathList.get(i));
			mThumbnailPathList.remove(i);
		}
		
		toggleThumbnailVisibility(mThumbnailPathList, BitmapHolder.bmps);
		setThumbnail();
	}
	
	/**
	 * The progress bar takes the place of the date text. Nothing here hides it again, because save
	 * finishes the activity right after.
	 */
	private void showProgressBar() {
		TextView dateText = EditActivity.this.findViewById(
				R.id.date_view);
		ProgressBar progressBar = 
				EditActivity.this.findViewById(
						R.id.progeress_bar);
		
		dateText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
    
    /**
     * With no saved paths and no pending bitmaps, only the header plus button shows. Otherwise the
     * strip and the plus button inside it are shown instead.
     */
    private void toggleThumbnailVisibility(ArrayList<String> arrayList, ArrayList<Bitmap> bmps) {
        if(arrayList.isEmpty() && bmps.isEmpty()) {
        	mAddPhotoHeader.setVisibility(View.VISIBLE);
        	mAddPhotoBody.setVisibility(View.GONE);
        	mThumbnailScroller.setVisibility(View.GONE);
        } else {
            mAddPhotoHeader.setVisibility(View.GONE);
            mThumbnailScroller.setVisibility(View.VISIBLE);
            mAddPhotoBody.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reuses the launching Intent, switches its action to ACTION_SEND and adds the date, current
     * body and isNew before setResult. It has to run before finish to reach the caller.
     */
    private void setIntentData() {
    	Intent intent = getIntent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Keys.DIARY_DATE, mDiaryDate);
		intent.putExtra(Keys.DIARY_BODY, mDiaryBody.getText().toString());
		intent.putExtra(Keys.IS_NEW_DIARY, isNew);

		setResult(RESULT_OK, intent);
    }

	// When +ボタン is clicked，ギャラリー image is consumed
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A frame is added straight away with an empty image and id bmps.size(), the next free
        // position in that list. AsyncDecodeBmpStream then decodes the picked Uri, using the body
        // field's width, and fills img. Any exception goes to Bugsnag instead of being thrown.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            try {
            	mAddPhotoHeader.setVisibility(View.GONE);
            	mThumbnailScroller.setVisibility(View.VISIBLE);
            	mAddPhotoBody.setVisibility(View.VISIBLE);
		        
		        RoundedImageView img = new RoundedImageView(this);
				RoundedImageView removeImgBtn = new RoundedImageView(this);
				RelativeLayout rl = createThumbnailParts(
						BitmapHolder.bmps.size(), img, removeImgBtn, true);
				// Add RelativeLayout into Holder
				mThumbnailHolder.addView(rl);

                Uri uri = data.getData();
    			AsyncDecodeBmpStream asyncDecode = new AsyncDecodeBmpStream(EditActivity.this, img, mDiaryBody.getWidth());
    			asyncDecode.execute(uri);
    			
            } catch (Exception e) {
                Bugsnag.notify(e);
            }
        }

		// Runs for every result, including cancelled picks, and puts the cursor at the end of the
		// body.
		mDiaryBody.setSelection(mDiaryBody.getText().length());

    }

}
