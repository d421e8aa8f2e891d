/*
 * Lets the user pick downloaded maps that have newer versions on the server and installs them.
 * When a connection is available, the maps stored as downloaded are posted to the server, and the
 * returned list fills a list whose rows can be selected; the request callbacks show or hide the
 * retry item and the wait dialog. Choosing update runs one Bolts task chain per selected map:
 * download the archive, unpack it into a per-map folder while deleting the files it replaces, then
 * save the map as downloaded. The inherited isRunning flag blocks a new refresh while work runs
 * and decides whether leaving the screen cancels requests.
 */
package com.braritra.ciyam.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velbevik.google_material_typeface_library.GoogleMaterial;
import com.velbevik.iconics.IconicsDrawable;
import com.velbevik.iconics.typeface.FontAwesome;
import com.braritra.ciyam.MainActivity;
import com.braritra.ciyam.MarkMapApp;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.MapDownloadResult;
import com.braritra.ciyam.core.MapOperationAdapter;
import com.braritra.ciyam.core.PhoneModel;
import com.braritra.ciyam.db.MapEntityDao;
import com.braritra.ciyam.models.app.MapModel;
import com.braritra.ciyam.models.app.MapModelDao;
import com.braritra.ciyam.net.ILoadDataHandler;
import com.braritra.ciyam.net.LoadMapResponseHandler;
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

public class MapUpdateFragment extends BaseConnectionRequiredFragment implements AdapterView.OnItemClickListener, ILoadDataHandler<LoadMapResponseHandler.MapListJsonResponse> {
    boolean isBusy = false;
    ListView listView;


    /**
     * Assigned only when a refresh succeeds, so it is null until then; its selected items are the
     * maps the update action installs.
     */
    MapOperationAdapter adapter;
    /**
     * Kept from the options menu so that row taps and request callbacks can show or hide them.
     */
    MenuItem updateItem, retryItem;


    public MapUpdateFragment() {

    }

