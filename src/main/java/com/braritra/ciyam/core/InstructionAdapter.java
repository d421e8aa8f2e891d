/*
 * Feeds a GraphHopper InstructionList to a list widget, one row per routing instruction. getView
 * reuses rows through an InstructionViewHolder kept in the view tag. It fills in the street name,
 * using a fixed placeholder when the name is empty, and a truncated distance. It also sets the
 * turn text, localized through the given Translation, and an icon token that createSign picks from
 * the instruction's sign.
 */
package com.braritra.ciyam.core;

import android.view.IconicsTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.graphhopper.util.Instruction;
import com.graphhopper.util.InstructionList;
import com.graphhopper.util.Translation;
import com.braritra.ciyam.R;

import org.telsanix.components.PersianTextView;

/**
 * Adapter class to display turn-by-turn instructions in a list.
 */
public class InstructionAdapter extends BaseAdapter {
    private final InstructionList instructionList;
    private final Translation translation;

    public InstructionAdapter(InstructionList instructionList, Translation translation) {
        this.translation = translation;
        this.instructionList = instructionList;
    }

    @Override
    public int getCount() {
        return instructionList.size();
    }

    @Override
    public Object getItem(int position) {
        return instructionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an instruction if the list contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        InstructionViewHolder holder;
        // A null view means no row is available for reuse; the holder is then created once and
        // stored as the tag, so reused rows skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instruction, parent, false);
            holder = new InstructionViewHolder((PersianTextView) view.findViewById(R.id.name),
                    (IconicsTextView) view.findViewById(R.id.icon),
                    (PersianTextView) view.findViewById(R.id.description),
                    (PersianTextView) view.findViewById(R.id.distance));
            view.setTag(holder);
        } else {
            holder = (InstructionViewHolder) view.getTag();
        }
        String name = instructionList.get(position).getName();
        // Null and empty names fall back to a fixed Persian label, so the name never shows blank.
        if(name == null || name.equals("")){
            name = "مسیر";
        }
        holder.name.setText(name);
        // The distance in meters is cut, not rounded, to tenths of a kilometer: 1234.5 m gives
        // 12.345, then 12, then 1.2 km. 850 m gives 0.8 and is shown by the else branch as 800 m.
        // Anything under 100 m becomes 0 and shows as 0 m.
        float distance = (int) (instructionList.get(position).getDistance() / 100.0) / 10.0f;//truncate to x.x km
        if (distance >= 1) {
            holder.distance.setText(distance + parent.getContext().getString(R.string.km));
        } else {
            holder.distance.setText(String.format("%d %s", (int) (distance * 1000), parent.getContext().getString(R.string.m)));
        }
        holder.description.setText(instructionList.get(position).getTurnDescription(translation));
        String sign = createSign(instructionList.get(position).getSign());
        holder.icon.setText(sign);
        return view;
    }

    /**
     * Maps a GraphHopper sign to an icon token: sharp and normal turns to the same side share one
     * icon, the finish has its own, and every other sign gets the default directions icon.
     */
    private String createSign(int sign) {
        String code;
        switch (sign) {
            case Instruction.TURN_SHARP_LEFT:
                code = "{ran-nav-turn-left}";
                break;
            case Instruction.TURN_LEFT:
                code = "{ran-nav-turn-left}";
                break;
            case Instruction.TURN_SLIGHT_LEFT:
                code = "{ran-nav-slight-left}";
                break;
            case Instruction.CONTINUE_ON_STREET:
                code = "{ran-nav-continue}";
                break;
            case Instruction.TURN_SLIGHT_RIGHT:
                code = "{ran-nav-slight-right}";
                break;
            case Instruction.TURN_RIGHT:
                code = "{ran-nav-turn-right}";
                break;
            case Instruction.TURN_SHARP_RIGHT:
                code = "{ran-nav-turn-right}";
                break;
            case Instruction.FINISH:
                code = "{ran-route-b}";
                break;
            default:
                code = "{gmd-directions}";
                break;
        }
        return code;
    }

    /**
     * Holds the four views of one row; it is an inner class, so each instance also keeps a
     * reference to the adapter.
     */
    public class InstructionViewHolder {
        public PersianTextView name;
        public IconicsTextView icon;
        public PersianTextView description;
        public PersianTextView distance;

        public InstructionViewHolder(PersianTextView name, IconicsTextView icon, PersianTextView description, PersianTextView distance) {
            this.name = name;
            this.icon = icon;
            this.description = description;
            this.distance = distance;
        }
    }
}
