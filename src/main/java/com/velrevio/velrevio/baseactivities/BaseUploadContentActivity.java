/*
 * Base activity that gets one piece of content from the camera, the image picker, a Facebook
 * picker or a voice message, and hands its Uri to the subclass through handleContentUri. onCreate
 * reads its settings from saved state or intent extras. With no upload type it shows an options
 * dialog; with one it launches that source at once. Picker and camera answers come back in
 * onActivityResult and are turned into a Uri. An Otto bus subscriber then turns the upload-done
 * signal into a RESULT_OK finish carrying the upload Uri, and turns upload errors into a cancel.
 */
package com.velrevio.velrevio.baseactivities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.R;
import com.velrevio.velrevio.alerts.ErrorResponse;
import com.velrevio.velrevio.alerts.RequestType;
import com.velrevio.velrevio.dialogs.Dialogs;
import com.velrevio.velrevio.dialogs.ItemListDialog;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.payloads.TaggedSignal;
import com.velrevio.velrevio.fbimagepicker.FbImagePickerActivity;
import com.velrevio.velrevio.profiles.ActionItem;
import com.velrevio.velrevio.ui.NavigationUtils;
import com.velrevio.velrevio.upload.ContentUploadTask;
import com.velrevio.imagepicker.ImagePickerBuilder;
import com.velrevio.imagepicker.PickerConstants;
import com.velrevio.voicemessage.VoiceMessage;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

public abstract class BaseUploadContentActivity extends BaseAppCompatActivity {

    /**
     * -1 means no colour was given; onSaveInstanceState and openImagePicker both test for it.
     */
    private int statusBarColor = -1;
    /**
     * Holds the saved state on recreation, else the intent extras; null when the activity was
     * started without extras.
     */
    protected Bundle extras;
    /**
     * When null, onCreate shows the options dialog instead of launching a source directly.
     */
    private ChatUploadType uploadType;
    private VoiceMessage voiceMessage;
    protected ContentUploadTask uploadTask;
    /**
     * Temp file the camera writes into; it is read and then cleared when the camera result
     * arrives.
     */
    private File cameraFile;
    private ItemListDialog optionsDialog;
    private Object busSubscriber;
    private String title;
    private String subtitle;
    private ActionItem[] customOptions;
    private ActionItem[] defaultOptions;
    /**
     * Set once an error dialog is showing, so a later upload-done signal does not finish with
     * RESULT_OK; dismissing that dialog cancels instead.
     */
    private boolean dialogShown;

