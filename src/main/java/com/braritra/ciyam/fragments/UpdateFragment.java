/*
 * Downloads incremental data for the selected map, writes it into the local database, and then
 * lists what changed. When a connection becomes available, onConnectionAvailable checks that a
 * data-kind update is pending, sends the last sync stamp stored in the Metadata row with id 1, and
 * hands the response to LoadMarkResponseHandler, which calls back into onRequestSuccess or
 * onRequestFailure. onRequestSuccess runs saveResult on a background thread to upsert categories,
 * facilities, marks, tags and their link rows and to store the new sync stamp. Back on the UI
 * thread it clears the map's update flag, then shows the collected messages or leaves the screen.
 * The inherited isRunning flag is set when a request starts and cleared on success, failure or
 * cancel, so this class never starts a second download while one is in flight.
 */
package com.braritra.ciyam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.loopj.android.http.RequestParams;
import com.braritra.ciyam.R;
import com.braritra.ciyam.db.CategoryEntityDao;
import com.braritra.ciyam.db.CategoryMarkEntityDao;
import com.braritra.ciyam.db.FacilityEntityDao;
import com.braritra.ciyam.db.FacilityMarkEntityDao;
import com.braritra.ciyam.db.MarkEntityDao;
import com.braritra.ciyam.db.MetadataEntityDao;
import com.braritra.ciyam.db.TagEntityDao;
import com.braritra.ciyam.models.marks.Category;
import com.braritra.ciyam.models.marks.CategoryMark;
import com.braritra.ciyam.models.marks.CategoryMarkDao;
import com.braritra.ciyam.models.marks.Facility;
import com.braritra.ciyam.models.marks.FacilityMark;
import com.braritra.ciyam.models.marks.FacilityMarkDao;
import com.braritra.ciyam.models.marks.Mark;
import com.braritra.ciyam.models.marks.Metadata;
import com.braritra.ciyam.models.marks.MetadataDao;
import com.braritra.ciyam.models.marks.Tag;
import com.braritra.ciyam.net.ILoadDataHandler;
import com.braritra.ciyam.net.LoadMarkResponseHandler;
import com.braritra.ciyam.net.LoadUpdateResponseHandler;
import com.braritra.ciyam.net.RestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UpdateFragment extends BaseConnectionRequiredFragment implements ILoadDataHandler<LoadMarkResponseHandler.MarkUpdateData> {

    /**
     * Bound in onCreateView and filled only after a successful save, so the view must exist before
     * the success callback arrives.
     */
    private ListView itemsListView;

    /**
     * Sets an empty argument bundle; this class reads no arguments from it.
     */
    public static UpdateFragment newInstance() {
        UpdateFragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts the download only when connectivity is reported as available; a loss of connection is
     * ignored here.
     */
    @Override
    public void manageNotification(boolean isAvailable) {
        if (isAvailable) {
            onConnectionAvailable();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.update_fragment);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_update, container, false);

        itemsListView = (ListView) view.findViewById(R.id.items);

        return view;
    }

    @Override
    public void onConnectionAvailable() {
        // Guards against starting a second download while one is in progress, for example when
        // connectivity is reported again. The flag is cleared once saving finishes or the request
        // fails.
        if (!isRunning) {
            isRunning = true;
            showWait(getString(R.string.please_wait));
            // All four conditions must hold: a map is selected, an update status exists, it is
            // flagged available, and its kind is the data kind. Otherwise the fragment logs the
            // problem and pops itself off the back stack.
            if (getSuperActivity().getSelectedMap() != null
                    && getSuperActivity().getUpdateStatus() != null
                    && getSuperActivity().getUpdateStatus().isAvailable()
                    && getSuperActivity().getUpdateStatus().getKind().equals(LoadUpdateResponseHandler.UpdateStatus.DATA_TYPE)) {
                RequestParams requestParams = new RequestParams();

                // Metadata lives in a single row with id 1, and its last sync value goes out as
                // the "ls" parameter; when no row exists yet, the request carries no parameters.
                Metadata metaData = new MetadataEntityDao().queryEntity(MetadataDao.Properties.Id.eq(1));

                if (metaData != null) {
                    requestParams.add("ls", metaData.getLastSync());
                    log(metaData.getLastSync());
                }


                // The path is the selected map's id followed by /update-data, so map id 7 gives
                // "7/update-data".
                RestClient.get(getSuperActivity().getSelectedMap().getId() + "/update-data",
                        requestParams,
                        new LoadMarkResponseHandler(this));
            } else {
                log("Error in update type!");
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Called by the response handler as the request begins; it repeats the waiting message that
     * onConnectionAvailable already set.
     */
    @Override
    public void onRequestStart() {
        showWait(getString(R.string.please_wait));
    }

    @Override
    public void onRequestSuccess(final LoadMarkResponseHandler.MarkUpdateData result) {

        // Changes the waiting message while saveResult writes to the database off the UI thread.
        showWait(getString(R.string.uncompress));

        // The continuation runs on Task.UI_THREAD_EXECUTOR because it touches views, toasts and
        // the fragment manager.
        saveResult(result).continueWith(new Continuation<List<String>, Void>() {
            @Override
            public Void then(Task<List<String>> task) throws Exception {
                hideWait();
                // A faulted save or a null list counts as failure: the user sees the failure toast
                // and the fragment is popped.
                if (task.isFaulted() || task.getResult() == null) {
                    getSuperActivity().showToast(getString(R.string.updateed_unsuccessfully));
                    getFragmentManager().popBackStack();
                } else {
                    // Clears both the in-memory update status and the map entity's flag, then
                    // persists the map with update(), recording that the pending update has been
                    // applied.
                    if (getSuperActivity().getSelectedMap() != null) {
                        log("set to false");
                        getSuperActivity().getUpdateStatus().setAvailable(false);
                        getSuperActivity().getSelectedMap().setUpdateAvailable(false);
                        getSuperActivity().getSelectedMap().update();
                    }

                    getSuperActivity().showToast(getString(R.string.updateed_successfully));

                    // Messages are shown as item_setting rows with their text in R.id.title. An
                    // empty list closes the screen at once; because updated facilities add no
                    // message, a response that only refreshes existing facilities ends here.
                    if (task.getResult() != null && task.getResult().size() > 0) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_setting,
                                R.id.title);
                        for (String item : task.getResult()) {
                            adapter.add(item);
                        }
                        itemsListView.setAdapter(adapter);
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
                // Cleared after both branches so a later connection event can start another
                // download.
                isRunning = false;
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Wraps a Task.callInBackground job in a TaskCompletionSource, so the caller gets one task
     * that either fails with the background error or completes with the list of change messages.
     * Each entity is upserted by id: an existing row gets selected fields copied over and
     * update(), and a missing one is inserted with insertOrReplaceEntity.
     */
    private Task<List<String>> saveResult(final LoadMarkResponseHandler.MarkUpdateData result) {

        final Task<List<String>>.TaskCompletionSource taskCompletionSource = Task.create();

        Task.callInBackground(new Callable<List<String>>() {
            public List<String> call() throws Exception {

                List<String> resultList = new ArrayList<>();

                // Each null collection in the response is skipped, so a response carrying only
                // marks leaves categories and facilities untouched.
                if (result.getCategories() != null) {
                    CategoryEntityDao categoryEntityDao = new CategoryEntityDao();
                    for (Category temp : result.getCategories()) {
                        Category category = categoryEntityDao.queryEntityByKey(temp.getId());

                        // Incoming categories are flagged visible before insertion. Existing
                        // categories keep their stored visibility, because the flag is not among
                        // the fields copied onto them.
                        temp.setIsVisible(true);

                        // A new category gets isNew and an added message; an existing one gets
                        // isUpdated and an updated message. Both messages include the title.
                        if (category == null) {
                            temp.setIsNew(true);
                            categoryEntityDao.insertOrReplaceEntity(temp);
                            resultList.add(String.format("دسته بندی %s اضافه گردید.", temp.getTitle()));
                        } else {
                            category.setActive(temp.getActive());
                            category.setParentId(temp.getParentId());
                            category.setIsMain(temp.getIsMain());
                            category.setMobileIcon(temp.getMobileIcon());
                            category.setIconColor(temp.getIconColor());
                            category.setDescription(temp.getDescription());
                            category.setTitle(temp.getTitle());
                            category.setMinZoom(temp.getMinZoom());
                            category.setMaxZoom(temp.getMaxZoom());
                            category.setPriority(temp.getPriority());
                            category.setIsUpdated(true);
                            category.update();
                            resultList.add(String.format("دسته بندی %s بروزرسانی گردید.", temp.getTitle()));
                        }
                    }
                }

                if (result.getFacilities() != null) {
                    FacilityEntityDao facilityEntityDao = new FacilityEntityDao();
                    for (Facility item : result.getFacilities()) {
                        Facility facility = facilityEntityDao.queryEntityByKey(item.getId());
                        // An existing facility is refreshed silently; only an inserted one
                        // produces a message.
                        if (facility != null) {
                            facility.setTitle(item.getTitle());
                            facility.setDescription(item.getDescription());
                            facility.setActive(item.getActive());
                            facility.update();
                        } else {
                            facilityEntityDao.insertOrReplaceEntity(item);
                            resultList.add(String.format("%s به لیست امکانات اضافه شد.", item.getTitle()));
                        }
                    }
                }

                if (result.getMarks() != null) {
                    // Each count gets a single summary message rather than one message per mark.
                    int updatedCount = 0, addedCount = 0;
                    MarkEntityDao markEntityDao = new MarkEntityDao();
                    TagEntityDao tagEntityDao = new TagEntityDao();
                    CategoryMarkEntityDao categoryMarkEntityDao = new CategoryMarkEntityDao();
                    FacilityMarkEntityDao facilityMarkEntityDao = new FacilityMarkEntityDao();

                    // New marks are built as fresh Mark objects rather than inserting temp, so
                    // only the listed fields, plus isFavorite false and isNew true, are stored.
                    // Existing marks keep their favourite flag because it is not copied.
                    for (Mark temp : result.getMarks()) {
                        Mark mark = markEntityDao.queryEntityByKey(temp.getId());
                        if (mark != null) {
                            mark.setTitle(temp.getTitle());
                            mark.setActive(temp.getActive());
                            mark.setAddress(temp.getAddress());
                            mark.setDescription(temp.getDescription());
                            mark.setIsDepartment(temp.getIsDepartment());
                            mark.setIsOpen(temp.getIsOpen());
                            mark.setLatitude(temp.getLatitude());
                            mark.setLongitude(temp.getLongitude());
                            mark.setParentId(temp.getParentId());
                            mark.setIsUpdated(true);
                            mark.update();
                            updatedCount++;
                        } else {
                            mark = new Mark();
                            mark.setId(temp.getId());
                            mark.setTitle(temp.getTitle());
                            mark.setActive(temp.getActive());
                            mark.setAddress(temp.getAddress());
                            mark.setDescription(temp.getDescription());
                            mark.setIsDepartment(temp.getIsDepartment());
                            mark.setIsOpen(temp.getIsOpen());
                            mark.setLatitude(temp.getLatitude());
                            mark.setLongitude(temp.getLongitude());
                            mark.setParentId(temp.getParentId());
                            mark.setIsFavorite(false);
                            mark.setIsNew(true);
                            markEntityDao.insertOrReplaceEntity(mark);
                            addedCount++;
                        }

                        // Tags are upserted by tag id and attached to this mark's id; stored tags
                        // missing from the response stay in place, unlike the category and
                        // facility links below.
                        for (Tag tag : temp.getTags()) {
                            Tag exist = tagEntityDao.queryEntityByKey(tag.getId());

                            if (exist == null) {
                                tag.setMarkId(temp.getId());
                                tagEntityDao.insertOrReplaceEntity(tag);
                            } else {
                                exist.setActive(tag.getActive());
                                exist.setKey(tag.getKey());
                                exist.setValue(tag.getValue());
                                exist.setMarkId(temp.getId());
                                exist.update();
                            }
                        }

                        //delete CategoryMark

                        if (temp.getCategories() != null) {
                            // Category links are replaced as a set: every CategoryMark row for
                            // this mark is deleted before the new ones are inserted. A null list
                            // leaves the existing links alone, while an empty list removes them
                            // all.
                            categoryMarkEntityDao.deleteEntities(CategoryMarkDao.Properties.MarkId.eq(temp.getId()));

                            for (CategoryMark item : temp.getCategories()) {
                                categoryMarkEntityDao.insertOrReplaceEntity(item);
                            }
                        }

                        //delete FacilityMark

                        if (temp.getFacilities() != null) {
                            // Same replace-as-a-set rule as the category links, applied to
                            // FacilityMark rows.
                            facilityMarkEntityDao.deleteEntities(FacilityMarkDao.Properties.MarkId.eq(temp.getId()));

                            for (FacilityMark item : temp.getFacilities()) {
                                facilityMarkEntityDao.insertOrReplaceEntity(item);
                            }
                        }
                    }
                    // For example, 3 new marks and 5 existing ones add two messages, one with 3
                    // and one with 5; a count of zero adds no message.
                    if (addedCount > 0) {
                        resultList.add(String.format("تعداد %d مکان اضافه گردید.", addedCount));
                    }
                    if (updatedCount > 0) {
                        resultList.add(String.format("تعداد %d مکان بروزرسانی گردید.", updatedCount));
                    }
                }

                // The sync stamp is written after all entity writes, so an exception thrown
                // earlier ends the job before it and the next request sends the old stamp again.
                MetadataEntityDao metaDataEntityDao = new MetadataEntityDao();
                Metadata metaData = metaDataEntityDao.queryEntity(MetadataDao.Properties.Id.eq(1));
                if (metaData != null) {
                    metaData.setLastSync(result.getLastSync());
                } else {
                    // Creates the single metadata row with id 1 when none exists, matching the id
                    // that onConnectionAvailable queries.
                    metaData = new Metadata(1L, result.getLastSync());
                }
                metaDataEntityDao.insertOrReplaceEntity(metaData);

                return resultList;
            }
        }).continueWith(new Continuation<List<String>, Void>() {
            @Override
            public Void then(Task<List<String>> task) throws Exception {
                // Forwards the background outcome to the completion source: an error becomes a
                // faulted task, and otherwise the message list becomes the result.
                if (task.isFaulted()) {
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
     * Clearing the flag lets the next connection event retry.
     */
    @Override
    public void onRequestCancel() {
        isRunning = false;
    }

    /**
     * Shows the handler's error text and keeps the fragment open, unlike a failed save; clearing
     * isRunning allows a retry on the next connection event.
     */
    @Override
    public void onRequestFailure(int statusCode, final String errorMessage) {
        isRunning = false;
        showError(errorMessage);
    }

    @Override
    public void onRequestFinish() {
    }

    /**
     * Asks RestClient to cancel requests for both the activity and its application context as the
     * fragment detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        RestClient.cancel(getActivity());
        RestClient.cancel(getActivity().getApplicationContext());
    }
}
