/*
 * Feeds the editor's tool GridView from two parallel arrays given by the caller. The count comes
 * from labels alone, so icons needs at least as many entries for getView to find one at every
 * position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jsn.vvidvideomaker.R;

/**
 * The editor's tool grid: cell i shows icons[i] above labels[i].
 */
public class MenuGridAdapter extends BaseAdapter {
    private final Context context;
    private final String[] labels;
    private final int[] icons;

    public MenuGridAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the label text, and the id is simply the position.
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated once and then recycled; the icon and the label are both set on every
        // call.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        ((ImageView) convertView.findViewById(R.id.imgMenuIcon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.txtMenuLabel)).setText(labels[position]);
        return convertView;
    }
}
