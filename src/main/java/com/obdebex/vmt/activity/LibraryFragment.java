/*
 * Shows the saved song library as a list that loads more rows as the user scrolls, playing a song
 * on tap and offering delete or clear-all on long press. refreshList loads the first rows from
 * mDownloadController, and AutoLoadLibraryAdapter fetches later pages in the background around the
 * LibraryAdapter that draws them. All three share mSongs: LibraryAdapter reads it, refreshList
 * replaces it and the endless adapter appends to it. An UPDATE_LIBRARY event from the download
 * controller's notifier reloads the list and lets paging start again.
 */
package com.obdebex.vmt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.obdebex.vmt.R;
import com.obdebex.vmt.common.DataEvent;
import com.obdebex.vmt.entity.SongEntity;
import com.obdebex.vmt.util.Constant;
import com.obdebex.vmt.util.Observable;
import com.obdebex.vmt.util.Utils;

import java.util.ArrayList;

public class LibraryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private AutoLoadLibraryAdapter mLibraryAdapter;
    private ListView mLibraryList;
    private ArrayList<SongEntity> mSongs;

    public LibraryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, null);
        // mSongs must exist before the adapter and refreshList run, because both read its size.
        mSongs = new ArrayList<SongEntity>();
        // The endless wrapper shows an extra pending row after the wrapped rows while
        // cacheInBackground fetches the next page.
        mLibraryAdapter = new AutoLoadLibraryAdapter(new LibraryAdapter());
        mLibraryList = (ListView) view.findViewById(R.id.musicListView);
        mLibraryList.setAdapter(mLibraryAdapter);
        mLibraryList.setOnItemClickListener(this);
        mLibraryList.setOnItemLongClickListener(this);
        // Must come after setAdapter, since refreshList calls notifyDataSetChanged on
        // mLibraryAdapter.
        refreshList();
        observe(mDownloadController.getNotifier());
        // The shared layout has a promotion row that this screen hides.
        TableRow promoteTableRow = ((TableRow) view.findViewById(R.id.promoteTableRow));
        promoteTableRow.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return, keeping as many rows as were already shown, so changes made
        // while paused appear.
        refreshList();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_library);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The endless adapter's pending row sits at index mSongs.size(), so a tap on it plays
        // nothing.
        if (position < mSongs.size()) {
            mMusicController.playSong(getActivity(), mSongs.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
        createContextMenu(position);
        // Consumed, so releasing the press does not also fire onItemClick and play the song.
        return true;
    }

    private void createContextMenu(final int position) {
        String[] menus = new String[] { getString(R.string.delete),
                getString(R.string.clear_library) };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.app_name).setItems(menus, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which is the index into menus: 0 deletes the pressed song, 1 clears the whole
                // library.
                if (which == 0) {
                    // Checked again because the list can shrink between opening the dialog and
                    // picking an item.
                    if (position < mSongs.size()) {
                        SongEntity songEntity = mSongs.get(position);
                        mDownloadController.deleteSong(songEntity);
                    }
                } else if (which == 1) {
                    mDownloadController.clearLibrary();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void update(Observable observable, DataEvent event) {
        switch (event.getCommand()) {
            case UPDATE_LIBRARY:
                refreshList();
                // After a reload, paging is allowed to resume even if an earlier fetch had reached
                // the end.
                mLibraryAdapter.restartAppending();
                break;
            default:
                break;
        }
    }

    private void refreshList() {
        // Keeps the shown length. For example, with 45 rows shown and a page size of 20, the first
        // 45 rows are reloaded. An empty list still loads one page.
        int count = Math.max(mSongs.size(), Constant.SONG_PER_PAGE);
        // Assigns a new list object, which lets appendCachedData spot the replacement by identity.
        mSongs = mDownloadController.getLibraryList(0, count);
        mLibraryAdapter.notifyDataSetChanged();
    }

    class AutoLoadLibraryAdapter extends EndlessAdapter {

        ArrayList<SongEntity> mNewSongs;
        // The list that the page follows; refreshList may replace mSongs while the page loads.
        ArrayList<SongEntity> mPagedList;

        public AutoLoadLibraryAdapter(ListAdapter wrapped) {
            super(wrapped);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            mPagedList = mSongs;
            // The offset is the number of rows already held, so each call asks for the next page.
            mNewSongs = mDownloadController.getLibraryList(mPagedList.size(), Constant.SONG_PER_PAGE);
            // Returns true while rows remain after this page. For example, 40 held plus 20 fetched
            // against a count of 75 gives 60 < 75, so the pending row stays. Against a count of 60
            // it returns false and paging stops.
            return mPagedList.size() + mNewSongs.size() < mDownloadController.getLibraryCount();
        }

        @Override
        protected void appendCachedData() {
            // A page that follows a replaced list would repeat or skip rows of the new one, which
            // asks for its own next page instead.
            if (mPagedList == mSongs) {
                mSongs.addAll(mNewSongs);
            } else {
                restartAppending();
            }
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.loading_item, null);
        }
    }

    class LibraryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public LibraryAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts only songs; the wrapper adds its pending row itself.
            return mSongs.size();
        }

        @Override
        public Object getItem(int position) {
            return mSongs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row callbacks rely on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates only the first time.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.library_item, null);
            }
            SongEntity songEntity = mSongs.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.songTitle);
            TextView durationTextView = (TextView) convertView.findViewById(R.id.songDuration);
            View extendLayout = convertView.findViewById(R.id.extendLayout);

            titleTextView.setText(songEntity.getTitle());
            durationTextView.setText(Utils.getDurationString(songEntity.getDuration()));
            mImageLoader.displayImage(songEntity.getThumbnail(), icon, Constant.IMAGE_DISPLAY_OPTIONS);
            // The listener is set again on every bind, so a recycled row plays its current song,
            // not the one it showed before.
            createButtonListener(extendLayout, songEntity);
            return convertView;
        }

        private void createButtonListener(View parent, final SongEntity songEntity) {
            ImageButton playButton = (ImageButton) parent.findViewById(R.id.playButton);
            // A focusable button inside a row keeps the ListView from firing row clicks and long
            // clicks; turning focus off keeps both working.
            playButton.setFocusable(false);
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMusicController.playSong(getActivity(), songEntity);
                }
            });
        }

    }

}
