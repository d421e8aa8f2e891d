/*
 * Lists the maps that can be downloaded from the server, lets the user tick several, then
 * downloads, unpacks and records each one in turn. onConnectionAvailable requests the state list
 * and sends the ids of maps already on disk. The ILoadDataHandler callbacks drive the wait screen
 * and the retry item, and fill the expandable list through a MapDownloadAdapter. The download
 * action chains Bolts tasks for each selected map: HTTP file download, zip extraction in the
 * background, then a DAO insert. The isRunning flag, shared with the base class, blocks a second
 * state request while one runs and tells onDetach to cancel pending requests.
 */
package com.braritra.ciyam.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.IconicsDrawable;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.MapDownloadAdapter;
import com.braritra.ciyam.core.MapDownloadResult;
import com.braritra.ciyam.core.PhoneModel;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.net.ILoadDataHandler;
import com.braritra.ciyam.net.LoadStateResponseHandler;
import com.braritra.ciyam.net.RestClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

public class MapDownloadFragment extends BaseMapOperationFragment implements ILoadDataHandler<LoadStateResponseHandler.StateListJsonResponse>, ExpandableListView.OnChildClickListener {

    /**
     * Hidden while a download chain runs and shown again on failure; onChildClick shows it only
     * while at least one map is selected.
     */
    MenuItem downloadItem;
    /**
     * Hidden while the state request runs, and shown again on cancel or failure so the user can
     * retry.
     */
    MenuItem retryItem;

    public static MapDownloadFragment newInstance() {
        MapDownloadFragment fragment = new MapDownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.download_map_list);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public int[] getHiddenMenuItems() {
        return new int[]{R.id.action_search};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and both menu fields stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_map_download, menu);

