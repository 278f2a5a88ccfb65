/*
 * Binds each review in the list to a row showing reviewer name, order number, reformatted creation
 * date, comment, item name and the first attached image. Images go through ImageLoader, which
 * loads them with Glide and hides the row's progress bar once the load ends. Taps on the image or
 * the delete button are handed back to the ReviewsFragment given to the constructor, which shows
 * the image set or deletes the review. The list is kept by reference, so changes the owner makes
 * to it reach the rows once the adapter is notified.
 */
package com.ixrerio.admin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixrerio.admin.R;
import com.ixrerio.admin.fragments.ReviewsFragment;
import com.ixrerio.admin.model.ReviewResponseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AllReviewAdapter  extends RecyclerView.Adapter<AllReviewAdapter.MyViewHolder>{

    ArrayList<ReviewResponseModel> reviewResponseModels;
    /**
     * Parses each review's created string, using the pattern held in the service_date_format
     * string resource.
     */
    SimpleDateFormat simpleDateFormat;
    /**
     * Formats the parsed date for display, using the pattern held in the mm_dd_yyyy string
     * resource.
     */
    SimpleDateFormat simpleDateFormatShow;
    Context context;
    ReviewsFragment reviewsFragment;

    public AllReviewAdapter(ArrayList<ReviewResponseModel> reviewResponseModels, Context context,ReviewsFragment reviewsFragment) {
        this.reviewResponseModels = reviewResponseModels;
        this.context = context;
        this.simpleDateFormat = new SimpleDateFormat(context.getString(R.string.service_date_format));
        this.simpleDateFormatShow = new SimpleDateFormat(context.getString(R.string.mm_dd_yyyy));
        this.reviewsFragment=reviewsFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_all_reviews, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Final so the click listeners below can capture this row's review.
        final ReviewResponseModel reviewResponseModel = reviewResponseModels.get(position);
        // Hides the image and cancels any Glide request still bound to the view, so a recycled row
        // cannot show an earlier row's image.
        holder.reviewImage.setVisibility(View.GONE);
        Glide.clear(holder.reviewImage);

        // Only the first image is shown in the row, but a tap passes the whole image list to the
        // fragment.
        if (reviewResponseModel.images!=null && reviewResponseModel.images.size()>0) {
            holder.reviewImage.setVisibility(View.VISIBLE);
            loadImageSimpleTarget(reviewResponseModel.images.get(0),holder);
            if(reviewResponseModel.images!=null && reviewResponseModel.images.size()>0)
                holder.reviewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewsFragment.showImagesDialog(reviewResponseModel.images);
                    }
                });
        }else{
            // With no images the view stays visible but the spinner is hidden. A do-nothing
            // listener replaces any listener left by a recycled row that had images.
            holder.reviewImage.setVisibility(View.VISIBLE);
            holder.progress_bar.setVisibility(View.GONE);
            holder.reviewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }




        // An empty user name is shown as "NA".
        if(reviewResponseModel.userName.isEmpty()) {
            holder.txtName.setText(reviewResponseModel.userName.trim());
            holder.txtName.setText("NA");
        }
        else
        {
            holder.txtName.setText(reviewResponseModel.userName);
        }
        // An order number that is empty or begins with a space is shown as "NA", so " 123" shows
        // "NA" while "123 " is shown as is.
        if(reviewResponseModel.orderNumber.isEmpty() || reviewResponseModel.orderNumber.startsWith(" ")) {
            holder.txtId.setText(reviewResponseModel.orderNumber.trim());
            holder.txtId.setText("NA");
        }
        else
        {
            holder.txtId.setText(reviewResponseModel.orderNumber);
        }
        try {
            // If the string does not match the input pattern, the stack trace is printed and this
            // bind does not set the date text.
            Date date = simpleDateFormat.parse(reviewResponseModel.created);
            holder.txtDate.setText(simpleDateFormatShow.format(date));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(reviewResponseModel.reviewComment.isEmpty()|| reviewResponseModel.reviewComment.startsWith(" ")) {
            holder.txtComments.setText(reviewResponseModel.reviewComment.trim());
            holder.txtComments.setText("NA");
        }
        else
        {
            holder.txtComments.setText(reviewResponseModel.reviewComment);
        }

        if(reviewResponseModel.itemName.isEmpty()|| reviewResponseModel.itemName.startsWith(" ")) {
            holder.txtItemName.setText(reviewResponseModel.itemName.trim());
            holder.txtItemName.setText("NA");
        }
        else
        {
            holder.txtItemName.setText(reviewResponseModel.itemName);
        }

        // The fragment receives the review object itself; the adapter does not remove it from its
        // own list.
        holder.btnDeleteReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewsFragment.deleteReview(reviewResponseModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reviewResponseModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtId, txtName,txtComments,txtDate,txtItemName;
        RatingBar ratingBar;
        private final ImageView reviewImage;
        private final ProgressBar progress_bar;
        ImageView btnDeleteReview;

        public MyViewHolder(View view) {
            super(view);
            txtId=view.findViewById(R.id.txt_item_id);
            txtName=view.findViewById(R.id.txt_reviewer_name);
            txtComments=view.findViewById(R.id.txt_review);
            txtDate=view.findViewById(R.id.txt_review_date);
            txtItemName=view.findViewById(R.id.txt_item_name);
            reviewImage=view.findViewById(R.id.review_image);
            progress_bar=view.findViewById(R.id.progress_bar);
            btnDeleteReview=view.findViewById(R.id.btn_delete_review);


        }
    }

    /**
     * Clears the view's pending Glide request a second time before starting the new load.
     */
    private void loadImageSimpleTarget(String url,MyViewHolder holder) {
        Glide.clear(holder.reviewImage);
        new ImageLoader().showImage(url,holder.reviewImage,holder.progress_bar);
    }

    /**
     * Inner class so that it can use the adapter's context for Glide.with.
     */
    class ImageLoader {
        public void showImage(String link, final ImageView mImage,
                              final ProgressBar progressBar) {
            // Shows the placeholder drawable while loading. Both listener callbacks return false,
            // so Glide still handles the result or the error in its usual way after the spinner is
            // hidden.
            Glide.with(context)
                    .load(link)
                    .asBitmap()
                    .placeholder(R.drawable.review_image_icon_new_new)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mImage);

        }
    }
}
