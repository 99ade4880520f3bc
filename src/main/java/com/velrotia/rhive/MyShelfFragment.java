/*
 * Shows a product catalogue fetched from the server as one flat list, with each category row ahead
 * of its items, and opens a detail page for a tapped row. onCreateView starts a ProductsFetcher
 * when the network is up. Its background step parses the JSON reply into Product rows through
 * createProducts, and onPostExecute copies those rows into products, adds the title header and
 * binds a new ProductsAdapter. Pull-to-refresh clears the rows and header and runs the fetcher
 * again. onItemClick reads products one row below the clicked position and hands that row's fields
 * to one reused ProductDetailFragment.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.Product;
import com.velrotia.rhive.model.ProductsAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShelfFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView productsList;
    /**
     * Backs the adapter. Its contents are swapped only on the main thread in onPostExecute or
     * cleared on refresh.
     */
    List products;
    ProgressDialog pDialog;
    ProductsAdapter adapter;
    Utils utils;
    String token;
    View header;
    ProductDetailFragment pFrag;
    FragmentManager fragmentManager;
    RelativeLayout videoContainer;
    TextView videoLink;
    SwipeRefreshLayout swipeContainer;
    /**
     * These hold color resource ids, not color values, which is what setColorSchemeResources
     * expects.
     */
    int primaryDark,primaryRed,gray,green;


    public MyShelfFragment() {
        // Required empty public constructor
    }

    /**
     * Appends one row to rows. header true marks a category row. The Product constructor takes
     * mobile before picture, so those two arguments swap places here.
     */
    public void createProducts(List rows, String category, String title, String desc, String image, String video, Boolean header,
                               String mName, String mEmail, String mPic, String mMobile){
        Product product = new Product(category, title, desc, image, video, mName, mEmail, mMobile, mPic, header);

        rows.add(product);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_shelf, container, false);
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);

        fragmentManager = getFragmentManager();
        // One detail fragment serves every tap, and each tap replaces its arguments before showing
        // it.
        pFrag = new ProductDetailFragment();


        productsList = (ListView) v.findViewById(R.id.productsList);
        products = new ArrayList();
        utils = new Utils(getActivity());
        // Defaults to "" when no token is stored, and that empty value is still sent in the query.
        token = utils.prefs.getString("token", "");

        //get network available or not
       if(utils.isNetworkAvailable(getActivity()))
           new ProductsFetcher().execute();
        else
           Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();

        productsList.setOnItemClickListener(this);


        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                products.clear();
                // Removing the header here keeps the next onPostExecute, which adds a fresh
                // header, from stacking a second one.
                productsList.removeHeaderView(header);
                if(utils.isNetworkAvailable(getActivity()))
                    new ProductsFetcher().execute();
                else
                    Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();

                // The spinner stops after 3000 ms whether or not the fetch has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        swipeContainer.setColorSchemeResources(primaryDark,
                primaryRed,
                gray,
                green);

        return v;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // the list header occupies position 0
        Product product = (Product) products.get(position-1);
        Bundle data = new Bundle();
        data.putString("title",product.getTitle());
        data.putString("desc",product.getDescription());
        data.putString("image",product.getImage());
        data.putString("video",product.getVideo());
        data.putString("mName",product.getmName());
        data.putString("mEmail",product.getmEmail());
        data.putString("mPic",product.getmPic());
        data.putString("mMobile",product.getMobile());

        pFrag.setArguments(data);
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame,pFrag).commit();
    }

    private class ProductsFetcher extends AsyncTask<Void,Void,Void>{
        // Filled in the background; the shown list takes these rows in onPostExecute.
        List rows = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog blocks input until onPostExecute hides it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            RequestHandler requestHandler = new RequestHandler();
            // The token is concatenated into the query string as is.
            String result = requestHandler.performRequest(utils.baseURL + "/api/products?token="+token);
            Log.d(utils.LOG_TAG + " contacts response", result);
            try {
                // A reply that is not a JSON array throws here, and no rows are built, so the list
                // ends up showing only its header.
                JSONArray responseArray = new JSONArray(result);

                for(int i=0;i<responseArray.length();i++){
                    Log.d(utils.LOG_TAG +" group length",responseArray.length()+"<-----");
                    Log.d(utils.LOG_TAG +" loop",(i+1) +" iteration");
                    JSONObject group = responseArray.getJSONObject(i);
                    // The item values below are reset for each item, so an item missing a key
                    // gets "" rather than the previous item's value.
                    String category="";
                    String title="";
                    String desc="";
                    String img="";
                    String video="";
                    String mEmail = "";
                    String mName = "";
                    String mMob = "";
                    String mPic = "";

                    // Every group yields exactly one category row, with category "" when the key
                    // is absent.
                    if(group.has("productCategory")){
                        category = group.getString("productCategory");
                        Log.d(utils.LOG_TAG+" group",category);
                        createProducts(rows,category,"","","","",true,"","","","");
                    }else{
                        Log.d(utils.LOG_TAG+" group","unnamed group");
                        createProducts(rows,category,"","","","",true,"","","","");
                    }
                    // optJSONArray gives null when "items" is missing or is not an array; such a
                    // group contributes only its category row.
                    JSONArray itemsArray = group.optJSONArray("items");
                    if(itemsArray!=null && itemsArray.length()!=0) {
                        Log.d(utils.LOG_TAG + " subLength", "" + itemsArray.length());

                        for (int j = 0; j < itemsArray.length(); j++) {

                            JSONObject itemObj = itemsArray.getJSONObject(j);
                            title = ""; desc = ""; img = ""; video = ""; mName = ""; mEmail = ""; mMob = ""; mPic = "";
                            if (itemObj.has("title")) {
                                title = itemObj.getString("title");
                                Log.d(utils.LOG_TAG + " name", title);
                            }
                            if (itemObj.has("description")) {
                                desc = itemObj.getString("description");
                                Log.d(utils.LOG_TAG + " desc", desc);
                            }
                            if (itemObj.has("image")) {
                                img = itemObj.getString("image");
                                Log.d(utils.LOG_TAG + " image", img);
                            }
                            if (itemObj.has("vlink")) {
                                video = itemObj.getString("vlink");
                                Log.d(utils.LOG_TAG + " video", video);
                            }
                            if(itemObj.has("pm")){
                                // A "pm" that is not an object leaves all four contact fields as
                                // "". optString gives "" for any missing key inside it.
                                JSONObject pmObj = itemObj.optJSONObject("pm");
                            if(pmObj!=null){
                                mName = pmObj.optString("name");
                                mEmail = pmObj.optString("email");
                                mPic = pmObj.optString("empic");
                                mMob = pmObj.optString("mobile");
                                Log.d(utils.LOG_TAG + " mobile", mMob+"");
                            }

                        }
                        // One item row per item, with the email lowercased before it is stored.
                        createProducts(rows,"", title, desc, img, video, false,mName,mEmail.toLowerCase(),mPic,mMob);

                    }
                    }
                    }

            } catch (JSONException e) {
                // An exception ends parsing at the failing entry, but the rows added before it
                // stay in rows and are still shown. For example, if the third group is not an
                // object, the first two groups appear and the rest are dropped.
                e.printStackTrace();
            }
    return null;
         }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been left before the fetch returned.
            if (!isAdded()) return;
            // The same list instance is refilled rather than replaced, because products is the
            // list handed to the new adapter below.
            products.clear();
            products.addAll(rows);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            header = inflater.inflate(R.layout.header_docs_layout, null);

            TextView headerTitle = (TextView) header.findViewById(R.id.titleText);
            headerTitle.setText("My Shelf");
            // Passing false for isSelectable keeps the header from being selected or reported as a
            // click.
            productsList.addHeaderView(header,null,false);
            adapter = new ProductsAdapter(getActivity(),products);
            productsList.setAdapter(adapter);

            // The dialog is hidden, not dismissed, and a new one is created on the next fetch.
            pDialog.hide();
        }
    }

}