    /**
     * The arguments bundle is empty; nothing in the fragment reads it.
     */
    public static MapUpdateFragment newInstance() {
        MapUpdateFragment fragment = new MapUpdateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and the update and retry items and
        // their fields are never set.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        View emptyView = view.findViewById(R.id.empty);

        listView.setOnItemClickListener(this);
        // ListView shows the empty view while it has no adapter or no rows, which is the case
        // until the first refresh succeeds.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_map_update, menu);
        // Both items get white icon drawables sized for the action bar.
        updateItem = menu.findItem(R.id.action_update);
        updateItem.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_download).color(Color.WHITE).actionBarSize());
        retryItem = menu.findItem(R.id.action_retry);
        retryItem.setIcon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_refresh).actionBarSize().color(Color.WHITE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Update and retry are handled here and return true; any other item goes to the base
        // class.
        if (itemId == R.id.action_update) {
            if (adapter.getSelectedItems().size() > 0) {
                // isRunning is raised first, so a retry or connection callback during the
                // downloads starts no refresh, and onDetach cancels the pending requests.
                isRunning = true;
                showWait(getString(R.string.please_wait));
                // Hidden so that the update cannot be started twice while this chain runs; a later
                // row tap can show it again.
                updateItem.setVisible(false);
                // Download, uncompress and store each selected map one after another
                selectedMaps(adapter.getSelectedItems())
                        .continueWithTask(new Continuation<List<MapModel>, Task<MapDownloadResult>>() {
                            @Override
                            public Task<MapDownloadResult> then(Task<List<MapModel>> task) throws Exception {
                                // The seed task is already complete with null, and each loop pass
                                // appends three links for one map, so maps run strictly in order.
                                // For maps A and B the order is: download A, unpack A, save A,
                                // download B, unpack B, save B.
                                Task<MapDownloadResult> t = Task.forResult(null);
                                for (final MapModel map : task.getResult()) {
                                    t = t.continueWithTask(new Continuation<MapDownloadResult, Task<MapDownloadResult>>() {
                                        @Override
                                        public Task<MapDownloadResult> then(Task<MapDownloadResult> task) throws Exception {
                                            // The download ignores the previous link's outcome, so
                                            // a later map still downloads after an earlier one
                                            // failed; it is scheduled on the UI thread executor.
                                            return download(map);
                                        }
                                    }, Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<MapDownloadResult, Task<MapDownloadResult>>() {
                                        @Override
                                        public Task<MapDownloadResult> then(Task<MapDownloadResult> task) throws Exception {
                                            // If the download failed there is no result, so this
                                            // link faults as well; the extraction itself moves to
                                            // a background thread inside uncompress.
                                            return uncompress(task.getResult(), MarkMapApp.getAppPath());
                                        }
                                    }).continueWith(new Continuation<MapDownloadResult, MapDownloadResult>() {
                                        @Override
                                        public MapDownloadResult then(Task<MapDownloadResult> task) throws Exception {
                                            MapEntityDao mapEntityDao = new MapEntityDao();
                                            // The server's list entry is stored, not the old
                                            // database copy, so its file names and other fields
                                            // replace the stored ones; both flags mark the map as
                                            // installed and up to date.
                                            task.getResult().getMap().setIsDownloaded(true);
                                            task.getResult().getMap().setUpdateAvailable(false);
                                            mapEntityDao.insertOrReplaceEntity(task.getResult().getMap());
                                            return task.getResult();
                                        }
                                    });
                                }
                                return t;
                            }
                        })
                        .continueWith(new Continuation<MapDownloadResult, Void>() {
                            @Override
                            public Void then(Task<MapDownloadResult> task) throws Exception {
                                // Only the last map's links decide isFaulted here, because each
                                // download link starts whatever happened in the links before it.
                                if (task.isFaulted()) {
                                    task.getError().printStackTrace();
                                    log(task.getError().getMessage());
                                }
                                // Runs on the UI thread whether or not anything failed. The wait
                                // is closed, isRunning is cleared, the activity gets its selected
                                // map reloaded from the database so it sees any new file names,
                                // and the fragment leaves the back stack.
                                hideWait();
                                isRunning = false;
                                getSuperActivity().onMapSelected(new MapEntityDao().queryEntityByKey(getSuperActivity().getSelectedMap().getId()));
                                getFragmentManager().popBackStack();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            } else
                getSuperActivity().showToast(getString(R.string.please_select_map));
        } else if (itemId == R.id.action_retry) {
            // Retry repeats the list refresh, which does nothing while isRunning is set.
            onConnectionAvailable();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    /**
     * Posts the stored database copy of the map, plus phone details, to map/update. Returns a task
     * that the file response handler settles: the downloaded file on success, or an error on
     * failure or when no file arrived. The result carries both the server's list entry and the
     * stored copy, because unpacking needs the old file names to delete them.
     */
    public Task<MapDownloadResult> download(final MapModel map) throws Exception {
        log("download " + map.getTitle());
        final Task<MapDownloadResult>.TaskCompletionSource taskCompletionSource = Task.create();
        final MapEntityDao mapEntityDao = new MapEntityDao();
        RequestParams params = new RequestParams();
        // current is the row as it was saved before this update; it is sent to the server and
        // later names the files being replaced.
        final MapModel current = mapEntityDao.queryEntityByKey(map.getId());
        params.put("map", new Gson().toJson(current));
        params.put("info", new Gson().toJson(new PhoneModel(getActivity())));
        RestClient.post(getActivity().getApplication(), "map/update", params, new FileAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
                showWait(getString(R.string.please_wait) + "\nدریافت نقشه " + map.getTitle());
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The multiply is done in long so that large sizes do not overflow int: 30,000,000
                // times 100 is past the int maximum. For example, 2,500,000 of 10,000,000 bytes
                // gives 250,000,000 / 10,000,000 = 25 percent.
                int progressPercent = (int) (bytesWritten * 100L / totalSize);
                float totalMB = totalSize / 1000f / 1000f;
                float writtenMB = bytesWritten / 1000f / 1000f;
                String totalMBStr = String.format("%.1fمگابایت", totalMB);
                // Sizes count 1000 bytes per unit. Below one megabyte the written amount is shown
                // in kilobytes: 450,000 bytes is 0.45 MB and prints as 450.00 with the kilobyte
                // suffix, while 2,500,000 bytes prints as 2.5 with the megabyte suffix.
                String writtenMBStr = writtenMB < 1 ? String.format("%.2fکیلوبایت", writtenMB * 1000) : String.format("%.1fمگابایت", writtenMB);
                setProgressPercent(totalMBStr, writtenMBStr, progressPercent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Any transfer failure fails this task, which makes this map's unpack and save
                // links fault too.
                taskCompletionSource.setError(new RuntimeException("File receive error."));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (file != null && file.exists()) {
                    // The wait text switches to the unpack message before the task resolves, since
                    // unpacking follows at once.
                    showWait(getString(R.string.please_wait) + "\n" + getString(R.string.uncompress));
                    taskCompletionSource.setResult(new MapDownloadResult(file, map, current));
                } else {
                    taskCompletionSource.setError(new RuntimeException("File not found!"));
                }
            }

            @Override
            public void onFinish() {
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Extracts the archive into appPath/<map id> on a background thread and returns a task whose
     * result points at that folder instead of the archive. Before writing an entry whose name
     * matches the new road, theme, data or route file, it deletes the file named in the stored
     * copy, since that name may differ from the new one.
     */
    public Task<MapDownloadResult> uncompress(final MapDownloadResult mapDownloadResult, final String appPath) throws IOException {
        final Task<MapDownloadResult>.TaskCompletionSource taskCompletionSource = Task.create();
        final String folderName = mapDownloadResult.getMap().getId().toString();
        final File dir = new File(appPath, folderName);
        Task.callInBackground(new Callable<MapDownloadResult>() {
            @Override
            public MapDownloadResult call() throws Exception {
                if (mapDownloadResult.getFile() == null)
                    throw new NullPointerException("Downloaded file is null!");
                // mkdir makes only the last level and its result is not checked; before each file
                // is written, its parent folders are made again with mkdirs.
                if (!dir.exists())
                    dir.mkdir();
                // The trailing separator lets the base be passed on as a folder path.
                String destPath = dir.getAbsolutePath() + File.separator;

                byte[] buffer = new byte[4096];
                ZipInputStream zis = new ZipInputStream(
                        new FileInputStream(mapDownloadResult.getFile()));
                ZipEntry ze;

                // getNextEntry moves the stream to the start of each entry's data, so the inner
                // read loop copies just that entry and stops with -1 at its end.
                while ((ze = zis.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        // Directory entries are only created, after the same containment check
                        // that files get.
                        File dir = entryFile(new File(destPath), ze.getName());
                        if (!dir.exists())
                            dir.mkdirs();
                        continue;
                    } else {
                        // Remove the old copy of the file that this entry replaces
                        if (ze.getName().equals(mapDownloadResult.getMap().getRoadFile())) {
                            log("Try removing road file ...");
                            // The path uses the stored copy's road name, which is the file being
                            // replaced even when the new entry has another name.
                            File f = new File(destPath, mapDownloadResult.getCurrentMap().getRoadFile());
                            if (f.exists()) {
                                if (f.delete()) {
                                    log("Current road deleted successfully.");
                                } else {
                                    log("Current road not deleted.");
                                }
                            }
                        } else if (ze.getName().equals(mapDownloadResult.getMap().getThemeFile())) {
                            log("Try removing current theme file");
                            File f = new File(destPath, mapDownloadResult.getCurrentMap().getThemeFile());
                            if (f.exists()) {
                                if (f.delete()) {
                                    log("Current theme deleted successfully.");
                                } else {
                                    log("Current theme not deleted.");
                                }
                            }
                        } else if (ze.getName().equals(mapDownloadResult.getMap().getDataFile())) {
                            log("Try removing current map file.");
                            File f = new File(destPath, mapDownloadResult.getCurrentMap().getDataFile());
                            if (f.exists()) {
                                if (f.delete()) {
                                    log("Current map deleted successfully.");
                                } else {
                                    log("Current map not deleted.");
                                }
                            }
                            // A new data file also removes the map's cache through
                            // MapRemoveFragment, whether or not the old data file existed.
                            if (MapRemoveFragment.removeMapCache(mapDownloadResult.getMap().getId())) {
                                log("Map cache deleted successfully");
                            } else {
                                log("Map cache not deleted");
                            }
                        } else if (ze.getName().equals(mapDownloadResult.getMap().getRouteFile())) {
                            // The route folder is named as MainActivity names it: the route file
                            // less ".zip", plus "r"; it is emptied one level deep and then removed,
                            // and File.delete fails on any subfolder that is not empty.
                            File routeFolder = new File(destPath, mapDownloadResult.getCurrentMap().getRouteFile().replaceAll("\\.zip$", "") + MainActivity.ROUTE_FOLDER_POSTFIX);
                            // resetHopper is called on the activity before the route folder and
                            // route file are deleted.
                            getSuperActivity().resetHopper();
                            if (routeFolder.exists() && routeFolder.isDirectory()) {
                                log("Delete route folder ...");
                                String[] routeFolderChildren = routeFolder.list();
                                for (String child : routeFolderChildren)
                                    new File(routeFolder, child).delete();
                                routeFolder.delete();
                            }

                            log("Try removing current route file.");
                            File f = new File(destPath, mapDownloadResult.getCurrentMap().getRouteFile());
                            if (f.exists()) {
                                if (f.delete()) {
                                    log("Current route deleted successfully.");
                                } else {
                                    log("Current route not deleted.");
                                }
                            }
                        }
                    }

                    // Every file entry, whether it replaces a file or is new, is written here;
                    // FileOutputStream overwrites a file of the same name.
                    File newfile = entryFile(new File(destPath), ze.getName());
                    newfile.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(newfile);
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();

                }
                zis.close();
                return mapDownloadResult;
            }
        }).continueWith(new Continuation<MapDownloadResult, Void>() {
            @Override
            public Void then(Task<MapDownloadResult> task) throws Exception {
                // Errors from the background work, including the containment IOException, are
                // passed on to the returned task; on success the result keeps both maps but points
                // at the folder.
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    taskCompletionSource.setError(task.getError());
                } else {
                    taskCompletionSource.setResult(new MapDownloadResult(dir, mapDownloadResult.getMap(), mapDownloadResult.getCurrentMap()));
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Resolves an entry name under baseDir and throws unless its canonical path stays inside
     * baseDir. The appended separator stops a sibling folder from passing: with base /data/5,
     * entry ../55/x resolves to /data/55/x, which starts with /data/5 but not with /data/5/, so it
     * throws; ../x throws too.
     */
    private static File entryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath))
            throw new IOException("Zip entry is outside the target folder: " + entryName);
        return file;
    }

    /**
     * Wraps the list in a task that is already complete, so the update chain can start from a
     * task.
     */
    public Task<List<MapModel>> selectedMaps(List<MapModel> selectedItems) {
        Task<List<MapModel>>.TaskCompletionSource taskCompletionSource = Task.create();
        taskCompletionSource.setResult(selectedItems);
        return taskCompletionSource.getTask();
    }


    @Override
    public String getTitle() {
        return getString(R.string.update_map_list);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public int[] getHiddenMenuItems() {
        // The search action is hidden while this screen is shown.
        return new int[]{R.id.action_search};
    }

    @Override
    public void manageNotification(boolean isConnectionAvailable) {
        super.manageNotification(isConnectionAvailable);
        // A lost connection shows an error message on top of the base handling.
        if (!isConnectionAvailable) {
            showError(getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onConnectionAvailable() {
        // Refreshes only when no request or update is running. Only maps marked downloaded in the
        // database are sent to map/refresh; with none, a toast is shown and no request is made.
        // The response handler reports back through the onRequest methods below.
        if (!isRunning) {
            RequestParams params = new RequestParams();
            List<MapModel> maps = new MapEntityDao().queryEntitiesByArgs(MapModelDao.Properties.IsDownloaded.eq(true));
            if (maps.size() > 0) {
                params.put("maps", new Gson().toJson(maps));
                RestClient.post(getActivity().getApplication(), "map/refresh", params, new LoadMapResponseHandler(this));
            } else {
                getSuperActivity().showToast(getString(R.string.no_map_to_update));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MapOperationAdapter adapter = (MapOperationAdapter) parent.getAdapter();
        // A tap toggles the row in the adapter's selection, so a second tap on the same row
        // removes it; the update item is visible only while at least one map is selected.
        if (adapter.getSelectedItems().contains(adapter.getItem(position)))
            adapter.getSelectedItems().remove(adapter.getItem(position));
        else
            adapter.getSelectedItems().add((MapModel) adapter.getItem(position));
        updateItem.setVisible(adapter.getSelectedItems().size() > 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestStart() {
        isBusy = true;
        // Raises isRunning for the refresh, so retry and connection callbacks skip it and onDetach
        // cancels it.
        isRunning = true;
        retryItem.setVisible(false);
        showWait(getString(R.string.please_wait));
    }

    @Override
    public void onRequestCancel() {
        // After a cancelled refresh the retry item is shown so the user can start it again.
        retryItem.setVisible(true);
        hideWait();
    }

    @Override
    public void onRequestFinish() {
        // Clears the flag raised in onRequestStart, so a retry or connection callback can refresh
        // again.
        isRunning = false;
    }

    @Override
    public void onRequestSuccess(LoadMapResponseHandler.MapListJsonResponse result) {
        // A new adapter replaces any earlier one, so a previous selection is dropped.
        adapter = new MapOperationAdapter(result.getItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        hideWait();
    }

    @Override
    public void onRequestFailure(int statusCode, String message) {
        // Shows retry so the user can repeat the failed refresh.
        retryItem.setVisible(true);
        showError(message);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending requests are cancelled only while isRunning is set: first those for the
        // activity, then those for the application context, then all of RestClient's requests.
        if (isRunning) {
            log("cancel request");
            RestClient.cancel(getActivity());
            RestClient.cancel(getActivity().getApplicationContext());
            RestClient.cancelAll();
        }
    }
}
