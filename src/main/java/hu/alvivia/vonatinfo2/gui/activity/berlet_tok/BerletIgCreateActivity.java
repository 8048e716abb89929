/*
 * Fills the shared pass-ID form from the first ticket in SeatAssigner's current list, handles
 * taking or picking the holder's photo, and sends the form. onCreate shows one extra field per
 * FieldRule in that ticket's extra data and builds the matching passenger entries. Before the
 * camera or gallery opens, showPhotoChoices copies the form into static PendingFormState fields.
 * onActivityResult loads the photo as a 540 by 540 bitmap into photoBitmap and writes those values
 * back. submitForm compresses the photo, builds a BerletCreateRequest, validates it and runs a
 * BerletSubmitTask; onResult deletes the camera file and closes the screen once that task
 * succeeds.
 */
package hu.alvivia.vonatinfo2.gui.activity.berlet_tok;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.BerletSubmitTask;
import hu.alvivia.vonatinfo2.model.FieldRule;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateRequest;
import hu.alvivia.vonatinfo2.util.CameraPhotoUtils;
import hu.alvivia.vonatinfo2.util.SeatAssigner;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.PhotoPickerLauncher;
import hu.alvivia.vonatinfo2.util.GalleryPhotoUtils;
import hu.alvivia.vonatinfo2.util.PendingFormState;
import hu.alvivia.vonatinfo2.util.FilePathResolver;
import hu.alvivia.vonatinfo2.util.FieldValidator;
import hu.alvivia.vonatinfo2.gui.dialog.OptionsDialog;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BerletIgCreateActivity extends BerletIgBaseActivity implements RequestCallback {

    /**
     * One entry per shown extra field, in the order of the ticket's extra data; it is only created
     * when user data and a current list exist, and submitForm writes the typed values into it.
     */
    private List<BerletPassengerItem> passengers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.berletigazolvany_letrehozasa_title);
        if(AppSettings.hasUserData() && SeatAssigner.getCurrentList() != null) {
            // Only the first item of the list is used, cast to TicketItem3; each of its extra data
            // items is cast to FieldRule.
            TicketItem3 ticket = (TicketItem3) SeatAssigner.getCurrentList().get(0);
            passengers = new ArrayList<>();
            if(ticket != null && ticket.getExtraData() != null && !ticket.getExtraData().isEmpty()) {
                // The first field is shown only if its rule has a name, while the second is shown
                // whenever a second rule exists. If the first is skipped, passengers holds only
                // the second rule's entry, which is why submitForm addresses the second field as
                // the list's last element.
                if(ticket.getExtraData().get(0) != null && ((FieldRule) ticket.getExtraData().get(0)).getName() != null) {
                    extraField1.setVisibility(View.VISIBLE);
                    extraField1.setHint(((FieldRule) ticket.getExtraData().get(0)).getName());
                    extraField1.getEditText().setContentDescription(((FieldRule) ticket.getExtraData().get(0)).getName());
                    addPassenger(ticket, 0);
                }
                if(ticket.getExtraData().size() > 1) {
                    extraField2.setVisibility(View.VISIBLE);
                    extraField2.setHint(((FieldRule) ticket.getExtraData().get(1)).getName());
                    extraField2.getEditText().setContentDescription(((FieldRule) ticket.getExtraData().get(1)).getName());
                    addPassenger(ticket, 1);
                }
            }
        }
        // Runs after the base onCreate, so the picker again starts on January 1 of next year, now
        // whether or not user data exists.
        Long defaultDate = DateUtils2.dateToMillis(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        birthDatePicker.setTimeInMillis(defaultDate);
    }

    /**
     * Képfeltöltési lehetőségek
     */
    @Override
    public final void showPhotoChoices() {
        OptionsDialog optionsDialog = new OptionsDialog(this);
        optionsDialog.listener = new OptionsDialog.OptionListener() {
            @Override
            public final void onOptionSelected(int selected) {
                // az űrlap állapotát elmentjük, hogy a kép kiválasztása után visszaállítható legyen
                String teljesNev = fullNameInput.getText();
                long szuletesiDatum = birthDatePicker.getTimeInMillis();
                String kiegAdat1 = extraField1.getText();
                String kiegAdat2 = extraField2.getText();
                PendingFormState.teljesNev = teljesNev;
                PendingFormState.szuletesiDatum = szuletesiDatum;
                PendingFormState.kiegAdat1 = kiegAdat1;
                PendingFormState.kiegAdat2 = kiegAdat2;
                // Option 1 opens the camera and option 2 the gallery; any other value only leaves
                // the saved state behind.
                switch(selected) {
                    case 1:
                        BerletIgCreateActivity activity = BerletIgCreateActivity.this;
                        if(activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            boolean cameraAllowed = true;
                            // Without the camera permission, the system prompt is requested under
                            // code 1242 and this tap ends without opening the camera.
                            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                cameraAllowed = false;
                            }
                            if(cameraAllowed) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if(takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    File photoFile = null;
                                    try {
                                        // A timestamped temporary JPEG is created in the app's
                                        // external Pictures folder. Its path goes into
                                        // CameraPhotoUtils.currentPhotoPath, which
                                        // onActivityResult decodes and onResult deletes.
                                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                        String imageFileName = "JPEG_" + timeStamp + "_";
                                        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
                                        CameraPhotoUtils.currentPhotoPath = image.getAbsolutePath();
                                        photoFile = image;
                                    } catch(IOException ex) {
                                    }
                                    // If the file could not be created, the IOException is
                                    // swallowed, photoFile stays null and no camera is launched.
                                    if(photoFile != null) {
                                        // The camera app gets a FileProvider content URI as
                                        // EXTRA_OUTPUT and writes the full picture into that file;
                                        // the result comes back under request code 8976.
                                        Uri photoURI = FileProvider.getUriForFile(activity, VonatInfo.getFileProviderAuthority(), photoFile);
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                        activity.startActivityForResult(takePictureIntent, 8976);
                                    }
                                } else {
                                    Toast toast = Toast.makeText(activity, R.string.no_camera_app, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            } else {
                                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, 1242);
                            }
                        } else {
                            Toast toast = Toast.makeText(activity, R.string.no_camera, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        break;
                    case 2:
                        Activity galleryActivity = BerletIgCreateActivity.this;
                        boolean readAllowed = true;
                        // On API 23 and later the gallery opens only with WRITE_EXTERNAL_STORAGE
                        // granted. Otherwise the permission is requested under code 7784, the same
                        // code that onActivityResult answers by opening the gallery.
                        if(Build.VERSION.SDK_INT >= 23 && galleryActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            readAllowed = false;
                        }
                        if(readAllowed) {
                            PhotoPickerLauncher.openGallery(galleryActivity);
                        } else {
                            ActivityCompat.requestPermissions(galleryActivity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7784);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        optionsDialog.show();
    }

    /**
     * Visszatérés az activity-kből az előző activity-be
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; the saved form values are restored after whichever
        // branch matched.
        if(resultCode == RESULT_OK) {
                        if(requestCode == 8976) {
                                // The camera writes to the file instead of returning data, so the
                                // bitmap is decoded from the saved path; if decoding fails,
                                // photoBitmap keeps its earlier value.
                                Bitmap bitmap = BitmapFactory.decodeFile(CameraPhotoUtils.currentPhotoPath);
                                if(bitmap != null) {
                                bitmap = CameraPhotoUtils.cropToSquare(bitmap);
                                // The image is cropped to a square and scaled to exactly 540 by
                                // 540, and only then turned upright from the file's EXIF data, so
                                // the rotation works on the small bitmap.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 540, 540, true);
                                bitmap = CameraPhotoUtils.rotateByExif(bitmap, CameraPhotoUtils.currentPhotoPath);
                                photoBitmap = bitmap;
                                photoView.setImageBitmap(bitmap);
                                }
                            }
                        if(requestCode == 7784) {
                                PhotoPickerLauncher.openGallery(this);
                            }
                        if(requestCode == 4131) {
                                // The picked URI is turned into a file path so that BitmapFactory
                                // and the EXIF rotation can read it. Each branch handles one
                                // Android version range or URI kind; a case that no branch matches
                                // leaves filePath null.
                                Uri selectedImage = data.getData();
                                String filePath = null;
                                if(Build.VERSION.SDK_INT < 11) {
                                        // Before API 11 the path is read directly from the DATA
                                        // column of the query's first row.
                                        String[] projection = {MediaStore.Images.Media.DATA};
                                        Cursor cursor = getContentResolver().query(selectedImage, projection, null, null, null);
                                        filePath = "";
                                        if(cursor != null) {
                                                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                                cursor.moveToFirst();
                                                filePath = cursor.getString(columnIndex);
                                                cursor.close();
                                            }
                                    } else if(Build.VERSION.SDK_INT < 19) {
                                        String[] projection = {MediaStore.Images.Media.DATA};
                                        CursorLoader cursorLoader = new CursorLoader(this, selectedImage, projection, null, null, null);
                                        // For API 11 to 18 the same column is read through a
                                        // CursorLoader, whose loadInBackground runs here on the
                                        // calling thread.
                                        Cursor cursor = cursorLoader.loadInBackground();
                                        if(cursor != null) {
                                                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                                cursor.moveToFirst();
                                                filePath = cursor.getString(columnIndex);
                                                cursor.close();
                                            }
                                    } else if(Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, selectedImage)) {
                                        // External-storage document ids look like
                                        // "primary:DCIM/a.jpg". Only the primary volume is mapped,
                                        // to the external storage directory plus the part after
                                        // the colon; other volumes leave filePath null.
                                        if("com.android.externalstorage.documents".equals(selectedImage.getAuthority())) {
                                                String docId = DocumentsContract.getDocumentId(selectedImage);
                                                String[] split = docId.split(":");
                                                String type = split[0];
                                                if("primary".equalsIgnoreCase(type)) filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                                            } else if("com.android.providers.downloads.documents".equals(selectedImage.getAuthority())) {
                                                String id = DocumentsContract.getDocumentId(selectedImage);
                                                // A downloads document id is a number appended to
                                                // the public downloads content URI, whose data
                                                // column then gives the path.
                                                Uri docUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                                        Long.valueOf(id));
                                                filePath = FilePathResolver.getDataColumn(this, docUri, null, null);
                                            } else if("com.android.providers.media.documents".equals(selectedImage.getAuthority())) {
                                                String docId = DocumentsContract.getDocumentId(selectedImage);
                                                // A media document id such as "image:42" is split
                                                // into the table to query (images, video or audio)
                                                // and the row id used in the _id=? selection.
                                                String[] split = docId.split(":");
                                                String type = split[0];
                                                Uri contentUri = null;
                                                if("image".equals(type)) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                                else if("video".equals(type)) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                                else if("audio".equals(type)) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                                String selection = "_id=?";
                                                String[] selectionArgs = new String[] {split[1]};
                                                filePath = FilePathResolver.getDataColumn(this, contentUri, selection, selectionArgs);
                                            }
                                    } else if("content".equalsIgnoreCase(selectedImage.getScheme())) {
                                        // Google Photos content URIs carry the path as their last
                                        // segment. Other content URIs are looked up through their
                                        // data column, and file URIs hold the path directly.
                                        if("com.google.android.apps.photos.content".equals(selectedImage.getAuthority())) filePath = selectedImage.getLastPathSegment();
                                        else filePath = FilePathResolver.getDataColumn(this, selectedImage, null, null);
                                    } else if("file".equalsIgnoreCase(selectedImage.getScheme())) {
                                        filePath = selectedImage.getPath();
                                    }
                                // The resolved path is kept in
                                // GalleryPhotoUtils.selectedPhotoPath, which the EXIF rotation
                                // below reads.
                                GalleryPhotoUtils.selectedPhotoPath = filePath;
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                if(bitmap != null) {
                                        bitmap = CameraPhotoUtils.cropToSquare(bitmap);
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 540, 540, true);
                                        bitmap = CameraPhotoUtils.rotateByExif(bitmap, GalleryPhotoUtils.selectedPhotoPath);
                                    }
                                // Unlike the camera branch, photoBitmap is overwritten even when
                                // decoding fails, so a failed pick clears any earlier photo and
                                // shows a toast.
                                photoBitmap = bitmap;
                                if(photoBitmap != null) {
                                        photoView.setImageBitmap(photoBitmap);
                                    } else {
                                        Toast.makeText(this, getString(R.string.load_photo_gallery_failed),
                                                Toast.LENGTH_SHORT).show();
                                    }
                            }
                        // Writes back the values saved in showPhotoChoices; this runs after every
                        // successful result, whatever its request code.
                        fullNameInput.setText(PendingFormState.teljesNev);
                        birthDatePicker.setTimeInMillis(PendingFormState.szuletesiDatum);
                        extraField1.setText(PendingFormState.kiegAdat1);
                        extraField2.setText(PendingFormState.kiegAdat2);
                    }
    }

    @Override
    public final void onResult(ApiRequest request, boolean success) {
        // Both the callback's success flag and the request's own isSuccess must hold, and only a
        // BerletSubmitTask closes the screen.
        if(request != null && success) {
            if(request.isSuccess() && request instanceof BerletSubmitTask) {
                        // The temporary camera file named by currentPhotoPath is deleted once the
                        // form is accepted, while the static field keeps the path.
                        if(CameraPhotoUtils.currentPhotoPath != null) {
                                File file = new File(CameraPhotoUtils.currentPhotoPath);
                                file.delete();
                            }
                        finish();
                    }
        }
    }

    /**
     * Gomb szövegének beállítása
     */
    @Override
    protected final void updateButtonText() {
        createButton.setText(getString(R.string.berletigazolvany_letrehozas_button));
    }

    /**
     * Utas hozzáadása
     */
    private void addPassenger(TicketItem3 ticket, int position) {
        // Copies the code, name and required flag from the FieldRule at this position into a new
        // entry appended to passengers, which must already exist.
        BerletPassengerItem passenger = new BerletPassengerItem();
        passenger.setCode(((FieldRule) ticket.getExtraData().get(position)).getCode());
        passenger.setTitle(((FieldRule) ticket.getExtraData().get(position)).getName());
        passenger.setRequired(((FieldRule) ticket.getExtraData().get(position)).getRequired());
        passengers.add(passenger);
    }

    /**
     * Űrlap validálás, a request elindítása
     */
    @Override
    protected final void submitForm() {
        // The whole request is built before validation and is simply dropped if a check fails.
        final BerletCreateRequest req = new BerletCreateRequest();
        final BerletCreateForm form = new BerletCreateForm();
        if(photoBitmap != null) {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        Bitmap photo = photoBitmap;
                        // The first pass is at quality 100, and the loop then tries 99, 98 and so
                        // on until the size in whole kilobytes is at most 66. Integer division
                        // lets up to 68607 bytes through: 68000 bytes counts as 66 KB and stops
                        // the loop, while 68608 counts as 67 and forces another pass.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        byte[] bytes = outputStream.toByteArray();
                        int quality = 99;
                        // a minőséget addig csökkentjük, amíg a kép 66 KB alá nem kerül
                        while(bytes.length / 1024 > 66) {
                                outputStream.reset();
                                photo.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                                bytes = outputStream.toByteArray();
                                quality--;
                            }
                        Log.d("PictureSizeDebug", bytes.length / 1024 + " KB");
                        // Base64.DEFAULT inserts line breaks into the encoded text that is stored
                        // in form.photo.
                        form.photo = Base64.encodeToString(bytes, Base64.DEFAULT);
                    }
        // Field 1 always maps to the first entry and field 2 to the last. That is the second entry
        // when both fields exist, or the only entry when the first field was skipped.
        if(extraField1.getVisibility() == View.VISIBLE) passengers.get(0).setValue(extraField1.getText());
        if(extraField2.getVisibility() == View.VISIBLE) passengers.get(passengers.size() - 1).setValue(extraField2.getText());
        form.extras = passengers;
        form.name = fullNameInput.getText();
        form.birthDate = DateUtils2.formatDate(birthDatePicker.getTimeInMillis());
        req.form = form;
        req.language = VonatInfo.getLanguage2();
        req.version = VonatInfo.getAppVersion();
        req.status = VonatInfo.detectEnvironment();
        req.userId = DeviceIdUtil.getDeviceId();
        // validate form
        Bitmap photo = photoBitmap;
        String teljesNev = fullNameInput.getText();
        List<BerletPassengerItem> passengers = this.passengers;
        ClearableEditText extraField1 = this.extraField1;
        ClearableEditText extraField2 = this.extraField2;
        boolean passed = false;
        // The checks run in order, and each failure shows its own toast: empty name, birth date in
        // the future, failing required extra fields, then a missing encoded photo.
        if(CollectionUtils.isNullOrEmpty(teljesNev)) {
                        Toast.makeText(this, getString(R.string.adja_meg_a_felhasznalo_nevet),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // A missing photo only shows this toast here and does not stop the checks;
                        // it blocks submission at the photo check further down.
                        if(photo == null) Toast.makeText(this, getString(R.string.igazolvany_fenykep_hianyzik_msg), Toast.LENGTH_SHORT).show();
                        long szuletesiDatum = birthDatePicker.getTimeInMillis();
                        // After this date check, the extra fields pass when passengers is empty,
                        // or when each visible field is optional or FieldValidator.hasError
                        // reports no error; hidden fields skip their check.
                        if(szuletesiDatum > System.currentTimeMillis()) {
                                Toast.makeText(this, getString(R.string.valasszon_szuletesidatumot),
                                        Toast.LENGTH_SHORT).show();
                            } else if(CollectionUtils.isEmpty(passengers)
                                || (passengers.size() <= 0 || extraField1.getVisibility() != View.VISIBLE || !passengers.get(0).isRequired() || !FieldValidator.hasError(this, extraField1))
                                && (extraField2.getVisibility() != View.VISIBLE || !passengers.get(passengers.size() - 1).isRequired() || !FieldValidator.hasError(this, extraField2))) {
                                // Submission needs the Base64 photo in the form, which is set
                                // whenever photoBitmap was non-null.
                                if(req.form.photo == null) {
                                        Toast.makeText(this, getString(R.string.keszitsen_fenykepet), Toast.LENGTH_SHORT).show();
                                    } else passed = true;
                            }
                    }
        // On success the button stays disabled until the base class re-enables it after one
        // second. On any failure it is enabled at once so the user can retry.
        if(passed) {
                        final BerletSubmitTask task = new BerletSubmitTask(req);
                        RequestManager.getInstance().execute(task, null);
                    } else createButton.setEnabled(true);
    }

}
