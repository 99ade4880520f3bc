/*
 * Builds a grid from three parallel lists (titles, images, pages) and turns a tile position into a
 * MyBizFragment whose "url" argument is the page at that same index. That fragment replaces
 * content_frame on the back stack. onCreate can make this swap before any view exists, so it must
 * get the fragment manager before it calls openPage.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velrotia.rhive.model.BizAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Biz tab: one tile per business section; a tile opens the section's page in MyBizFragment. The
 * "arg" argument "idea" (an idea notification) opens the ideas page at once.
 */
public class BizHomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The three lists are read by the same index: tile n shows titles[n] and images[n] and opens
     * pages[n], so they must keep the same length and order.
     */
    List<String> titles = Arrays.asList("Ideas", "Offers", "Updates");
    List<Integer> images = Arrays.asList(R.drawable.docs_ideas, R.drawable.docs_offers, R.drawable.docs_updates);
    List<String> pages = Arrays.asList("/biz/ideas", "/biz/offers", "/biz/updates");
    GridView bizList;
    FragmentManager fragmentManager;

    public BizHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        // Position 0 is "/biz/ideas"; any other arg value, or no arguments at all, leaves the grid
        // showing.
        if (getArguments() != null && "idea".equals(getArguments().getString("arg"))) {
            openPage(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_biz_home, container, false);
        ((MainActivity) getActivity()).underline(3);
        bizList = (GridView) v.findViewById(R.id.bizList);
        bizList.setAdapter(new BizAdapter(getActivity(), titles, images));
        bizList.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openPage(position);
    }

    private void openPage(int position) {
        MyBizFragment bFrag = new MyBizFragment();
        Bundle data = new Bundle();
        data.putString("url", pages.get(position));
        bFrag.setArguments(data);
        // Because of addToBackStack(null), Back pops MyBizFragment and returns to the grid.
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, bFrag).commit();
    }
}
