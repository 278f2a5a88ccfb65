/*
 * Shows gallery images in rows, each loaded through Glide with a progress bar that is hidden when
 * the load ends, whether it succeeds or fails. Each row also has an active-status icon and a
 * delete control. Taps go back to the GalleryFragment. Images with a non-empty id are removed with
 * removeImage and can change status through updateStatusOfImage. Images without an id are removed
 * locally by position and ignore status taps. Rows are read straight from the caller's list.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.GalleryFragment;
import com.ixrerio.admin.model.GalleryModel;

import java.util.ArrayList;
import java.util.Locale;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    ArrayList<GalleryModel> images;
    Context context;
    GalleryFragment galleryFragment;


    public class MyViewHolder extends RecyclerView.ViewHolder {
         /**
          * btnDelete is an ImageView, not an ImageButton; it still takes clicks through the
          * listener set in binding.
          */
         ImageView imageView,btnDelete;
         ImageButton btnUpdate;
         ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.gallery_image);
            btnDelete = view.findViewById(R.id.btn_delete_image);
            btnUpdate = view.findViewById(R.id.btn_update_image);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }


    public GalleryAdapter(Context context, ArrayList<GalleryModel> images,GalleryFragment galleryFragment) {
        this.context = context;
        this.images = images;
        this.galleryFragment = galleryFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_image_gallary, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final GalleryModel galleryModel = images.get(position);

        // The image load starts before the listeners are set and runs asynchronously, so binding
        // does not wait for it.
        loadImageSimpleTarget(galleryModel.image, holder);
        if(galleryModel.activeStatus){
            holder.btnUpdate.setImageResource(R.drawable.ic_done_black_24dp);
        }else {
            holder.btnUpdate.setImageResource(R.drawable.ic_clear);
        }

        // A null or empty id sends the delete to removeImagesLocal with the bound position; any
        // other id sends only the model to removeImage.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(galleryModel.id != null && !galleryModel.id.isEmpty())
                    galleryFragment.removeImage(galleryModel);
                else
                    galleryFragment.removeImagesLocal(galleryModel,position);
            }
        });

        // Taps on an image without an id do nothing. Otherwise activeStatus at click time picks
        // the message: deactivate_msg when active, activate_msg when not.
        holder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(galleryModel.id != null && !galleryModel.id.isEmpty()){
                    if(galleryModel.activeStatus){
                        galleryFragment.updateStatusOfImage(galleryModel,context.getString(R.string.deactivate_msg),position);
                    }else
                        galleryFragment.updateStatusOfImage(galleryModel,context.getString(R.string.activate_msg),position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return images.size();
    }



    /**
     * Glide.clear cancels any load still pending on this recycled ImageView, so an earlier row's
     * image cannot land after the new one is requested.
     */
    private void loadImageSimpleTarget(String image, final MyViewHolder holder) {
        Glide.clear(holder.imageView);
        new ImageLoader().showImage(image, holder.imageView ,holder.progressBar);
    }

   /**
    * A new ImageLoader is made for each bind. It holds no state and uses the adapter's context for
    * Glide.with.
    */
   class ImageLoader{
        public void showImage(String image, ImageView imageView , final ProgressBar progressBar) {

                // asBitmap decodes the image as a still bitmap, and fitCenter scales it to fit
                // inside the view while keeping its aspect ratio.
                Glide.with(context)
                        .load(image)
                        .asBitmap()
                        .fitCenter()
                        .listener(new RequestListener<String, Bitmap>()
                        {
                            // On failure the progress bar is hidden and the exception logged.
                            // Returning false lets Glide go on with its usual error handling for
                            // the target.
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource)
                            {
                                progressBar.setVisibility(View.GONE);
                                Log.d("GLIDE", String.format(Locale.ROOT,
                                        "onException(%s, %s, %s, %s)",
                                        e, model, target, isFirstResource), e);
                                return false;
                            }

                            // Returning false lets Glide set the bitmap on the ImageView as usual;
                            // this callback only hides the progress bar and logs.
                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource)
                            {
                                progressBar.setVisibility(View.GONE);
                                Log.d("GLIDE", String.format(Locale.ROOT, "onResourceReady(%s, %s, %s, %s, %s)", resource, model, target, isFromMemoryCache, isFirstResource));
                                return false;
                            }
                        })
                        .into(imageView);
            }
        }

}