    /**
     * Separate request codes let onActivityResult tell which source answered.
     */
    private final int galleryRequestCode = 3311;
    private final int cameraRequestCode = 2523;
    private final int facebookRequestCode = 7643;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so a recreated activity keeps its colour and upload
        // type.
        if (savedInstanceState != null)
            extras = savedInstanceState;
        else
            extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("status_bar_color")) {
                statusBarColor = extras.getInt("status_bar_color");
                setStatusBarColor(statusBarColor);
            }

            if (extras.containsKey("chat_upload_type"))
                uploadType = (ChatUploadType) extras.getSerializable("chat_upload_type");

            if (extras.containsKey("voice_message"))
                voiceMessage = extras.getParcelable("voice_message");
        }

        boolean showDialog = uploadType == null;

        if (showDialog)
            initDefaultOptions();

        // Otto calls the @Subscribe methods of the registered object. This one forwards
        // upload-done signals to onUploadFinished and errors to handleError, and it is
        // unregistered in onDestroy.
        busSubscriber = new Object() {
            @Subscribe
            public void onContentUploadedDone(TaggedSignal taggedSignal) {
                BaseUploadContentActivity.this.onUploadFinished();
            }

            @Subscribe
            public void onApiError(ErrorResponse errorResponse) {
                BaseUploadContentActivity.this.handleError(errorResponse);
            }
        };

        registerSubscriber(busSubscriber);

        // The dialog needs a title from setUploadParams before this point, for example set before
        // a subclass calls super.onCreate. With no title, showSharingDialog returns false and the
        // activity finishes canceled at once.
        if (showDialog) {
            if (!showSharingDialog())
                finishCanceled();
        } else if (uploadType != null) {
            switch (uploadType) {
                case CAMERA:
                    launchCamera();
                    break;
                case GALLERY:
                    launchGallery();
                    break;
                case VOICE_MESSAGE:
                    uploadVoiceMessage();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        onSaveInstanceState(extras);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null)
            outState = new Bundle();

        super.onSaveInstanceState(outState);

        if (statusBarColor != -1)
            outState.putInt("status_bar_color", statusBarColor);

        if (uploadType != null)
            outState.putSerializable("chat_upload_type", uploadType);
    }

    /**
     * Gallery comes first. Camera is added only when createCameraOption returns non-null, so there
     * are one or two default options.
     */
    private void initDefaultOptions() {
        ActionItem galleryOption = createGalleryOption();
        ActionItem cameraOption = createCameraOption();

        if (cameraOption != null)
            defaultOptions = new ActionItem[]{galleryOption, cameraOption};
        else
            defaultOptions = new ActionItem[]{galleryOption};
    }

    protected ActionItem createGalleryOption() {
        return new ActionItem(getString(R.string.chat_sharing_options_gallery), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUploadContentActivity.this.launchGallery();
                dismissOptionsDialog();
            }
        });
    }

    /**
     * Returns null when the device reports no camera feature, and initDefaultOptions then leaves
     * the option out.
     */
    protected ActionItem createCameraOption() {
        if (!hasCamera())
            return null;

        return new ActionItem(getString(R.string.chat_sharing_options_camera), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUploadContentActivity.this.launchCamera();
                dismissOptionsDialog();
            }
        });
    }

    /**
     * Stays true when the app context or package manager is unavailable, so the camera option is
     * still offered.
     */
    private boolean hasCamera() {
        boolean result = true;

        Context context = Velrevio.getAppContext();

        if (context != null) {
            PackageManager pm = context.getPackageManager();

            if (pm != null)
                result = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }

        return result;
    }

    /**
     * Not among the default options; it is offered only if passed to setUploadParams. Its answer
     * comes back in onActivityResult under facebookRequestCode and is read from data.getData().
     */
    protected ActionItem createFacebookOption() {
        return new ActionItem(getString(R.string.chat_sharing_options_facebook), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.startActivityForResultWithTransition(BaseUploadContentActivity.this, FbImagePickerActivity.class,
                        facebookRequestCode, null, R.anim.right_to_left_in, 0);

                dismissOptionsDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSubscriber(busSubscriber);
        // Cancels any running upload and drops the reference when the activity is destroyed.
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    protected void dismissOptionsDialog() {
        if (optionsDialog != null && optionsDialog.isShowing())
            optionsDialog.dismiss();
    }

    /**
     * Always finishes with RESULT_OK and an Intent. The "content_uri" extra is present only when
     * uploadTask exists and reports a Uri, so callers must handle its absence.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        if (uploadTask != null) {
            Bundle result = new Bundle();

            Uri uri = uploadTask.getUploadUri();

            if (uri != null)
                result.putString("content_uri", uri.toString());

            data.putExtras(result);
        }

        setResult(RESULT_OK, data);
        finish();
    }

    final void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean showSharingDialog() {
        if (title != null) {
            // Custom options are used only when non-empty; a null or empty array falls back to the
            // defaults built in onCreate.
            ActionItem[] options = (customOptions != null && customOptions.length > 0) ? customOptions : defaultOptions;

            // Cancelling the dialog cancels the whole activity.
            optionsDialog = Dialogs.showActionDialog(this, title, subtitle, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    BaseUploadContentActivity.this.finishCanceled();
                }
            }, options);

            optionsDialog.show();

            return true;
        }

        return false;
    }

    protected boolean isMultipleSelectionAllowed() {
        return false;
    }

    protected boolean isCropAllowed() {
        return true;
    }

    /**
     * Must run before onCreate shows the dialog. The title is required for the dialog to appear;
     * the subtitle may be null.
     */
    protected void setUploadParams(String title, String subtitle, ActionItem... customOptions) {
        this.title = title;
        this.subtitle = subtitle;
        this.customOptions = customOptions;
    }

    protected void setUploadParams(String title, ActionItem... customOptions) {
        setUploadParams(title, null, customOptions);
    }

    protected void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // When no app resolves the capture intent, this method neither starts an activity nor
        // finishes.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            cameraFile = createImageFile();

            if (cameraFile != null) {
                // The photo goes to cameraFile, so onActivityResult builds the Uri from that file
                // rather than from the returned Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(takePictureIntent, cameraRequestCode);
            } else {
                finishCanceled();
            }
        }
    }

    private File createImageFile() {
        // createTempFile adds a unique part and ".jpg" after this prefix, giving a name such as
        // JPEG_<millis>_<unique>.jpg in the app's external files directory. null on failure, which
        // launchCamera treats as a cancel.
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";

        File image = null;
        File storageDir = getExternalFilesDir(null);

        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            // Error occurred while creating the File
        }

        return image;
    }

    private void openImagePicker() {
        // statusBarColor is used as given when set, else R.color.blue; both go through
        // VelrevioUtils.getColor for the toolbar and the status bar.
        int color = statusBarColor != -1 ? statusBarColor : R.color.blue;

        new ImagePickerBuilder(Velrevio.getAppContext(), this)
                .setToolbarColor(VelrevioUtils.getColor(this, color))
                .setStatusBarColor(VelrevioUtils.getColor(this, color))
                .setEnterAnimation(R.anim.right_to_left_in)
                .setExitAnimation(R.anim.left_to_right_out)
                .setMultipleSelectionAllowed(isMultipleSelectionAllowed())
                .setCropAllowed(isCropAllowed())
                .start();
    }

    /**
     * Called with a non-null Uri from onActivityResult or uploadVoiceMessage. finishWithResult
     * reports a content_uri only if uploadTask has been assigned by then.
     */
    protected abstract void handleContentUri(Uri uri);

    protected void launchGallery() {
        // When the call returns true the picker opens at once; otherwise
        // onRequestPermissionsResult, which handles request code 1, opens it or shows the denial
        // message.
        if (VelrevioUtils.requestPermissions(this, 1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}))
            openImagePicker();
    }

    protected void uploadVoiceMessage() {
        // Uses the voiceMessage read in onCreate from "voice_message"; this path is reached from
        // onCreate for the VOICE_MESSAGE upload type.
        handleContentUri(Uri.fromFile(new File(voiceMessage.getFilePath())));
    }

    protected void onUploadFinished() {
        if (!dialogShown)
            finishWithResult();
    }

    protected void handleError(ErrorResponse errorResponse) {
        // Errors from other request types are ignored. Toast errors cancel at once; dialog errors
        // cancel when the dialog is dismissed, and a missing dialog cancels at once.
        if (errorResponse.getRequestType() == RequestType.UPLOAD_CONTENT) {
            if (errorResponse.isToastAlert()) {
                errorResponse.showAlert(this);
                finishCanceled();
            } else {
                Dialog dialog = errorResponse.getDialog(this);
                if (dialog != null) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BaseUploadContentActivity.this.finishCanceled();
                        }
                    });

                    dialog.show();
                    // Keeps onUploadFinished from finishing with RESULT_OK while this dialog is
                    // showing.
                    dialogShown = true;
                } else {
                    finishCanceled();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the image picker
        if (requestCode == PickerConstants.REQUEST_IMAGE) {
            // 122: the image picker was denied storage permission
            if (resultCode == 122) {
                showGalleryPermissionDenied();
                return;
            } else if (resultCode == RESULT_CANCELED) {
                // The slide-out animation is set right after finish so the picker cancel leaves
                // with that transition.
                finishCanceled();
                overridePendingTransition(0, R.anim.left_to_right_out);
                return;
            }
        }

        // Pickers return the Uri in data. The camera instead uses the file created in
        // launchCamera.
        Uri contentUri = null;

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PickerConstants.REQUEST_IMAGE:
                case facebookRequestCode:
                case galleryRequestCode:
                    if (data != null)
                        contentUri = data.getData();
                    break;
                case cameraRequestCode:
                    contentUri = cameraFile != null ? Uri.fromFile(cameraFile) : null;
                    // Cleared so a later result cannot reuse the same file.
                    cameraFile = null;
                    break;
            }
        }

        // A missing Uri (a result other than RESULT_OK, null data or an unknown request code)
        // cancels. Otherwise the subclass takes over, and the activity stays open until the upload
        // signals done or fails.
        boolean result = contentUri != null;

        if (result)
            handleContentUri(contentUri);

        if (!result)
            finishCanceled();
    }

    private void showGalleryPermissionDenied() {
        // However the message is closed, its dismissal cancels the activity.
        Dialogs.showDismissableMessage(this, getString(R.string.gallery_permission_denied_title),
                getString(R.string.gallery_permission_denied_description), null, null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishCanceled();
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 1 passed in launchGallery.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openImagePicker();
                else
                    showGalleryPermissionDenied();
            }
        }
    }
}
