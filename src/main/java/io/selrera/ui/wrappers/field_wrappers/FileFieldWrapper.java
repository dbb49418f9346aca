/*
 * Lets the user pick an audio, video or image file for a PathField and shows the chosen file's
 * name in a read-only text box. A tap first checks the storage read permission. If the permission
 * is missing, a broadcast receiver is registered and the permission is requested; the receiver
 * opens the picker once the grant arrives, or sends the user to app settings when asking again is
 * blocked. The picker result comes back through onActivityResult, which resolves the returned Uri
 * to a path, stores it in the field and notifies listeners. Visibility is stored so it can be
 * applied when the view is created, and onDestroyView unregisters any pending receiver.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Permissions;
import io.selrera.settings.android.fields.PathField;
import io.selrera.ui.R;
import io.selrera.ui.utils.FilePathResolver;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileFieldWrapper extends FieldWrapperBase<PathField, PathField.PathData> implements ModifyVisibility {

    private final static Logger logger = LoggerFactory.getLogger(FileFieldWrapper.class);

    /**
     * Fixed code shared by the permission request, the broadcast match and the settings screen
     * launch; the file picker uses an id from allocateId instead.
     */
    private final int requestCode = 3099;
    private final String label;

    private MaterialEditText fileTextView;
    private View view;

    private Visibility visibility;

    private FileType fileType;

    /**
     * The receiver and the activity it was registered on are kept as a pair, because the receiver
     * must be unregistered from that same activity.
     */
    private BroadcastReceiver permissionReceiver;
    private FragmentActivity receiverActivity;

    public enum FileType {
        audio, video, image
    }

    public FileType getFileType() {
        return fileType;
    }

    public FileFieldWrapper(PathField field, String label, Notice notice, FileType fileType) {
        super(field, label, notice);
        this.label = label;

        this.visibility = Visibility.VISIBLE;
        this.fileType = fileType;
    }

    @Override
    public void onDestroyView() {
        unregisterPermissionReceiver();
        view = null;
        fileTextView = null;
    }

    @Override
    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // The id is released whatever the result code is, so a cancelled pick does not keep
        // holding it. A result other than OK leaves the stored path unchanged.
        releaseId(requestCode);
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            FilePathResolver filePathResolver = new FilePathResolver();
            // The resolver turns the content Uri into a filesystem path. If it returns null, new
            // File throws, the exception is logged and the field keeps its old path.
            final String path = filePathResolver.getPath(activity, uri);
            try {
                File file = new File(path);
                getField().getValue().path = path;
                getField().notifyUpdated();
                // The view may have been destroyed while the picker was open; in that case only
                // the field is updated.
                if (fileTextView != null) {
                    fileTextView.setText(file.getName());
                }
            } catch (Exception e) {
                logger.error("handleResult", e);
            }
        }
    }

    @Override
    public void showValidationError(boolean scrollTo) {
        if (!getField().isValid()) {
            fileTextView.setError(Android.getInstance().getApplication().getResources().getText(R.string.field_file_validation_error));
        }
    }

    @Override
    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
        if (view != null) {
            switch (visibility) {
                case GONE:
                    view.setVisibility(View.GONE);
                    break;
                case VISIBLE:
                    view.setVisibility(View.VISIBLE);
                    break;
                case INVISIBLE:
                    view.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // Listeners are notified even when no view exists yet, so a visibility change made before
        // createView still reaches them.
        getField().notifyUpdated();
    }

    @Override
    public void createView(final FragmentActivity activity, ViewGroup parent, ViewCallback callback) {
        view = LayoutInflater.from(activity).inflate(R.layout.field_file, parent, false);
        fileTextView = (MaterialEditText) view.findViewById(R.id.field_file_text);
        fileTextView.setText(label);
        // With no key listener the text cannot be typed, so a tap is the only way to change the
        // value.
        fileTextView.setKeyListener(null);
        fileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission results are delivered back as a "permissions_intent" broadcast
                    unregisterPermissionReceiver();
                    receiverActivity = activity;
                    activity.registerReceiver(permissionReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Broadcasts with another request code are ignored and leave the
                            // receiver registered. The first matching broadcast unregisters it, so
                            // the receiver acts at most once.
                            if (intent.getIntExtra("request_code", -1) == requestCode) {
                                unregisterPermissionReceiver();
                                String permissions[] = intent.getStringArrayExtra("permissions");
                                int grantResults[] = intent.getIntArrayExtra("grant_results");
                                if (permissions == null || grantResults == null) {
                                    return;
                                }

                                // The loop is bounded by both arrays, so a length mismatch cannot
                                // index past either one. Only the storage entry is examined, and
                                // the loop stops there.
                                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                                                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            openFilePicker(activity);
                                        } else {
                                            // When no rationale should be shown, further prompts
                                            // are blocked, so a dialog points the user to
                                            // settings. A plain denial does nothing, and another
                                            // tap asks again.
                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                                                showPermissionDenied(activity);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }, new IntentFilter("permissions_intent"));
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                } else {
                    openFilePicker(activity);
                }
            }
        });
        // A path that is already stored is shown as its file name; for example,
        // /storage/Music/song.mp3 shows as song.mp3.
        if (getField().getValue().path != null) {
            File file = new File(getField().getValue().path);
            fileTextView.setText(file.getName());
        }
        // Applies the visibility that may have been set before the view existed.
        setVisibility(visibility);
        callback.onViewCreated(view);
    }

    /**
     * Does nothing when no receiver is registered, so it is safe to call more than once.
     */
    private void unregisterPermissionReceiver() {
        if (permissionReceiver != null) {
            receiverActivity.unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
            receiverActivity = null;
        }
    }

    private void showPermissionDenied(FragmentActivity activity) {
        String permission = Permissions.getInstance().getRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<b>Flic Permissions</b>"));
        builder.setMessage("Flic needs access to " + permission + " to successfully use this action.\n\n" +
                "You have however blocked Flic from being able to request for access to " + permission + ". You need to allow access via Settings.");
        builder.setPositiveButton("Settings", (dialogInterface, i) -> FileFieldWrapper.this.openAppSettings(activity, dialogInterface, i));
        builder.show();
    }

    private void openAppSettings(FragmentActivity activity, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens the app-details settings screen for this application's own package.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    private void openFilePicker(FragmentActivity activity) {
        Integer id = allocateId();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(getFileType().toString() + "/*");
        activity.startActivityForResult(intent, id);
    }

}
