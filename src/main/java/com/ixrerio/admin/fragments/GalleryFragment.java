/*
 * Shows a store's gallery as a two-column grid that is fetched page by page from the server and
 * merged into galleryModels, which GalleryAdapter renders and calls back into for removal and
 * status changes. New photos come from a multi-pick activity or the camera. Their file paths
 * collect in imagesPathList, next to placeholder grid entries, until the save button compresses
 * them, Base64-encodes them and uploads them in one request. Permission checks go through
 * PermissionManager, and permissionCallback reopens the camera or the picker once access is
 * granted. Each server call shows a progress indicator, ignores its result if the fragment has
 * lost its context, and reports the outcome through a snackbar or the empty view.
 */
package com.ixrerio.admin.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrerio.admin.R;
import com.ixrerio.admin.activity.BaseActivity;
import com.ixrerio.admin.activity.UploadImagesActivity;
import com.ixrerio.admin.adapter.GalleryAdapter;
import com.ixrerio.admin.interfaces.DialogClickInterface;
import com.ixrerio.admin.model.BaseResult;
import com.ixrerio.admin.model.GalleryModel;
import com.ixrerio.admin.model.GalleryResponseModel;
import com.ixrerio.admin.model.OrdersRequest;
import com.ixrerio.admin.model.RemoveImageRequest;
import com.ixrerio.admin.model.UploadPhotosRequest;
import com.ixrerio.admin.model.UserData;
import com.ixrerio.admin.permission.PermissionCallback;
import com.ixrerio.admin.permission.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * utility, apiService and dialog are not declared here and are inherited from BaseFragment. Every
 * network method uses them for the connectivity check, the Retrofit call and the blocking progress
 * dialog.
 */
public class GalleryFragment extends BaseFragment {

