/*
 * Shows Doc search results as rows of the search_item layout, filling in only each doc's title.
 */
package com.velrotia.rhive.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrotia.rhive.R;

import java.util.ArrayList;
import java.util.List;

public class DocSearchAdapter extends ArrayAdapter<Doc> {
    private ArrayList<Doc> arraylist;

    /**
     * resource goes to ArrayAdapter, but getView always inflates R.layout.search_item.
     */
    public DocSearchAdapter(Context context, int resource, List<Doc> allDocs) {
        super(context, resource, allDocs);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View arrayView = convertView;
        // A recycled row is reused as it is, and when getItem returns null the title view is not
        // touched.
        if (arrayView == null) {
            arrayView = LayoutInflater.from(getContext()).inflate(
                    R.layout.search_item, parent, false);
        }

        Doc doc = getItem(position);

        if (doc != null) {
            TextView name = (TextView) arrayView
                    .findViewById(R.id.titleText);
            name.setText(doc.getTitle());

        }
        return arrayView;
    }
}
