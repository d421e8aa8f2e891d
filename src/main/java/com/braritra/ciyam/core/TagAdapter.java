/*
 * Renders Tag key/value pairs as list rows. Each row shows the value, and shows the key either as
 * an icon or, when no icon matches, as the key text followed by a colon. Row views are inflated
 * only when no recycled view is offered, and reused through a holder stored in the view's tag.
 */
package com.braritra.ciyam.core;

import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritra.ciyam.R;
import com.braritra.ciyam.models.marks.Tag;

import java.util.List;

import org.telsanix.adapters.ItemAdapter;
import org.telsanix.components.PersianTextView;

public class TagAdapter extends ItemAdapter<Tag> {

    public TagAdapter(List<Tag> items) {
        super(items, R.layout.item_tag);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourseId, parent, false);
            viewHolder.icon = (IconicsTextView) convertView.findViewById(R.id.icon);
            viewHolder.value = (PersianTextView) convertView.findViewById(R.id.value);
            viewHolder.key = (PersianTextView) convertView.findViewById(R.id.key);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.value.setText(items.get(position).getValue());
        String keyIcon = convertKeyToIcon(items.get(position).getKey());
        // Exactly one of the icon and key views gets text. The other is cleared explicitly because
        // a recycled row may still show the previous tag's icon or key.
        if (keyIcon.equals("")) {
            viewHolder.key.setText(items.get(position).getKey() + " : ");
            viewHolder.icon.setText("");
        } else {
            viewHolder.icon.setText(keyIcon);
            viewHolder.key.setText("");
        }

        return convertView;
    }

    /**
     * Maps a tag key to its icon markup, or an empty string when no icon fits.
     */
    private String convertKeyToIcon(String key) {
        // Tests run in this order and the first substring match wins, so a key matching several
        // markers gets the earliest icon. The brace tokens returned are set on an IconicsTextView.
        if (key.contains("ایمیل"))
            return "{gmd-email}";
        if (key.contains("سایت"))
            return "{gmd-web}";
        if (key.contains("آدرس") || key.contains("ادرس"))
            return "{gmd-place}";
        if (key.contains("موبایل") || key.contains("همراه"))
            return "{gmd-smartphone}";
        if (key.contains("تلفن"))
            return "{gmd-local-phone}";
        if (key.contains("رنک"))
            return "{ran-star}";
        if (key.contains("ساعت کاری"))
            return "{gmd-access-time}";
        return "";
    }

    private static class ViewHolder {
        public IconicsTextView icon;
        public PersianTextView value, key;
    }
}
