/*
 * Pages full-screen through the static imagePaths list and adds a back button that finishes and a
 * share button that sends one file. A page whose path contains .mp4 shows a thumbnail and a play
 * button that opens VidePlayActivity with that path. Any other page loads the file directly. The
 * starting page comes from the photoview_current_position extra, and the shared file comes from
 * IMAGE_PATH.
 */
package com.bravetec.camv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.utils.MediaScanUtil;
import com.bravetec.camv.utils.TimeUtils;
import com.bravetec.camv.videoplayer.VidePlayActivity;
import com.bravetec.camv.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerActivity extends Activity implements View.OnClickListener {

	private RelativeLayout backLayout;
	private RelativeLayout shareLayout;
	private ImageButton backButton;
	private ImageView shareButton;
	private String imagePath;
	private LayoutInflater inflater = null;
	private HackyViewPager viewPager;

	/**
	 * Static, so the list outlives any one instance. The adapter reads it live for both the page
	 * count and each page's path, so it must hold the paths before the pager is shown.
	 */
	public static ArrayList<String> imagePaths = new ArrayList<String>();

	/**
	 * Builds one page per imagePaths entry and returns the inflated page view itself as the page
	 * key. That is why isViewFromObject can compare by identity and destroyItem can remove the key
	 * directly.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			View imageLayout = inflater.inflate(R.layout.activity_imge_video,
					container, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			 final Button btnPlay = (Button) imageLayout
					.findViewById(R.id.playVideo);

			// Videos get a play button and a thumbnail; images are shown directly
			final String path = imagePaths.get(position);
			btnPlay.setVisibility(View.GONE);
			// The position is stored as a string tag, and the click handler parses it back to look
			// up the path. For example, page 3 gets the tag "3".
			btnPlay.setTag(position + "");
			// A path containing .mp4 anywhere, not only at its end, is treated as a video.
			if (path.indexOf(".mp4") != -1) {

				btnPlay.setVisibility(View.VISIBLE);
				btnPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String path = imagePaths.get(Integer.parseInt(v
								.getTag().toString()));
						Intent intent = new Intent(ViewPagerActivity.this,
								VidePlayActivity.class).putExtra("VIDEO_PATH",
								path);
						ViewPagerActivity.this.startActivity(intent);
					}
				});
				// Video pages show a generated thumbnail built from the same path instead of
				// loading the raw file.
				imageView.setImageBitmap(TimeUtils.createThumbnail(
						imagePaths.get(position), 350, 200,
						1));
			} else {
				imageView.setImageURI(Uri
						.fromFile(new File(imagePaths.get(position))));
			}
			// The pager does not attach the returned view itself, so the page must be added to the
			// container here.
			container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imge_viewpager);

		// The starting page defaults to 0 when the extra is absent.
		int pagerPosition = getIntent().getIntExtra("photoview_current_position", 0);
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(pagerPosition);
		inflater = LayoutInflater.from(this);
		// The share button sends this single file from the IMAGE_PATH extra, not the path of the
		// page currently on screen.
		imagePath = getIntent().getStringExtra("IMAGE_PATH");

		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		shareLayout.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		backLayout = (RelativeLayout) findViewById(R.id.rlBackImgBtn);
		backLayout.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.back_imgBtn);
		backButton.setOnClickListener(this);

		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The layout and the button inside it both finish the activity, so a tap on either area
		// goes back.
		case R.id.rlBackImgBtn:
		case R.id.back_imgBtn:
			finish();
			break;
		case R.id.rl_share:
		case R.id.btn_share:
			System.out.println("ViewPagerActivity setBuffterLoading isShow: "
			);
			// shareFiles takes a list, so it receives a one-element list holding the IMAGE_PATH
			// file.
			ArrayList<File> files=new ArrayList<File>();
			files.add(new File(imagePath));
			MediaScanUtil.shareFiles(getApplicationContext(), files);
			break;
		default:
			break;
		}
	}
}
