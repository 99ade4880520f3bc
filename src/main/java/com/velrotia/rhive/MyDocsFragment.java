/*
 * Builds a two-row list from an in-memory JSON array of titles, shown by DocsAdapter. Tapping a
 * row swaps content_frame to the matching fragment. Both target fragments are created each time
 * the view is created and are reused on every tap.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrotia.rhive.model.DocsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My Docs tab: numbered rows that open the CR publications and the key contacts.
 */
public class MyDocsFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView docsList;
    FragmentManager fragmentManager;
    CRPublicationsFragment crFrag;
    KeyContactsFragment kcFrag;

    public MyDocsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_docs, container, false);
        ((MainActivity) getActivity()).underline(2);

        fragmentManager = getFragmentManager();
        crFrag = new CRPublicationsFragment();
        kcFrag = new KeyContactsFragment();

        JSONArray docs = new JSONArray();
        try {
            // Row order matters: onItemClick maps position 0 to crFrag and every other position to
            // kcFrag.
            docs.put(new JSONObject().put("title", "Corporate Responsibility Publications"));
            docs.put(new JSONObject().put("title", "Key Contacts"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        docsList = (ListView) v.findViewById(R.id.docsList);
        docsList.setAdapter(new DocsAdapter(docs, getActivity()));
        docsList.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment fragment = position == 0 ? crFrag : kcFrag;
        // addToBackStack(null) lets Back return to this list.
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, fragment).commit();
    }
}