        // Both items stay null until the menu is created, which is why the request callbacks
        // null-check retryItem.
        downloadItem = menu.findItem(R.id.action_download);
        downloadItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_file_download).color(Color.WHITE).actionBarSize());

        retryItem = menu.findItem(R.id.action_retry);
        retryItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_refresh).actionBarSize().color(Color.WHITE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_download:
                if(adapter.getSelectedItems().size() >0) {
                    MapEntityDao mapEntityDao = new MapEntityDao();
                    // The cap is five maps in total, counting maps already stored. For example, 3
                    // stored maps plus 3 selected gives 6 > 5, so the download is refused.
                    long count = mapEntityDao.queryCount(null);
                    if(adapter.getSelectedItems().size() + count > 5) {
                        this.getSuperActivity().showToast(this.getString(R.string.only_five_map_can_download));
                        // Leaves the switch with result still true, so the item counts as handled
                        // although nothing started.
                        break;
                    }
                    // The wait screen, the hidden download item and isRunning are all set before
                    // the chain starts, so a second tap or a retry cannot start overlapping work.
                    this.showWait(this.getString(R.string.please_wait));
                    downloadItem.setVisible(false);
                    isRunning = true;
                    // selectedMaps wraps the list in an already completed task so it can start the
                    // continuation chain.
                    selectedMaps(adapter.getSelectedItems())
                            .continueWithTask(new Continuation<List<MapModel>, Task<MapDownloadResult>>() {
                        @Override
                        public Task<MapDownloadResult> then(Task<List<MapModel>> task) throws Exception {
                            // The chain starts from an already completed task and each map's steps
                            // are appended to it. This makes the downloads run one at a time in
                            // selection order; a failed step skips the rest and faults the chain.
                            Task<MapDownloadResult> continuation = Task.forResult(null);
                            for (final MapModel map : task.getResult()) {
                                // This runs while the chain is being built, so every selected
                                // map's old directory is removed before the first download starts,
                                // not just before its own.
                                MapRemoveFragment.removeMapDir(map.getId());
                                continuation = continuation.onSuccessTask(new Continuation<MapDownloadResult, Task<MapDownloadResult>>() {
                                    @Override
                                    public Task<MapDownloadResult> then(Task<MapDownloadResult> task) throws Exception {
                                        // Runs on the UI thread executor, where download reads the
                                        // activity and creates the HTTP response handler.
                                        return download(map);
                                    }
                                }, Task.UI_THREAD_EXECUTOR).onSuccessTask(new Continuation<MapDownloadResult, Task<MapDownloadResult>>() {
                                    @Override
                                    public Task<MapDownloadResult> then(Task<MapDownloadResult> task) throws Exception {
                                        // Extracts into the app path, in a subdirectory named by
                                        // the map id.
                                        return uncompress(task.getResult(), MarkMapApp.getAppPath());
                                    }
                                }).onSuccess(new Continuation<MapDownloadResult, MapDownloadResult>() {
                                    @Override
                                    public MapDownloadResult then(Task<MapDownloadResult> task) throws Exception {
                                        // Marks the map downloaded with no pending update;
                                        // insertOrReplaceEntity overwrites an existing row for a
                                        // map fetched again. The null return is ignored, because
                                        // the next map's step does not read the previous result.
                                        MapEntityDao mapEntityDao = new MapEntityDao();
                                        task.getResult().getMap().setIsDownloaded(true);
                                        task.getResult().getMap().setUpdateAvailable(false);
                                        mapEntityDao.insertOrReplaceEntity(task.getResult().getMap());
                                        return null;
                                    }
                                });
                            }
                            return continuation;
                        }
                    }).continueWith(new Continuation<MapDownloadResult, Void>() {
                        @Override
                        public Void then(Task<MapDownloadResult> task) throws Exception {
                            // continueWith runs on both success and failure, so the wait UI is
                            // always hidden; a failure is told and keeps the list for a retry.
                            isRunning = false;
                            hideWait();
                            if (task.isFaulted()) {
                                downloadItem.setVisible(true);
                                getSuperActivity().showToast(getString(R.string.download_unsuccessfully));
                            } else {
                                // On success the fragment leaves itself by popping the back stack.
                                getFragmentManager().popBackStack();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    getSuperActivity().showToast(this.getString(R.string.please_select_map));
                }
                break;
            case R.id.action_retry:
                // Retry simply repeats the state request, which is ignored while isRunning is set.
                onConnectionAvailable();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public Task<MapDownloadResult> download(final MapModel map) throws Exception {
        log("download " + map.getTitle());
        // The completion source turns the callback-based HTTP request into a Task; onSuccess or
        // onFailure later completes it.
        final Task<MapDownloadResult>.TaskCompletionSource taskCompletionSource = Task.create();
        RequestParams params = new RequestParams();
        params.put("id", map.getId());
        params.setUseJsonStreamer(true);

        // The device description is serialized to JSON by Gson and sent as the info field of a
        // JSON-streamed body.
        params.put("info", new Gson().toJson(new PhoneModel(this.getActivity())));

        RestClient.post(this.getActivity().getApplication().getApplicationContext(), "map/download", params, new FileAsyncHttpResponseHandler(this.getActivity()) {
            @Override
            public void onStart() {
                showWait(getString(R.string.please_wait) + "\nدریافت نقشه " + map.getTitle());
            }

            @Override
            public boolean getUseSynchronousMode() {
                // Returning false keeps the handler asynchronous, so callbacks are posted back
                // instead of running on the request thread.
                return false;
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The multiply is done in long arithmetic: 30,000,000 bytes × 100 is
                // 3,000,000,000, which is beyond int range.
                int progress = (int) (bytesWritten * 100L / totalSize);

                // Sizes use decimal units. For example, 500,000 of 2,000,000 bytes gives 25
                // percent, a current value of 0.5 and a total of 2.0 megabytes.
                float max = totalSize / 1000.0f / 1000.0f;
                float current = bytesWritten / 1000.0f / 1000.0f;
                String downloadStatus;

                // Below 1 megabyte the current amount is shown in kilobytes, so 0.5 becomes
                // 500.00.
                if (current < 1) {
                    downloadStatus = String.format("%.2fکیلوبایت", current * 1000.0f);
                } else {
                    downloadStatus = String.format("%.1fمگابایت", current);
                }

                setProgressPercent(String.format("%.1fمگابایت", max), downloadStatus, progress);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                taskCompletionSource.setError(new RuntimeException("File receive error."));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // A success callback without an existing file still fails the task, so uncompress
                // never receives a missing file.
                if (file != null && file.exists()) {
                    // The wait text switches to the uncompress step before the result is handed
                    // on.
                    showWait(getString(R.string.please_wait) + "\n" + getString( R.string.uncompress));
                    taskCompletionSource.setResult(new MapDownloadResult(file, map));
                } else {
                    taskCompletionSource.setError(new RuntimeException("File not found!"));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });


        return taskCompletionSource.getTask();
    }

    public Task<MapDownloadResult> uncompress(final MapDownloadResult mapDownloadResult, final String appPath) throws IOException {
        final Task<MapDownloadResult>.TaskCompletionSource taskCompletionSource = Task.create();
        Task.callInBackground(new Callable<MapDownloadResult>() {
            @Override
            public MapDownloadResult call() throws Exception {
                // The map id names the extraction directory; an empty id string means the files
                // are extracted directly into appPath.
                String destDirectory = mapDownloadResult.getMap().getId().toString();
                if (mapDownloadResult.getFile() == null) {
                    throw new NullPointerException("Downloaded file is null!");
                }

                String targetPath = appPath;
                if (!destDirectory.equals("")) {
                    File newDir = new File(appPath, destDirectory);
                    if (!newDir.exists()) {
                        newDir.mkdir();
                    }
                    // targetPath ends with a separator, so the concatenation when creating files
                    // below forms a child path.
                    targetPath = newDir.getAbsolutePath() + File.separator;
                }

                ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(mapDownloadResult.getFile()));
                byte[] buffer = new byte[4096];
                ZipEntry entry;
                // The root keeps a trailing separator so the prefix test is strict. With root
                // /app/12/, an entry resolving to /app/123/a does not match.
                String targetRoot = new File(targetPath).getCanonicalPath() + File.separator;

                while ((entry = zipInputStream.getNextEntry()) != null) {
                    // skip entries that would resolve outside the target directory
                    if (!new File(targetPath, entry.getName()).getCanonicalPath().startsWith(targetRoot)) {
                        continue;
                    }
                    // Directory entries are created as they come; for files the parent directories
                    // are also created, in case a file entry appears before its directory entry.
                    if (entry.isDirectory()) {
                        File newDir = new File(targetPath, entry.getName());
                        if (!newDir.exists()) {
                            newDir.mkdirs();
                        }
                    } else {
                        File destFile = new File(targetPath + entry.getName());
                        destFile.getParentFile().mkdirs();
                        FileOutputStream fileOutputStream = new FileOutputStream(destFile);
                        int length;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive, so each file gets only its own bytes.
                        while ((length = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                        }

                        fileOutputStream.close();
                    }
                }

                zipInputStream.close();
                return mapDownloadResult;
            }
        }).continueWith(new Continuation<MapDownloadResult, Void>() {
            @Override
            public Void then(Task<MapDownloadResult> task) throws Exception {
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(task.getResult());
                }
                return null;
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Already completed on return; it only lifts the list into a Task.
     */
    public Task<List<MapModel>> selectedMaps(List<MapModel> selectedItems) {
        Task<List<MapModel>>.TaskCompletionSource taskCompletionSource = Task.create();
        taskCompletionSource.setResult(selectedItems);
        return taskCompletionSource.getTask();
    }

    @Override
    public void onConnectionAvailable() {
        // isRunning stops a second state request while one is pending or a download is running.
        if (!isRunning) {
            RequestParams params = new RequestParams();
            params.put("m", "1");
            String downloadedMaps = "";

            MapEntityDao mapEntityDao = new MapEntityDao();
            List<MapModel> result = mapEntityDao.queryEntitiesByArgs(null);
            for (MapModel m : result) {
                // A map counts as downloaded when something named by its id exists under the app
                // path.
                File f = new File(MarkMapApp.getAppPath() + m.getId());
                if (f.exists()) {
                    downloadedMaps += m.getId() + ",";
                }
            }
            if (downloadedMaps.length() > 0) {
                // Drops the trailing comma. For example, maps 3 and 7 on disk give "3,7," and then
                // "3,7"; with none on disk, ids is not sent at all.
                downloadedMaps = downloadedMaps.substring(0, downloadedMaps.length() - 1);
                params.put("ids", downloadedMaps);
            }
            // Cleared in onRequestFinish once the state request ends.
            isRunning = true;
            RestClient.get("states", params, new LoadStateResponseHandler(this));
        }
    }

    @Override
    public void onRequestStart() {
        isBusy = true;
        if(retryItem != null) {
            retryItem.setVisible(false);
        }
        showWait(this.getString(R.string.please_wait));
    }

    @Override
    public void onRequestCancel() {
        if (retryItem != null) {
            retryItem.setVisible(true);
        }
        hideWait();
    }

    @Override
    public void onRequestFinish() {
        isRunning = false;
    }

    @Override
    public void onRequestSuccess(LoadStateResponseHandler.StateListJsonResponse result) {
        // A fresh adapter replaces the old one, so any earlier selection is cleared.
        adapter = new MapDownloadAdapter(result.getItems());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        hideWait();
    }

    @Override
    public void onRequestFailure(int errorCode, String message) {
        if(retryItem != null) {
            retryItem.setVisible(true);
        }
        // The retry item is restored before the error shows, so the user can request the list
        // again.
        showError(message);
    }

    @Override
    public void manageNotification(boolean isOnline) {
        super.manageNotification(isOnline);
        // Going offline shows the connection error on top of the base class's handling.
        if (!isOnline) {
            showError(getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The request is cancelled by activity, by application context and then all at once, so
        // the pending call is dropped whichever context it was registered with.
        if (isRunning) {
            log("cancel request");
            RestClient.cancel(getActivity());
            RestClient.cancel(getActivity().getApplicationContext());
            RestClient.cancelAll();

        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        MapDownloadAdapter myAdapter = (MapDownloadAdapter) expandableListView.getExpandableListAdapter();
        // A tap toggles the tapped map in the adapter's selection set.
        if (myAdapter.getSelectedItems().contains(myAdapter.getChild(groupPosition, childPosition))) {
            myAdapter.getSelectedItems().remove(myAdapter.getChild(groupPosition, childPosition));
        } else {
            myAdapter.getSelectedItems().add((MapModel) myAdapter.getChild(groupPosition, childPosition));
        }
        // The download action is offered only while something is selected; notifyDataSetChanged
        // redraws the selection state.
        downloadItem.setVisible(myAdapter.getSelectedItems().size() > 0);
        myAdapter.notifyDataSetChanged();
        return true;
    }
}