    /**
     * Request ids handed to PermissionManager.askForPermission and matched again in
     * permissionCallback to decide which action to resume.
     */
    public static final int CAMERA_PERMISSION_ID = 10;
    public static final int GALLERY_PERMISSION_ID = 11;
    BaseActivity baseActivity;
    /**
     * Scroll bookkeeping for pagination. pageCount is the next page to request. totalPageCount is
     * only a placeholder of 10 until the first successful response replaces it with the server's
     * count.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount, pageCount = 1, totalPageCount = 10;
    private LinearLayoutManager mLayoutManager;
    private View view;
    /**
     * The same list object is handed to GalleryAdapter, so in-place edits only need
     * notifyDataSetChanged. It holds server images and local, not-yet-uploaded placeholders side
     * by side.
     */
    public ArrayList<GalleryModel> galleryModels;
    private GalleryAdapter galleryAdapter;
    private RecyclerView recyclerView;
    ProgressBar bottomProgressBar;
    /**
     * True while a scroll-triggered page load is in flight. It blocks further scroll requests and
     * makes getGalleryImages skip the blocking dialog.
     */
    private boolean bottomProgress;
    Button btnRetry;
    /**
     * Timestamp base name of the pending camera capture. onActivityResult looks for path + ".jpg"
     * in external storage.
     */
    String path;
    /**
     * Local file paths picked or captured but not yet uploaded. When it is non-empty, onResume
     * skips its refresh; when it is empty, the save button does nothing.
     */
    ArrayList<String> imagesPathList;
    /**
     * Resumes the camera or the gallery picker after the user grants the permission that the
     * matching id asked for.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted(int permissionId) {
            switch (permissionId) {
                case CAMERA_PERMISSION_ID:
                    openCamera();
                    break;
                case GALLERY_PERMISSION_ID:
                    openGalleryActivity();
                    break;
            }
        }

        @Override
        public void permissionRefused(int permissionId) {
            // A refusal is only logged, so nothing opens and the user gets no on-screen message.
            Log.e("Permisson ", "Not Granted");
        }
    };
    TextView txtPageCount, txtNoRecord;

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run first because setViewListeners and bindData use the views it looks up.
        // The layout manager is set in bindData, which is still before any scroll can fire.
        view = inflater.inflate(R.layout.fragment_gallery, container, false);
        initData(view);
        setViewListeners();
        bindData();
        return view;
    }

    @Override
    public void initData(View view) {
        super.initData(view);
        // Initialised before openCamera or openGalleryActivity can call checkPermission.
        PermissionManager.init(getContext());
        recyclerView = view.findViewById(R.id.recycler_deals);
        galleryModels = new ArrayList<>();
        txtPageCount = view.findViewById(R.id.txt_page_count);
        imagesPathList = new ArrayList<>();
        bottomProgressBar = view.findViewById(R.id.bottom_progress_bar);
        txtNoRecord = view.findViewById(R.id.txt_no_record_found);
        btnRetry = view.findViewById(R.id.btnRetry);
    }

    @Override
    public void setViewListeners() {
        super.setViewListeners();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current pageCount, so it re-requests the page that failed
                // rather than starting over.
                getGalleryImages();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pagination checks run only on downward scrolls. A page is requested once the
                // last item is on screen and pageCount has not passed the server's page count,
                // unless a page is still on its way.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // Example: with 20 items loaded, first visible position 16 and 4 children on
                    // screen, 4 + 16 >= 20, so the bottom has been reached.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        if (pageCount <= totalPageCount && !bottomProgress) {
                            // bottomProgress makes getGalleryImages show the small bottom bar
                            // instead of the blocking dialog. Both response paths reset it, and
                            // so does a missing network.
                            bottomProgress = true;
                            bottomProgressBar.setVisibility(View.VISIBLE);

                            getGalleryImages();
                        }

                    }
                }
            }
        });

        view.findViewById(R.id.txt_add_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside UploadImagesActivity the user chooses gallery or camera. Anywhere else
                // the button opens that activity, where this fragment is hosted again.
                if (getActivity() instanceof UploadImagesActivity) startDialog(); else
                startActivity(new Intent(getActivity(), UploadImagesActivity.class));
            }
        });

        view.findViewById(R.id.btn_save_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imagesPathList.size() > 0) {
                    // Uploads every pending path at once. Nothing is sent while the list is empty.
                    uploadImages();
                }
            }
        });
    }

    /**
     * Decodes each pending file, re-encodes it as JPEG and sends all of them with the store id in
     * one request. On success the server's records join the grid and the local placeholders are
     * dropped.
     */
    private void uploadImages() {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
        } else {

            ArrayList<String> images = new ArrayList<>();

            for (int i = 0; i < imagesPathList.size(); i++) {
                Bitmap bm = BitmapFactory.decodeFile(imagesPathList.get(i));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 10 on Bitmap's 0–100 scale, so the upload is heavily compressed and much
                // smaller than the original file.
                bm.compress(Bitmap.CompressFormat.JPEG, 10, baos); //bm is the bitmap object
                byte[] byteArrayImage = baos.toByteArray();

                String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                // Each image is sent as a data URI string: the MIME prefix followed by the Base64
                // text.
                images.add("data:image/jpeg;base64," + encodedImage);
            }

            UploadPhotosRequest uploadPhotosRequest = new UploadPhotosRequest();
            uploadPhotosRequest.images = images;
            uploadPhotosRequest.store_id = UserData.getInstance().getStoreResponseModel().id;
            Call<GalleryResponseModel> baseResultCall = apiService.uploadImages(uploadPhotosRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
            // The blocking dialog is shown before enqueue, and both callbacks dismiss it if it is
            // still showing.
            dialog.show();
            baseResultCall.enqueue(new Callback<GalleryResponseModel>() {
                @Override
                public void onResponse(Call<GalleryResponseModel> call, Response<GalleryResponseModel> response) {
                    // The response can arrive after the fragment is detached. Returning early
                    // avoids getString and view access without a context.
                    if (getContext() == null)
                        return;
                    GalleryResponseModel baseResult = response.body();

                    if (baseResult == null) {
                        baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                    } else {

                        baseActivity.showSnackbar(baseResult.message);

                        if (baseResult.response == 1) {
                            // Clearing the paths stops a second save from re-uploading them and
                            // lets onResume refresh the grid again.
                            imagesPathList.clear();
                            galleryModels.addAll(baseResult.galleryModels);

                            // Removal goes through the iterator, because removing from the list
                            // inside a for-each would throw ConcurrentModificationException.
                            Iterator<GalleryModel> iterator = galleryModels.iterator();
                            while (iterator.hasNext()) {
                                GalleryModel galleryModel = iterator.next(); // Obtain next element.
                                // Entries whose id is null or empty are dropped. The pick entries
                                // built in onActivityResult set only image, never id.
                                if (galleryModel.id == null || galleryModel.id.equalsIgnoreCase("")) {
                                    iterator.remove();             // Remove it through the iterator.
                                }
                            }
                            galleryAdapter.notifyDataSetChanged();
                        } else if (baseResult.response == 401) {
                            // A 401 code is treated as a session problem, and utility shows its
                            // alert instead of the empty view.
                            utility.showAlertDialog(getActivity());
                        } else {

                            setEmptyView(true, baseResult.message);
                        }
                    }
                    if (dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onFailure(Call<GalleryResponseModel> call, Throwable t) {
                    if (getContext() == null)
                        return;
                    if (dialog.isShowing())
                        dialog.dismiss();
                    baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                }
            });

        }
    }


    /**
     * Lets the user pick the source. The positive button opens the gallery picker and the negative
     * button opens the camera, each behind its own permission check.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Upload Pictures Option");
        myAlertDialog.setMessage("How do you want to set your picture?");

        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        openGalleryActivity();
                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        openCamera();
                    }
                });
        myAlertDialog.show();
    }

    @Override
    public void bindData() {
        super.bindData();
        // The host must be a BaseActivity, because every snackbar in this fragment goes through
        // this reference.
        baseActivity = (BaseActivity) getActivity();
        // GridLayoutManager extends LinearLayoutManager, so the field type still gives the scroll
        // listener findFirstVisibleItemPosition.
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!imagesPathList.isEmpty()) return; // picked images wait for Save: keep them listed

        // A present adapter means a page was loaded before. The list, page counter and adapter are
        // reset so the refresh rebuilds the grid from page 1 instead of appending duplicates.
        if (recyclerView.getAdapter() != null) {
            galleryModels.clear();
            galleryModels = null;
            pageCount = 1;
            // A fresh list is needed because the adapter will be recreated around whatever
            // galleryModels holds when the next page arrives.
            galleryModels = new ArrayList<>();
            recyclerView.setAdapter(null);
        }
        // Runs on every resume with no pending picks, including the first one, which makes this
        // the initial load.
        getGalleryImages();
    }


    /**
     * Needs the CAMERA permission. Without it, both branches ask for it, and permissionCallback
     * calls back here once it is granted.
     */
    private void openCamera() {

        if (PermissionManager.checkPermission(Manifest.permission.CAMERA)) {
            // The current time in milliseconds gives each capture a distinct file name in the
            // external storage root.
            path = System.currentTimeMillis() + "";

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), path + ".jpg")));
            // Request code 300 routes the result to the camera branch of onActivityResult.
            startActivityForResult(intent, 300);

        } else if (PermissionManager.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {

            PermissionManager.askForPermission(getActivity(), Manifest.permission.CAMERA, permissionCallback, CAMERA_PERMISSION_ID);

        } else {
            //Request for permission
            PermissionManager.askForPermission(getActivity(), Manifest.permission.CAMERA, permissionCallback, CAMERA_PERMISSION_ID);
        }

    }

    /**
     * Loads page pageCount with 20 images, merges it into galleryModels, then advances pageCount.
     * With no network it shows the empty view and clears the bottom loader so scrolling can retry.
     */
    private void getGalleryImages() {

        if (!utility.isNetworkAvailable()) {
            setEmptyView(true, getString(R.string.internet_error));
            bottomProgress = false;
            bottomProgressBar.setVisibility(View.GONE);
        } else {

            OrdersRequest ordersRequest = new OrdersRequest();
            ordersRequest.store_id = UserData.getInstance().getStoreResponseModel().id;
            // The request fields are strings, so page and limit are sent as text.
            ordersRequest.page_number = pageCount + "";
            ordersRequest.start_date = "0";
            ordersRequest.end_date = "4102444800";
            ordersRequest.limit = "20";

            Call<GalleryResponseModel> galleryResponseModelCall = apiService.getGalleryImages(ordersRequest.start_date, ordersRequest.end_date, ordersRequest.limit, ordersRequest.store_id, ordersRequest.page_number, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);

            // Only the first load or a retry shows the blocking dialog. Scroll loads rely on the
            // bottom bar already made visible.
            if (!bottomProgress) {
                dialog.show();
            }
            galleryResponseModelCall.enqueue(new Callback<GalleryResponseModel>() {
                @Override
                public void onResponse(Call<GalleryResponseModel> call, Response<GalleryResponseModel> response) {
                    if (getContext() == null)
                        return;
                    GalleryResponseModel galleryResponseModel = response.body();

                    if (galleryResponseModel == null) {
                        setEmptyView(true, getString(R.string.something_went_wrong));
                    } else {
                        if (galleryResponseModel.response == 1) {


                            if (galleryResponseModel.galleryModels != null
                                    && galleryResponseModel.galleryModels.size() > 0) {

                                if (galleryModels.size() == 0) {
                                    // On the first page the response's own list becomes the
                                    // backing list, and the adapter below is built around it.
                                    galleryModels = galleryResponseModel.galleryModels;
                                } else {
                                    // Later pages skip items that contains() already finds, so
                                    // GalleryModel's equals decides what counts as a duplicate.
                                    for (GalleryModel galleryModel : galleryResponseModel.galleryModels) {
                                        if (!galleryModels.contains(galleryModel)) {
                                            galleryModels.add(galleryModel);
                                        }
                                    }
                                }


                                // The adapter is created only once per reset, because onResume
                                // sets it to null. After that only a notify is needed.
                                if (recyclerView.getAdapter() == null) {
                                    galleryAdapter = new GalleryAdapter(getContext(), galleryModels, GalleryFragment.this);
                                    recyclerView.setAdapter(galleryAdapter);
                                } else {
                                    galleryAdapter.notifyDataSetChanged();
                                }
                                setEmptyView(false, "");

                            } else {
                                setEmptyView(true, getString(R.string.no_images));
                            }

                            // The server's count caps pagination. Example: count 3 loads pages 1,
                            // 2 and 3, then pageCount reaches 4 and the scroll check 4 <= 3 stops
                            // further requests.
                            totalPageCount = galleryResponseModel.count;
                            txtPageCount.setText("Pages(" + pageCount + "/" + totalPageCount);

                            // pageCount advances after every load of a page that exists, the
                            // initial one too. The next scroll therefore asks for the page after
                            // the last one fetched.
                            if (pageCount <= totalPageCount) {
                                pageCount++;
                            }


                        } else {
                            setEmptyView(true, galleryResponseModel.message);
                        }
                    }

                    if (dialog.isShowing())
                        dialog.dismiss();
                    // The flag is cleared on every response path, so the next scroll to the bottom
                    // can request again.
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GalleryResponseModel> call, Throwable t) {
                    if (getContext() == null)
                        return;

                    if (dialog.isShowing())
                        dialog.dismiss();
                    bottomProgress = false;
                    bottomProgressBar.setVisibility(View.GONE);
                    // A failed page leaves pageCount unchanged, so retry or the next scroll asks
                    // for the same page.
                    setEmptyView(true, getString(R.string.something_went_wrong));
                }
            });


        }

    }

    /**
     * Needs READ_EXTERNAL_STORAGE. Once it is granted, it launches the custom multiple-pick action
     * with request code 200.
     */
    private void openGalleryActivity() {

        if (PermissionManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startActivityForResult(new Intent("foodOrder.admin.ACTION_MULTIPLE_PICK"), 200);
        } else if (PermissionManager.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

            PermissionManager.askForPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback, GALLERY_PERMISSION_ID);

        } else {
            //Request for permission
            PermissionManager.askForPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback, GALLERY_PERMISSION_ID);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 is the multi-pick result, which returns its chosen file paths as the "all_path"
        // string array. Code 300 is the camera capture.
        if (resultCode == getActivity().RESULT_OK && requestCode == 200) {
            if (requestCode == 200) {

                String[] all_path = data.getExtras().getStringArray("all_path");

                if (galleryModels == null)
                    galleryModels = new ArrayList<>();

                // Null entries and paths already pending are skipped, so picking the same file
                // twice adds it only once.
                for (int i = 0; i < all_path.length; i++) {
                    if (all_path[i] != null && !imagesPathList.contains(all_path[i])) {

                        GalleryModel galleryModel = new GalleryModel();
                        galleryModel.image = all_path[i];
                        galleryModels.add(galleryModel);
                        imagesPathList.add(all_path[i]);
                    }
                }


                // If no page has loaded yet, the adapter does not exist, and the picks alone build
                // it. Otherwise the new rows are shown and the grid scrolls to the last one.
                if (galleryAdapter != null) {
                    galleryAdapter.notifyDataSetChanged();

                    if (galleryModels.size() > 0) {
                        recyclerView.scrollToPosition(galleryModels.size() - 1);
                        setEmptyView(false, "");
                    } else {
                        setEmptyView(true, getString(R.string.no_images));
                    }
                } else {
                    galleryAdapter = new GalleryAdapter(getContext(), galleryModels, GalleryFragment.this);
                    recyclerView.setAdapter(galleryAdapter);
                    setEmptyView(false, "");
                }
            }
        } else if (resultCode == getActivity().RESULT_OK) {
            // The camera writes to external storage under path + ".jpg". That directory is scanned
            // for the exact name before the file is added as a pending upload.
            if (requestCode == 300) {
                File f = new File(Environment.getExternalStorageDirectory()
                        .toString());

                File[] files = f.listFiles();

                if (files == null) {
                    return;
                }
                for (File file : f.listFiles()) {
                    if (file.getName().equals(path + ".jpg")) {
                        f = file;
                        break;
                    }
                }

                try {

                    if (!f.exists()) {
                        Toast.makeText(getContext(),
                                "Error while capturing image", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    if (galleryModels == null)
                        galleryModels = new ArrayList<>();

                    // A capture already pending is not added twice. Its absolute path serves as
                    // both the grid image and the upload key.
                    if (!imagesPathList.contains(f.getAbsoluteFile().toString())) {
                        GalleryModel galleryModel = new GalleryModel();
                        galleryModel.image = f.getAbsoluteFile().toString();
                        galleryModels.add(galleryModel);
                        imagesPathList.add(f.getAbsoluteFile().toString());

                        recyclerView.scrollToPosition(galleryModels.size() - 1);

                    }
                    if (galleryAdapter != null) {
                        galleryAdapter.notifyDataSetChanged();

                        if (galleryModels.size() > 0) {
                            recyclerView.scrollToPosition(galleryModels.size() - 1);
                            setEmptyView(false, "");
                        } else {
                            setEmptyView(true, getString(R.string.no_images));
                        }
                    } else {
                        galleryAdapter = new GalleryAdapter(getContext(), galleryModels, GalleryFragment.this);
                        recyclerView.setAdapter(galleryAdapter);
                        setEmptyView(false, "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes a server image after the user confirms. galleryModel.id must be a numeric string,
     * because parseInt throws NumberFormatException on anything else, including a local
     * placeholder's null id.
     */
    public void removeImage(final GalleryModel galleryModel) {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
        } else {

            utility.showDialogWithOkCancelButton(getContext(), getString(R.string.delete_image), getString(R.string.delete_image_msg), new DialogClickInterface() {
                @Override
                public void onPositiveClick() {

                    RemoveImageRequest removeImageRequest = new RemoveImageRequest();
                    removeImageRequest.imageId = Integer.parseInt(galleryModel.id);
                    removeImageRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
                    Call<BaseResult> baseResultCall = apiService.removeImage(removeImageRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                    dialog.show();
                    baseResultCall.enqueue(new Callback<BaseResult>() {
                        @Override
                        public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                            if (getContext() == null)
                                return;
                            BaseResult baseResult = response.body();

                            if (baseResult == null) {
                                baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                            } else {

                                baseActivity.showSnackbar(baseResult.message);

                                if (baseResult.response == 1) {

                                    // The entry is removed by object, not by position, so a list
                                    // reordered while the request was pending still loses the
                                    // right item.
                                    galleryModels.remove(galleryModel);

                                    galleryAdapter.notifyDataSetChanged();

                                    if (galleryModels.size() == 0) {

                                        setEmptyView(true, getString(R.string.no_images));
                                    }
                                }
                                baseActivity.showSnackbar(baseResult.message);
                            }
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call<BaseResult> call, Throwable t) {
                            if (getContext() == null)
                                return;
                            if (dialog.isShowing())
                                dialog.dismiss();
                            baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                        }
                    });

                }

                @Override
                public void onNegativeClick() {

                }
            }, getString(R.string.delete));
        }
    }


    /**
     * Removes a not-yet-uploaded pick after confirmation. No server call is made. position must
     * index the same entry in galleryModels.
     */
    public void removeImagesLocal(final GalleryModel galleryModel, final int position) {
        utility.showDialogWithOkCancelButton(getContext(), getString(R.string.delete_image), getString(R.string.delete_image_msg), new DialogClickInterface() {
            @Override
            public void onPositiveClick() {

                // The path list is matched by the image string, while the grid list is matched by
                // position. Both must change together, or save would upload a removed photo.
                imagesPathList.remove(galleryModel.image);
                galleryModels.remove(position);
                galleryAdapter.notifyDataSetChanged();
                if (galleryModels.size() == 0) {
                    setEmptyView(true, getString(R.string.no_images));
                }
            }

            @Override
            public void onNegativeClick() {

            }
        }, getString(R.string.delete));
    }

    /**
     * Toggles an image's active flag on the server after confirmation. The local flag flips only
     * after a success response, so a failure leaves the grid unchanged.
     */
    public void updateStatusOfImage(final GalleryModel galleryModel, String msg, final int position) {
        if (!utility.isNetworkAvailable()) {
            baseActivity.showSnackbar(getString(R.string.internet_error));
        } else {

            utility.showDialogWithOkCancelButton(getContext(), "Update Status", msg, new DialogClickInterface() {
                @Override
                public void onPositiveClick() {

                    RemoveImageRequest removeImageRequest = new RemoveImageRequest();
                    removeImageRequest.imageId = Integer.parseInt(galleryModel.id);
                    // The request carries the requested new state, which is the opposite of the
                    // current activeStatus.
                    removeImageRequest.status = !galleryModel.activeStatus;
                    removeImageRequest.storeId = UserData.getInstance().getStoreResponseModel().id;
                    Call<BaseResult> baseResultCall = apiService.updateImageStatus(removeImageRequest, UserData.getInstance().getUserDetail().token, UserData.getInstance().getUserDetail().AuthToken);
                    dialog.show();
                    baseResultCall.enqueue(new Callback<BaseResult>() {
                        @Override
                        public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                            if (getContext() == null)
                                return;
                            BaseResult baseResult = response.body();

                            if (baseResult == null) {
                                baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                            } else {

                                baseActivity.showSnackbar(baseResult.message);

                                if (baseResult.response == 1) {


                                    // Mirrors the server change locally. set() at position stores
                                    // the same object back, and the notify redraws its row.
                                    galleryModel.activeStatus = !galleryModel.activeStatus;
                                    galleryModels.set(position, galleryModel);
                                    galleryAdapter.notifyDataSetChanged();

                                }
                                baseActivity.showSnackbar(baseResult.message);
                            }
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call<BaseResult> call, Throwable t) {
                            if (getContext() == null)
                                return;
                            if (dialog.isShowing())
                                dialog.dismiss();
                            baseActivity.showSnackbar(getString(R.string.something_went_wrong));
                        }
                    });


                }

                @Override
                public void onNegativeClick() {

                }
            }, "OK");


        }
    }

    /**
     * Shows or hides the empty-state layout and always replaces its message. Callers pass an empty
     * string when hiding it.
     */
    private void setEmptyView(boolean isVisible, String txt) {

        if (isVisible) {
            view.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);

        } else {
            view.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        }

        txtNoRecord.setText(txt);
    }
}
