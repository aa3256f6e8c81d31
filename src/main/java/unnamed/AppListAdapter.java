/*
 * Binds AppItem rows to the app-list drawer's ListView: each row shows the item's name and has
 * Picasso load the icon URL into the row's image, with the launcher icon shown until it arrives.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jsn.vvidvideomaker.R;

/**
 * A row of the app-list drawer: the app's icon, loaded from its URL, and its name.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {
    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        // Resource 0 is passed because getView inflates item_app itself, so ArrayAdapter's own
        // layout is never used.
        super(context, 0, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, but its name and image are both set again, so no earlier app
        // shows through.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_app, parent, false);
        AppItem app = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtAppName)).setText(app.getApp_Name());
        Picasso.with(getContext()).load(app.getApp_ImageLink()).placeholder(R.mipmap.ic_launcher)
                .into((ImageView) convertView.findViewById(R.id.imgAppIcon));
        return convertView;
    }
}
