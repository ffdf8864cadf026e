/*
 * Shows a searchable list of songs, lets the user play or download one at a chosen video quality,
 * and shows ads after some downloads. A search goes to mMusicController, which reports back
 * through update(): a song-list event swaps in the controller's song list and tells the endless
 * wrapper whether more pages exist, and an error event shows either a status message or a retry
 * row. Tapping a row plays the song and its download button downloads it; both first open a
 * quality dialog, which fetches direct links in the background when the song has none yet. The two
 * nested BaseAdapters render songs and qualities, and AutoLoadMusicAdapter wraps the song adapter
 * to ask for further pages.
 */
package com.obdebex.vmt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;
import com.obdebex.vmt.R;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.endless.MyEndlessAdapter;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.entity.SongEntity.VideoQuality;
import com.obdebex.vmt.util.Constant;
import com.obdebex.vmt.util.Observable;
import com.obdebex.vmt.util.Preferences;
import com.obdebex.vmt.util.Utils;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class MusicFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Passed to chooseQuality to say what a picked quality does; any value other than ACTION_PLAY
     * leads to a download.
     */
    public static final int ACTION_DOWNLOAD = 0;
    public static final int ACTION_PLAY = 1;
    private ListView mSongList;
    private EditText mSearchEditText;
    private ImageButton mSearchButton;
    private ArrayList<SongEntity> mSongs;
    private AutoLoadMusicAdapter mAdapter;
    private TextView mRetryMessageTextView;
    private ProgressBar mProgressBar;
    private TextView mStatusTextView;
    StartAppAd startAppAd;
    Appnext appnext;
    /**
     * Counts download-button clicks that passed the one-second guard, across all rows; it picks
     * which ad, if any, is shown.
     */
    int downloadCount = 0;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is available
     * when Appnext is built there.
     */
    Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, null);

        mSearchEditText = (EditText) view.findViewById(R.id.searchEditText);
        mSearchButton = (ImageButton) view.findViewById(R.id.searchButton);
        mSongList = (ListView) view.findViewById(R.id.musicListView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mStatusTextView = (TextView) view.findViewById(R.id.statusTextView);

        mSearchButton.setOnClickListener(this);
        // Registers this fragment for the controller's notifications, which arrive in update().
        observe(mMusicController.getNotifier());
        mSongs = new ArrayList<SongEntity>();
        mAdapter = new AutoLoadMusicAdapter(new MusicAdapter());
        // Page loading never creates song rows itself; new songs only reach the list through the
        // UPDATE_SONG_LIST notification.
        mAdapter.setRunInBackground(false);
        mSongList.setAdapter(mAdapter);
        mSongList.setOnItemClickListener(this);

        // This must run after the views are looked up, because it attaches listeners to
        // mSearchEditText and sets the enabled state of mSearchButton.
        initializeView();
        startAppAd = new StartAppAd(view.getContext());
        appnext =  new Appnext(mActivity);
        appnext.setAppID("YOUR_APPNEXT_APP_ID");
        appnext.cacheAd();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void initializeView() {
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                updateSearchButtonStatus();
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // action to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
        // Sets the initial state, since the text watcher only fires when the text changes.
        updateSearchButtonStatus();
    }

    private void updateSearchButtonStatus() {
        // The button is enabled only for non-empty text, so an empty query cannot be sent from the
        // button; search() disables it again until a result or error arrives.
        mSearchButton.setEnabled(!TextUtils.isEmpty(mSearchEditText.getText()));
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_music);
    }

    /**
     * Lists the qualities a song has stream URLs for, in sorted order, for the quality dialog.
     */
    private class VideoFormatAdapter extends BaseAdapter {
        private SongEntity mSong;
        private LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private ArrayList<VideoQuality> mQualities;

        public VideoFormatAdapter(SongEntity song) {
            update(song);
        }

        public void update(SongEntity song) {
            mSong = song;
            // The keys come from a map, so they have no duplicates; the TreeSet sorts them by
            // VideoQuality's natural ordering, which requires VideoQuality to be comparable. A
            // song with no URLs yet gives an empty list until update is called again.
            SortedSet<VideoQuality> keys = new TreeSet<VideoQuality>(mSong.getStreamUrls().keySet());
            mQualities = new ArrayList<VideoQuality>(keys);
            notifyDataSetChanged();
        }

        public VideoQuality getVideoQualityAtIndex(int position) {
            return mQualities.get(position);
        }

        @Override
        public int getCount() {
            return mQualities.size();
        }

        @Override
        public Object getItem(int position) {
            return mQualities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.video_format_item, parent, false);
            }
            VideoQuality quality = mQualities.get(position);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(quality.toString());
            // Recommended qualities get an opaque light colour; the others get white with alpha
            // 0x77, so they look dimmed.
            if (quality.isRecomend()) {
                text.setTextColor(0xFFE4F2FF);
            } else {
                text.setTextColor(0x77FFFFFF);
            }
            return view;

        }

    }

    /**
     * Reads the mSongs field on every call, so it follows the list that refreshList assigns rather
     * than keeping its own copy.
     */
    class MusicAdapter extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mSongs.size();
        }

        @Override
        public Object getItem(int position) {
            return mSongs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.song_item, null);
            }
            SongEntity song = mSongs.get(position);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView songTitle = (TextView) view.findViewById(R.id.songTitle);
            TextView songDuration = (TextView) view.findViewById(R.id.songDuration);
            View extendLayout = view.findViewById(R.id.extendLayout);

            mImageLoader.displayImage(song.getThumbnail(), icon, Constant.IMAGE_DISPLAY_OPTIONS);
            songTitle.setText(song.getTitle());
            songDuration.setText(Utils.getDurationString(song.getDuration()));

            // A new listener is bound each time a row is rebound, so the click-guard timestamp
            // starts at zero and restarts for reused rows.
            createButtonListener(extendLayout, song);
            return view;
        }

        private void createButtonListener(View extendLayout, final SongEntity song) {
            ImageButton downloadButton = (ImageButton) extendLayout.findViewById(R.id.downloadButton);
            // Keeps the button from taking focus, so tapping elsewhere on the row still reaches
            // the list's item-click handler.
            downloadButton.setFocusable(false);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                private long clickTime;

                @Override
                public void onClick(View view) {
                    // ignore repeated clicks within one second
                    if (System.currentTimeMillis() - clickTime < 1000) {
                        return;
                    }
                    // clickTime starts at zero, so the first click always passes the guard.
                    clickTime = System.currentTimeMillis();
                    chooseQuality(song, ACTION_DOWNLOAD) ;
                    downloadCount++;

                    if(!MainActivity.offerDownload.isDisplayStartapp()) {
                        // Worked example: counts 6, 12, 18 pass both tests and show a StartApp ad.
                        // Counts 3, 9, 15 are odd multiples of three and go to the Appnext bubble
                        // below. Other counts show nothing.
                        if((downloadCount % 3) == 0 && (downloadCount % 2) == 0) {
                            startAppAd.showAd();
                            startAppAd.loadAd();
                        } else if((downloadCount % 3) == 0 && (downloadCount % 2) == 1) {
                            appnext.showBubble();
                            // If Appnext has no ad to show, StartApp is used instead.
                            appnext.setNoAdsInterface(new NoAdsInterface() {
                                @Override
                                public void noAds() {
                                    startAppAd.showAd();
                                    startAppAd.loadAd();
                                }
                            });
                            appnext.cacheAd();
                        }
                    } else {
                        // With StartApp preferred, every third download (3, 6, 9 …) shows a
                        // StartApp ad.
                        if ((downloadCount % 3) == 0) {
                            startAppAd.showAd();
                            startAppAd.loadAd();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.searchButton:
            search();
            break;
        // The retry row's button uses this fragment as its listener (see getErrorView); hiding the
        // error clears that row from the wrapped list.
        case R.id.retryButton:
            mAdapter.setShowError(false);
            break;
        }
    }

    private void search() {
        // The button stays disabled and the spinner stays visible until update() handles a
        // song-list update with no search running, or a request error.
        mSearchButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        mStatusTextView.setVisibility(View.GONE);

        mAdapter.setShowError(false);
        String query = mSearchEditText.getText().toString();
        mMusicController.search(query);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows at or past the song count belong to the wrapper's own rows, such as the loading or
        // error row, and have no song to play.
        if (position < mSongs.size()) {
            chooseQuality(mSongs.get(position), ACTION_PLAY);
        }
    }

    @Override
    public void update(Observable observable, DataEvent event) {
        switch (event.getCommand()) {
        case UPDATE_SONG_LIST:
            refreshList();
            // A list update can arrive while the search is still running; in that case the list
            // refreshes but the spinner and disabled button stay.
            if (!mMusicController.isSearching()) {
                mSearchButton.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                // bao loi ko tim thay ket qua
                if (mSongs.isEmpty()) {
                    mStatusTextView.setVisibility(View.VISIBLE);
                    mStatusTextView.setText(R.string.no_result);
                }
            }
            break;
        case REQUEST_ERROR:
            mSearchButton.setEnabled(true);
            mProgressBar.setVisibility(View.GONE);
            // Ends the wrapper's pending load, whether it came from a new search or from a next
            // page.
            mAdapter.onDataReady();

            String errorText = (String) event.getData();
            // An empty list means the first page failed, so the message replaces the list.
            // Otherwise a later page failed, and the message goes in the retry row at the end of
            // the list.
            if (mSongs.isEmpty()) {
                // bao loi search bi loi: ko ket noi dc...
                mStatusTextView.setVisibility(View.VISIBLE);
                mStatusTextView.setText(Html.fromHtml(errorText));
            } else {
                // o day tuc la: load more ne, hien ra error view
                mRetryMessageTextView.setText(Html.fromHtml(errorText));
                mAdapter.setShowError(true);
            }
            break;
        }
    }

    private void refreshList() {
        // Replaces the reference with the controller's list; MusicAdapter picks it up on its next
        // call through the field.
        mSongs = mMusicController.getAllSongs();
        mAdapter.onDataReady();
        // Turns appending on or off, so the loading row appears only when the controller says
        // another page exists.
        if (mMusicController.hasNextList()) {
            mAdapter.restartAppending();
        } else {
            mAdapter.stopAppending();
        }
    }

    /**
     * Opens a dialog listing the song's qualities; picking one plays or downloads the song
     * according to action, then closes the dialog. The dialog is shown at once, and if no stream
     * URLs are known yet it shows a loading view while they are fetched.
     */
    private void chooseQuality(final SongEntity songEntity, final int action) {
        final VideoFormatAdapter adapter = new VideoFormatAdapter(songEntity);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.video_quality_dialog, null, false);
        final ListView videoQualityList = (ListView) contentView.findViewById(R.id.videoQualityList);
        final View loadingView = contentView.findViewById(R.id.loadingContainer);
        final TextView errorTextView = (TextView) contentView.findViewById(R.id.statusTextView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);
        builder.setTitle(R.string.choose_video_quality);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog dialog = builder.create();

        videoQualityList.setAdapter(adapter);
        videoQualityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoQuality videoQuality = adapter.getVideoQualityAtIndex(position);
                if (action == ACTION_PLAY) {
                    mMusicController.playSong(getActivity(), songEntity, videoQuality);
                } else {
                    downloadSong(songEntity, videoQuality);
                }

                dialog.dismiss();
            }
        });

        // Without stream URLs the quality list would be empty, so the list is hidden behind the
        // loading view until the background lookup ends.
        if (!songEntity.hasStreamUrls()) {
            loadingView.setVisibility(View.VISIBLE);
            videoQualityList.setVisibility(View.GONE);

            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the UI thread; the result tells whether links were found for the
                    // song.
                    return mDownloadController.getDirectLink(songEntity);
                }

                // Runs on the UI thread, so it may touch the dialog's views. On success it
                // rebuilds the quality list from the URLs the lookup filled in; on failure it
                // shows the dialog's error text instead.
                protected void onPostExecute(Boolean downloadSuccess) {
                    if (downloadSuccess) {
                        loadingView.setVisibility(View.GONE);
                        videoQualityList.setVisibility(View.VISIBLE);
                        adapter.update(songEntity);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        errorTextView.setVisibility(View.VISIBLE);
                    }
                };

            };
            Utils.executeAsyncTask(asyncTask);
        }

        dialog.show();
    }

    private void downloadSong(SongEntity songEntity, VideoQuality quality) {
        String text;
        // The tutorial dialog does not stop the download; both the dialog and the toast appear.
        if (Preferences.getInstance().isFirstDownload()) {
            showTutorialFirstDownload();
        }

        // A false result is reported to the user as the song already being in the downloads.
        if (mDownloadController.downloadSong(songEntity, quality)) {
            text = getString(R.string.add_to_downloads, songEntity.getTitle());
        } else {
            text = getString(R.string.already_added_to_downloads);
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    private void showTutorialFirstDownload() {
        String message = getString(R.string.first_download_guide, Constant.DEFAULT_DOWNLOAD_FOLDER);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The first-download flag is cleared only when OK is pressed, so if the dialog is
                // closed another way the tutorial shows again on the next download.
                Preferences.getInstance().setFirstDownload(false);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Makes the song list load more pages: when the wrapper needs more rows it asks the controller
     * for the next page, and it shows a loading row or a retry row in the meantime.
     */
    class AutoLoadMusicAdapter extends MyEndlessAdapter {

        public AutoLoadMusicAdapter(ListAdapter wrapped) {
            super(wrapped, false);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // Only starts the request; the songs arrive through the controller's notification, and
            // the true result only reports that the request was made.
            mMusicController.getNextList();
            return true;
        }

        @Override
        protected void appendCachedData() {
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.loading_item, null);
        }

        @Override
        public View getErrorView() {
            View view = getActivity().getLayoutInflater().inflate(R.layout.error_item, null);
            ImageButton retryButton = (ImageButton) view.findViewById(R.id.retryButton);
            retryButton.setOnClickListener(MusicFragment.this);
            // Keeps a reference to this row's message view so that a later REQUEST_ERROR can put
            // its text in it.
            mRetryMessageTextView = (TextView) view.findViewById(R.id.errorTextView);
            return view;
        }
    }

}
