/*
 * Shows a form that collects an email address and a message and sends them with device information
 * to the "send-feedback" endpoint through RestClient. The instance type given to the factory
 * decides what extra data goes with the message: a mark id, a latitude and longitude, or nothing.
 * onClick validates the fields in a fixed order and starts the request. While the request is busy,
 * the same button cancels it. Request progress comes back through the ILoadDataHandler callbacks,
 * which reset isBusy, the wait indicator and the button label.
 */
package com.braritra.ciyam.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.braritra.ciyam.R;
import com.braritra.ciyam.core.Feedback;
import com.braritra.ciyam.core.PhoneModel;
import com.braritra.ciyam.net.ILoadDataHandler;
import com.braritra.ciyam.net.PostFeedbackResponseHandler;
import com.braritra.ciyam.net.RestClient;

import java.util.regex.Pattern;

import org.telsanix.components.PersianButton;
import org.telsanix.components.PersianEditText;
import org.telsanix.utils.KeyboardUtils;
import org.telsanix.utils.ValidateUtils;
import org.mapsforge.core.model.LatLong;

public class FeedbackFragment extends BaseConnectionRequiredFragment implements View.OnClickListener, ILoadDataHandler<PostFeedbackResponseHandler.FeedbackJson> {
    private static final String ARG_LAT_PARAM = "lat_param";
    private static final String ARG_LNG_PARAM = "lng_param";
    public static final int MARK_DIFF_TYPE = 1;
    public static final int LOCATION_ERROR_TYPE = 2;
    private static final String MARK_ID_KEY = "MARK_ID_KEY";

    private PersianEditText emailEditText;
    private PersianEditText descriptionEditText;
    private PersianButton sendButton;
    /**
     * Set when a request starts and cleared on cancel or finish; while true, the send button
     * cancels all RestClient requests instead of sending.
     */
    private boolean isBusy = false;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        // Type 0 matches neither constant, so sendFeedback attaches no type, mark id or position.
        args.putInt(ARG_INSTANCE_TYPE_PARAM, 0);
        fragment.setArguments(args);

        return fragment;
    }

    public static FeedbackFragment newInstance(int instanceType, Long markId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        // markId must be non-null, since putLong takes a primitive and unboxes it.
        args.putLong(MARK_ID_KEY, markId);
        fragment.setArguments(args);

        return fragment;
    }

    public static FeedbackFragment newInstance(int instanceType, LatLong position) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INSTANCE_TYPE_PARAM, instanceType);
        args.putDouble(ARG_LAT_PARAM, position.latitude);
        args.putDouble(ARG_LNG_PARAM, position.longitude);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailEditText = (PersianEditText) view.findViewById(R.id.email);
        descriptionEditText = (PersianEditText) view.findViewById(R.id.description);
        sendButton = (PersianButton) view.findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Pre-fills the email field with the last account name that matches the email pattern, or
        // leaves it empty if none match.
        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        String possibleEmail = "";
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
            }
        }

        emailEditText.setText(possibleEmail);
    }

    @Override
    public String getTitle() {
        return getString(R.string.feedback_fragment);
    }

    @Override
    public boolean getShowTitle() {
        return true;
    }

    @Override
    public void onConnectionAvailable() {
        super.onConnectionAvailable();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            if (isBusy) {
                RestClient.cancelAll();
            } else {
                // Checks run in order: connection, non-empty email, valid email, non-empty
                // description. The first failure shows a toast, focuses its field when there is
                // one, and stops without sending.
                if (!isConnectionEnabled)
                    getSuperActivity().showToast(getString(R.string.no_internet_connection));
                else {
                    if (emailEditText.getText() == null || emailEditText.getText().toString().equals("")) {
                        getSuperActivity().showToast(getString(R.string.please_enter_email));
                        emailEditText.requestFocus();
                    } else {
                        String email = emailEditText.getText().toString();
                        if (!ValidateUtils.isValidEmail(email)) {
                            getSuperActivity().showToast(getString(R.string.please_enter_correct_email));
                            emailEditText.requestFocus();
                        } else {
                            if (descriptionEditText.getText() == null || descriptionEditText.getText().toString().equals("")) {
                                getSuperActivity().showToast(getString(R.string.please_enter_description));
                                descriptionEditText.requestFocus();
                            } else {
                                KeyboardUtils.hideSoftKeyboard(getActivity(), descriptionEditText.getWindowToken());
                                sendFeedback(emailEditText.getText().toString(), descriptionEditText.getText().toString());
                                // Set here as well as in onRequestStart, so the button works as
                                // cancel even before the handler reports the start.
                                isBusy = true;
                                sendButton.setText(getString(R.string.cancel));
                            }
                        }
                    }
                }
            }
        }
    }

    private void sendFeedback(String email, String message) {
        RequestParams params = new RequestParams();
        Feedback feedback = new Feedback(email, message);

        // A mark-difference report carries the mark id stored by the factory, and a location-error
        // report carries the stored latitude and longitude. Each gets its own type code.
        if (mInstanceType == MARK_DIFF_TYPE) {
            feedback.setType("md");
            feedback.setMarkId(getArguments().getLong(FeedbackFragment.MARK_ID_KEY));
        } else if (mInstanceType == LOCATION_ERROR_TYPE) {
            feedback.setType("ld");
            feedback.setLat(getArguments().getDouble(ARG_LAT_PARAM));
            feedback.setLng(getArguments().getDouble(ARG_LNG_PARAM));
        }

        // Both values are JSON strings made by Gson and sent as the "info" and "feedback" request
        // parameters.
        params.put("info", new Gson().toJson(new PhoneModel(getActivity())));
        params.put("feedback", new Gson().toJson(feedback));

        RestClient.get("send-feedback", params, new PostFeedbackResponseHandler(this));
    }

    @Override
    public void onRequestStart() {
        showWait(getString(R.string.please_wait));
        isBusy = true;
    }

    @Override
    public void onRequestCancel() {
        isBusy = false;
        hideWait();
        sendButton.setText(getString(R.string.send));
    }

    @Override
    public void onRequestFinish() {
        // Runs after both success and failure, so it is the one place that always restores the
        // idle state and the send label.
        isBusy = false;
        hideWait();
        sendButton.setText(getString(R.string.send));
    }

    @Override
    public void onRequestSuccess(PostFeedbackResponseHandler.FeedbackJson result) {
        hideWait();
        getSuperActivity().showToast(getString(R.string.send_successfully));
        // A successful send leaves the form and returns to the previous screen.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onRequestFailure(int statusCode, String message) {
        hideWait();
        // The server's message is mapped to display text by the base class before it is shown.
        getSuperActivity().showToast(BaseConnectionRequiredFragment.translateMessage(getActivity(), message));
    }
}
