/*
 * List adapter for reviews that shows the author, date, text, star rating, a like button and a net
 * helpfulness score. Like taps pass the review's id to the listener given at construction. When
 * the last row is bound, the inherited end listener fires, which callers can use to load more
 * reviews.
 */
package com.braritra.ciyam.core;

import android.graphics.Color;
import android.view.IconicsButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.braritra.ciyam.R;
import com.braritra.ciyam.models.marks.ReviewDetail;

import java.util.List;

import org.telsanix.adapters.ItemAdapter;
import org.telsanix.components.PersianTextView;

public class ReviewDetailAdapter extends ItemAdapter<ReviewDetail> {
    private final OnLikeReviewClickListener onLikeReviewClickListener;

    /**
     * Uses the default review row layout. The second constructor takes another layout, which must
     * provide the same view ids.
     */
    public ReviewDetailAdapter(List<ReviewDetail> items, OnLikeReviewClickListener onLikeReviewClickListener) {
        super(items, R.layout.item_review_detail);
        this.onLikeReviewClickListener = onLikeReviewClickListener;
    }

    public ReviewDetailAdapter(List<ReviewDetail> items, OnLikeReviewClickListener onLikeReviewClickListener, int layoutResourseId) {
        super(items, layoutResourseId);
        this.onLikeReviewClickListener = onLikeReviewClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row stores its holder as the tag, and recycled rows reuse it, so view lookups
            // happen once per view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.username.setText(items.get(position).getUserName());
        viewHolder.date.setText(items.get(position).getSubmittedDate());
        viewHolder.message.setText(items.get(position).getReviewText());
        // Without a rating detail the bar shows no stars.
        if (items.get(position).getRatingDetail() != null)
            viewHolder.rate.setRating(items.get(position).getRatingDetail().getRating().intValue());
        else
            viewHolder.rate.setRating(0);
        // Rebound on every bind, and position is final, so the tap reports this row's review id.
        // The listener given to the constructor must not be null, or a tap will throw.
        viewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeReviewClickListener.onLikeReviewClicked(items.get(position).getId());
            }
        });
        // The net score is helpful minus not helpful. For example, 5 and 2 give +3 in green, 1 and
        // 4 give -3 in red, and equal counts show 0 in the light text colour.
        int result = items.get(position).getHelpfulCount().intValue() - items.get(position).getNotHelpfulCount().intValue();
        if (result == 0) {
            viewHolder.helpful.setText(result + "");
            viewHolder.helpful.setTextColor(viewHolder.helpful.getResources().getColor(R.color.text_color_light));
        } else {
            viewHolder.helpful.setText(result > 0 ? "+" + result : result + "");
            viewHolder.helpful.setTextColor(result > 0 ? Color.rgb(159, 192, 90) : Color.RED);
        }
        // Fires each time the final row is bound, and that can happen again when the row is
        // rebound while scrolling, so the end listener must handle repeated calls.
        if (position + 1 >= items.size()) {
            if (onIsEndListener != null)
                onIsEndListener.onIsEnd();
        }
        return convertView;
    }

    public interface OnLikeReviewClickListener {
        void onLikeReviewClicked(Long reviewID);
    }

    private static class ViewHolder {
        public final PersianTextView username;
        public final PersianTextView date;
        public final PersianTextView message;
        public final PersianTextView helpful;
        public final RatingBar rate;
        public final IconicsButton like;

        public ViewHolder(View parent) {
            username = (PersianTextView) parent.findViewById(R.id.username);
            date = (PersianTextView) parent.findViewById(R.id.date);
            message = (PersianTextView) parent.findViewById(R.id.message);
            helpful = (PersianTextView) parent.findViewById(R.id.helpful);
            rate = (RatingBar) parent.findViewById(R.id.rate);
            like = (IconicsButton) parent.findViewById(R.id.like);
        }
    }
}
