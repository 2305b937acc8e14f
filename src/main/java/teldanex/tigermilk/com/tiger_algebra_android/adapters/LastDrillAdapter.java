/*
 * Binds an array of LastDrill items to list rows: each row is inflated from the layout id given to
 * the constructor, or reused when the list hands one back, and is then filled with the drill's
 * icon resource and its title.
 */
package teldanex.tigermilk.com.tiger_algebra_android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import teldanex.tigermilk.com.tiger_algebra_android.R;
import teldanex.tigermilk.com.tiger_algebra_android.models.LastDrill;

/**
 * Rows of drills, each showing its icon and its title.
 */
public class LastDrillAdapter extends ArrayAdapter<LastDrill> {
    private int mLayoutResourceId;

    public LastDrillAdapter(Context context, int layoutResourceId, LastDrill[] data) {
        super(context, layoutResourceId, data);
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A null convertView means no row is free for reuse; a reused row keeps its old views, so
        // both the icon and the title must be set again on every call.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        }
        LastDrill drill = getItem(position);
        ((ImageView) row.findViewById(R.id.imgIcon)).setImageResource(drill.icon);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(drill.title);
        return row;
    }
}
