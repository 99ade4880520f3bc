/*
 * Shows a task list fetched from the server with the stored token and, when the server reports
 * taskCom, a badge image. onCreateView binds the views, attaches the adapter to the shared tasks
 * list and, if the network is up, starts TaskListFetcher. The fetcher parses the reply off the UI
 * thread into its own list and copies it into tasks in onPostExecute. Tapping a row passes that
 * task's fields to a TaskViewFragment, which replaces the content frame. The pDialog field is
 * shared by the fetch and by onDestroyView, which dismisses it if the view goes away mid-fetch.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.velrotia.rhive.model.Task;
import com.velrotia.rhive.model.TaskAdapter;
import com.velrotia.rhive.network.RequestHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NJHomeFragment extends Fragment {

    @Bind(R.id.taskList) ListView taskList;
    @Bind(R.id.badgeContainer) RelativeLayout badgeContainer;
    @Bind(R.id.njBadge) ImageView njBadge;

    Utils utils;
    /**
     * The list the adapter shows. It is changed only on the UI thread, so the row position given
     * to onClick indexes it directly.
     */
    List tasks;
    ProgressDialog pDialog;
    String token;
    TaskAdapter adapter;
    String response;
    String empId;
    Task item;
    /**
     * Set from the response's taskCom flag; it decides whether the badge container is shown.
     */
    Boolean taskCom=false;
    FragmentManager fragmentManager;
    ImageLoader imageLoader;
    /**
     * One instance is reused for every tapped row, and each tap replaces its arguments.
     */
    TaskViewFragment tvFrag;
    String badgeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_njhome, container, false);

        tasks = new ArrayList();

        imageLoader = imageLoader.getInstance(); // Get singleton instance
        fragmentManager = getFragmentManager();

        tvFrag = new TaskViewFragment();

        // Must run before taskList is used below, because binding is what assigns it.
        ButterKnife.bind(this,v);
        utils = new Utils(getActivity());

        adapter = new TaskAdapter(getActivity(),tasks);
        taskList.setAdapter(adapter);

        empId = utils.prefs.getString("employeeId","");

        // With no network the fetch is skipped, so the list stays empty and no progress dialog
        // appears.
        if(Utils.isNetworkAvailable(getActivity())){
            new TaskListFetcher().execute();
        }else{
            Toast.makeText(getActivity(),"Network unavailable",Toast.LENGTH_SHORT).show();
        }


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a fetch still running must not leave its dialog on the window that goes away
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @OnItemClick(R.id.taskList)
    void onClick(int pos){

        item = (Task)tasks.get(pos);
        Bundle data = new Bundle();
        data.putString("id",item.getId());

        Log.d(utils.LOG_TAG+" NJ id",item.getId());

        data.putString("name",item.getName());
        data.putString("desc",item.getDesc());
        data.putString("dept",item.getDept());

        // The video link goes to shared preferences under "vlink" rather than into the bundle.
        // commit writes it before the transaction starts.
        utils.editor.putString("vlink",item.getVid()).commit();

        tvFrag.setArguments(data);
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.content_frame,tvFrag)
                .commit();
    }

    /**
     * Fills its own list and the badge fields in the background. They are applied to the views in
     * onPostExecute.
     */
    private class TaskListFetcher extends AsyncTask{

        /**
         * Filled on the background thread. Keeping it apart from tasks means the adapter's list is
         * never changed off the UI thread.
         */
        List fetched = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            token="";

            RequestHandler h = new RequestHandler();

            // If no token is stored, token stays the empty string and the request still goes out
            // with an empty token parameter.
            if(utils.prefs.getString("token",null)!= null){
                token = utils.prefs.getString("token", null);
            }

            response = h.performRequest(Utils.baseURL + "/api/new-joiner-task-list?token="+token+"&timezoneOffset=-360");

            Log.d(utils.LOG_TAG+" taskList","URL "+ Utils.baseURL + "/api/new-joiner-task-list?timezoneOffset=-360");

            Log.d(utils.LOG_TAG+" taskList","response "+response);

            // A reply that isn't a JSON object, or that lacks assTask, throws here. Rows parsed
            // before the failure stay in fetched, and taskCom and badgeImage keep their earlier
            // values.
            try {

                JSONObject jObj = new JSONObject(response);

                JSONArray taskArr = jObj.getJSONArray("assTask");

                Log.d(utils.LOG_TAG+" taskLength",taskArr.length()+"");


                for(int i=0; i<taskArr.length();i++){

                    JSONObject jsonobject = taskArr.getJSONObject(i);

                    Boolean status = jsonobject.optBoolean("status");

                    Log.d(utils.LOG_TAG+" status",status+"");

                    // isNull is true for a missing key or a JSON null, so those entries are
                    // dropped. For example, five entries of which two have task null give three
                    // rows.
                    if(!jsonobject.isNull("task")){

                        JSONObject taskObj = jsonobject.optJSONObject("task");

                        String id = taskObj.optString("_id");

                        Log.d(utils.LOG_TAG+" id",id+"");

                        String desc = taskObj.optString("desc");

                        Log.d(utils.LOG_TAG+" desc",desc+"");

                        String name = taskObj.optString("title");

                        Log.d(utils.LOG_TAG+" title",name+"");

                        String dept = taskObj.optString("deptName");

                        Log.d(utils.LOG_TAG+" dept",dept+"");

                        String vid = taskObj.optString("vlink");

                        Log.d(utils.LOG_TAG+" vlink",vid+"");

                        createTasks(fetched,id,name,desc,dept,status,vid);

                    }

                }

                // optBoolean gives false when the key is missing, which hides the badge.
                taskCom = jObj.optBoolean("taskCom");
                Log.d(utils.LOG_TAG+"taskCom",taskCom+"");

                badgeImage = jObj.optString("badgeImage");
                Log.d(utils.LOG_TAG+"badgeImage",badgeImage);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // the screen is gone (e.g. rotated): its views and dialog belong to a dead window
            if (!isAdded()) return;

            if(taskCom!=null) {

                if (taskCom) {
                    badgeContainer.setVisibility(View.VISIBLE);

                    // A missing badgeImage gives an empty string from optString, so the URL then
                    // ends at /uploads/.
                    imageLoader.displayImage(utils.baseURL+"/uploads/"+badgeImage,njBadge);

                }else{
                    badgeContainer.setVisibility(View.GONE);
                }
            }

            // The fetched rows replace the shown ones here, on the UI thread, and the adapter is
            // notified. The list height is then recalculated from its items.
            tasks.clear();
            tasks.addAll(fetched);
            adapter.notifyDataSetChanged();
            utils.setListViewHeightBasedOnItems(taskList);
            pDialog.dismiss();
        }

    }

    /**
     * Adds to the list passed in, which lets the fetch build its own list instead of writing to
     * tasks.
     */
    private void createTasks(List to,String id,String name,String desc,String dept,Boolean status,String vid){

        Task t = new Task(name,desc,dept,id,status,vid);
        to.add(t);

    }

    /**
     * Unlike the other overload, this appends straight to the shown list, and passes only name,
     * status and vid to Task.
     */
    private void createTasks(String name, Boolean status, String vid){

        Task t = new Task(name, status,vid);
        tasks.add(t);

    }

}
