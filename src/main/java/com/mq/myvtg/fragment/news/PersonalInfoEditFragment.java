/*
 * Lets the subscriber edit their email, occupation, hobby and avatar photo and sends them to
 * "wsUpdateSubInfo". When the view is created the fields are filled from session.subInfo, then the
 * occupation list is fetched and, after it, the hobby list. Each loaded list is searched for the
 * name already shown to recover its numeric id. Tapping the occupation or hobby row opens a choice
 * dialog, fetching the list first if it is still empty. The update button checks the email, builds
 * the request from the picked items or the matched ids, and onUpdateResult reports the outcome,
 * sending an event to PersonalInfoFragment on success.
 */
package com.mq.myvtg.fragment.news;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mq.myvtg.api.ResponseCallback;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.ChoiceDialog;
import com.mq.myvtg.model.ModelSimpleIdName;
import com.mq.myvtg.model.ModelSubInfo;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.InputUtils;
import com.mq.myvtg.util.Logger;
import com.mylumitel.selfcare.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalInfoEditFragment extends BaseFragment
{
    private ImageView avatarView;
    private TextView occupationView;
    private TextView hobbyView;
    private EditText emailInput;
    private ImageView emailUnderline;
    private TextView emailLabel;

    /**
     * -1 means no id is known yet; an id comes either from matching the shown name after a list
     * loads or from a pick in the dialog.
     */
    private int occupationId = -1;
    private int hobbyId = -1;
    /**
     * Path of the picked image, handed to setAvatarPath again when the update is sent.
     */
    private String photoPath;

    private List<ModelSimpleIdName> occupationList;
    private List<ModelSimpleIdName> hobbyList;

    /**
     * Non-null only after a pick in a dialog; submitUpdate prefers these over the matched ids.
     */
    private ModelSimpleIdName selectedOccupation;
    private ModelSimpleIdName selectedHobby;

    @Override
    protected String getTitle()
    {
        return getString(R.string.label_person_info_edit);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getCloseButtonBg() {
        return R.drawable.bg_btn_state_close;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reusing the kept view keeps the typed email, the picks and the loaded lists.
        if (rootView != null) {
            return rootView;
        }

        View view = inflater.inflate(R.layout.frgmt_personal_info_edit, container, false);

        ((RelativeLayout) view.findViewById(R.id.rl_container)).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                hideKeyboard();
                return false;
            }
        });

        initHeader(view);

        avatarView = (ImageView) view.findViewById(R.id.img_avatar);
        loadAvatar(avatarView, R.drawable.avatar_default_dark);

        occupationView = (TextView) view.findViewById(R.id.value_occupation);
        hobbyView = (TextView) view.findViewById(R.id.value_hobby);

        // One listener handles all three buttons by view id.
        int [] clickIds = new int[] { R.id.btn_camera, R.id.btn_update, R.id.btn_close };
        for (int clickId : clickIds) {
            view.findViewById(clickId).setOnClickListener(clickListener);
        }

        // The two rows use a touch listener that acts on ACTION_UP instead of a click listener.
        int [] touchIds = new int[] { R.id.container_occupation, R.id.container_hobby};
        for (int touchId : touchIds) {
            view.findViewById(touchId).setOnTouchListener(touchListener);
        }

        emailUnderline = (ImageView) view.findViewById(R.id.line_under_email);
        emailLabel = (TextView) view.findViewById(R.id.label_email);
        emailInput = (EditText) view.findViewById(R.id.value_email);
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean focus)
            {
                // Focus turns the label and underline orange; losing focus restores the neutral
                // colours.
                if (focus) {
                    emailInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.dlg_text_color_01));
                    emailUnderline.setBackgroundResource(R.color.orange);
                    emailLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                }
                else {
                    emailInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.home_text_color_01));
                    emailUnderline.setBackgroundResource(R.color.dlg_line_color_01);
                    emailLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.home_text_color_01));
                }
            }
        });

        // The job and hobby names filled in here are the ones selectOccupationId and selectHobbyId
        // later look up, so this must run before loadOccupations.
        ModelSubInfo subInfo = session.subInfo;
        if (subInfo != null)
        {
            emailInput.setText(subInfo.email);
            occupationView.setText(subInfo.job);
            hobbyView.setText(subInfo.hobby);
        }

        occupationList = new ArrayList<>();
        hobbyList = new ArrayList<>();

        // Called with false, loadOccupations goes on to loadHobbies(false) once its response
        // arrives.
        loadOccupations(false);

        return view;
    }

    @Override
    protected void onImagePicked(String imagePath)
    {
        // The avatar path is set at once, and photoPath keeps it so submitUpdate can set it again.
        setAvatarPath(imagePath);
        Logger.debug(tag, "pickPhotoDone imagePath: " + imagePath);
        photoPath = imagePath;

        // Glide shows the picked file in the avatar view, centre-cropped and without a fade.
        Glide.with(getActivity())
        .load(new File(imagePath))
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .centerCrop()
        .dontAnimate().into(avatarView);
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_camera:
                    openCamera();
                    break;

                case R.id.btn_close:
                    goBack();
                    break;

                case R.id.btn_update:
                    // The empty check runs first so an empty field gets its own message instead of
                    // the format error.
                    if (emailInput.getText().toString().trim().length() == 0) {
                        AppUtils.showError(getActivity(), getString(R.string.msg_empty_email));
                        emailInput.requestFocus();
                        return;
                    }

                    if (!InputUtils.isValidEmail(emailInput.getText().toString().trim())) {
                        AppUtils.showError(getActivity(), getString(R.string.msg_wrong_email));
                        emailInput.requestFocus();
                        return;
                    }

                    submitUpdate();
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Acting only on ACTION_UP opens one dialog per tap; returning false leaves the event
            // to other handlers.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                switch (v.getId())
                {
                    case R.id.container_occupation:
                        showOccupationPicker();
                        break;

                    case R.id.container_hobby:
                        showHobbyPicker();
                        break;

                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Looks up the shown occupation name in the loaded list and takes the id of the first exact,
     * case-sensitive match; Integer.parseInt throws NumberFormatException on a non-numeric id, and
     * with no match occupationId keeps its value.
     */
    private void selectOccupationId(List<ModelSimpleIdName> models)
    {
        String occupationName = occupationView.getText().toString();
        if (occupationName == "") return;

        for (ModelSimpleIdName simpleId : models) {
            if (simpleId.name.compareTo(occupationName) == 0) {
                occupationId = Integer.parseInt(simpleId.id);
                break;
            }
        }
    }

    private void showOccupationDialog()
    {
        // With an empty or missing list no dialog is shown.
        if (occupationList == null || occupationList.size() == 0) return;

        List<ChoiceDialog.ChoiceItem> items = new ArrayList<>();
        ChoiceDialog.ChoiceItem item;
        for (ModelSimpleIdName occupation : occupationList) {
            // The dialog items follow the list order, so the selected position indexes
            // occupationList directly.
            item = new ChoiceDialog.ChoiceItem(occupation.name, 0);
            items.add(item);
        }

        ChoiceDialog dialog = new ChoiceDialog(getActivity(), items, new ChoiceDialog.ItemSelectListener()
        {

            @Override
            public void onItemSelected(ChoiceDialog dialog, int position)
            {
                dialog.dismiss();
                selectedOccupation = occupationList.get(position);
                occupationView.setText(selectedOccupation.name);
                // A pick sets both selectedOccupation and occupationId.
                occupationId = Integer.parseInt(selectedOccupation.id);
            }
        });

        dialog.show();
    }

    private void showHobbyDialog()
    {
        if (hobbyList == null || hobbyList.size() == 0) return;

        List<ChoiceDialog.ChoiceItem> items = new ArrayList<ChoiceDialog.ChoiceItem>();
        ChoiceDialog.ChoiceItem item;
        for (ModelSimpleIdName hobby : hobbyList) {
            item = new ChoiceDialog.ChoiceItem(hobby.name, 0);
            items.add(item);
        }

        ChoiceDialog dialog = new ChoiceDialog(getActivity(), items, new ChoiceDialog.ItemSelectListener()
        {

            @Override
            public void onItemSelected(ChoiceDialog dialog, int position)
            {
                dialog.dismiss();
                selectedHobby = hobbyList.get(position);
                hobbyView.setText(selectedHobby.name);
                hobbyId = Integer.parseInt(selectedHobby.id);
            }
        });

        dialog.show();
    }

    private void showOccupationPicker()
    {
        // An empty list is fetched first, and the response callback then opens the dialog.
        if (occupationList == null || occupationList.size() == 0) {
            loadOccupations(true);
        }
        else {
            showOccupationDialog();
        }
    }

    private void showHobbyPicker()
    {
        // Same as the occupation picker: fetch first when empty, and the dialog opens from the
        // response.
        if (hobbyList == null || hobbyList.size() == 0) {
            loadHobbies(true);
        }
        else {
            showHobbyDialog();
        }
    }

    /**
     * Same lookup as selectOccupationId, for the shown hobby name against the hobby list.
     */
    private void selectHobbyId(List<ModelSimpleIdName> models)
    {
        String hobbyName = hobbyView.getText().toString();
        if (hobbyName == "") return;

        for (ModelSimpleIdName simpleId : models) {
            if (simpleId.name.compareTo(hobbyName) == 0) {
                hobbyId = Integer.parseInt(simpleId.id);
                break;
            }
        }
    }

    private void submitUpdate()
    {
        // Offline, the failure is reported at once and no request is made.
        if (!isNetworkAvailable()) {
            // noNetworkMessage comes from the base class; were it null, onUpdateResult would fall
            // back to the generic failure text.
            onUpdateResult(false, noNetworkMessage);
        }
        else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", emailInput.getText().toString());

            // jobId is the picked item's string id, or else the id matched from the shown name;
            // for example a shown job "Teacher" matched to id "5" sends 5. With neither, the
            // update stops with the generic failure message.
            if (selectedOccupation != null) {
                params.put("jobId", selectedOccupation.id);
            }
            else if (selectedOccupation == null) {
                if (occupationId == -1) {
                    onUpdateResult(false, null);
                    return;
                }

                params.put("jobId", occupationId);
            }

            // After a pick hobbyId was set by that pick; without a pick the matched hobbyId is
            // sent as it stands, -1 included.
            if (selectedHobby != null) {
                if (hobbyId == -1) {
                    onUpdateResult(false, null);
                    return;
                }

                params.put("hobbyId", selectedHobby.id);
            }
            else if (selectedHobby == null) {
                params.put("hobbyId", hobbyId);
            }

            // The loading shown here is hidden by onUpdateResult on every outcome of the request.
            setAvatarPath(photoPath);
            AppUtils.showLoading(getActivity());

            session.sendRequest(getActivity(), "wsUpdateSubInfo", params, new ResponseCallback()
            {
                @Override
                protected void onSuccess(Object response)
                {
                    onUpdateResult(true, null);
                }

                @Override
                protected void onFailure(String logMessage, String userMessage, int statusCode)
                {
                    // A 401 goes to onUnauthorized() instead of showing an error message.
                    if (statusCode == 401) {
                        onUnauthorized();
                    }
                    else {
                        onUpdateResult(false, userMessage);
                    }
                }
            });
        }
    }

    /**
     * Hides loading in every case; a null message on failure becomes msg_update_failure, and on
     * success PersonalInfoFragment is told through an event sent under its simple class name.
     */
    private void onUpdateResult(boolean isSuccess, String message)
    {
        AppUtils.hideLoading();
        if (isSuccess) {
            AppUtils.showSuccess(getActivity(), getString(R.string.msg_update_success));
            sendEvent(PersonalInfoFragment.class.getSimpleName(), "KEY_EDIT_INFO_SUCCESS", null);
        }
        else {
            if (message == null) {
                message = getString(R.string.msg_update_failure);
            }
            AppUtils.showError(getActivity(), message);
        }
    }

    private void loadHobbies(boolean showDialog)
    {
        // An already loaded list is reused with no request, and its id match is run again.
        if (hobbyList != null && hobbyList.size() > 0) {
            onHobbiesLoaded(true, hobbyList, null);
            return;
        }

        // Loading is shown only for a tap; in the startup chain the indicator from loadOccupations
        // is still up and onHobbiesLoaded hides it.
        if (showDialog) {
            AppUtils.showLoading(getActivity());
        }

        callApi("wsGetHobbies", null, ModelSimpleIdName.class, new BaseFragment.ApiCallback()
        {
            @Override
            public void onResponse(boolean isSuccess, Object obj)
            {
                List<ModelSimpleIdName> models = (List<ModelSimpleIdName>) obj;
                onHobbiesLoaded(isSuccess, models, null);
                // After a failed load the list stays empty, so showHobbyDialog returns without
                // showing anything.
                if (showDialog) {
                    showHobbyDialog();
                }
            }
        });
    }

    private void loadOccupations(boolean showDialog)
    {
        if (occupationList != null && occupationList.size() > 0) {
            onOccupationsLoaded(true, occupationList, null);
            return;
        }

        // Shown on every call; when showDialog is false it stays up until onHobbiesLoaded hides it
        // after the chained hobby request.
        AppUtils.showLoading(getActivity());
        callApi("wsGetCareers", null, ModelSimpleIdName.class, new BaseFragment.ApiCallback()
        {
            @Override
            public void onResponse(boolean isSuccess, Object obj)
            {
                List<ModelSimpleIdName> models = (List<ModelSimpleIdName>) obj;
                // A tap on the occupation row reports a failure, as the hobby list does.
                onOccupationsLoaded(isSuccess, models, showDialog ? getString(R.string.msg_server_error_unknown) : null);
                // A tap hides loading and opens the dialog, which shows nothing if the load
                // failed; the startup load goes on to fetch hobbies.
                if (showDialog) {
                    AppUtils.hideLoading();
                    showOccupationDialog();
                }
                else {
                    loadHobbies(false);
                }
            }
        });
    }

    private void onHobbiesLoaded(boolean isSuccess, List<ModelSimpleIdName> models, String message)
    {
        // Loading is hidden first, whether the load worked or not.
        AppUtils.hideLoading();

        if (isSuccess) {
            hobbyList = models;
            selectHobbyId(models);
        }
        else {
            if (message == null) {
                // getString throws when the fragment is no longer attached to an activity; the
                // message then stays null.
                try {
                    message = getString(R.string.msg_server_error_unknown);
                }
                catch (Exception e) {
                    message = null;
                }
            }

            AppUtils.showError(getActivity(), message);
        }
    }

    /**
     * Unlike onHobbiesLoaded this neither hides loading nor reports a failure unless a message is
     * passed; the request made for a tap on the occupation row passes one.
     */
    private void onOccupationsLoaded(boolean isSuccess, List<ModelSimpleIdName> models, String message)
    {
        if (isSuccess) {
            occupationList = models;
            selectOccupationId(models);
        }
        else {
            if (message != null) {
                AppUtils.showError(getActivity(), message);
            }
        }
    }
}
