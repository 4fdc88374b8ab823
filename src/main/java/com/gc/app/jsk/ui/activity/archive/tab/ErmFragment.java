/*
 * Shows a patient's medical visit records as a paged pull-to-refresh list and opens
 * CaseDetailActivity for a tapped row. requestMedicalRecord sends a paged medicalRecordAddOrUpdate
 * get request, and handleMessage parses the reply into mList, then refreshes the adapter bound to
 * that same list. Loading starts the first time the page becomes visible. After setIsSwitch
 * records a new patient, each visibility change or resume reloads from page 1 until a successful
 * reply clears isSwitch. Pulling down reloads page 1 and pulling up asks for the next page.
 */
package com.gc.app.jsk.ui.activity.archive.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gc.app.common.util.StringUtil;
import com.gc.app.jsk.R;
import com.gc.app.jsk.entity.ArchiveMedical;
import com.gc.app.jsk.entity.RequestMessage;
import com.gc.app.jsk.ui.activity.archive.CaseDetailActivity;
import com.gc.app.jsk.ui.fragment.BaseFragment;
import com.gc.app.jsk.ui.view.BaseAdapter;
import com.gc.app.jsk.ui.view.ViewHolder;
import com.gc.app.jsk.util.PullToRefreshUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊记录
 */
public class ErmFragment extends BaseFragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Request code 1901, echoed back in msg.what so handleMessage can match the reply.
     */
    private static final int REQ_MEDICAL_RECORD = 1900 + 1;
    private PullToRefreshListView mPullToRefreshListView;
    private List<ArchiveMedical> mList = new ArrayList<ArchiveMedical>();
    private BaseAdapter<ArchiveMedical> mAdapter;
    private String mPatientID = "";
    private String PID = "''";
    /**
     * Rows per page; pageNum counts from 1 and goes back to 1 whenever the list must be rebuilt.
     */
    private final int pageLimit = 20;
    private int pageNum = 1;
    /**
     * isFirstRequest gates the one-time load on first visibility, while isFirstReq only decides
     * whether a progress dialog is shown and is cleared by either pull gesture.
     */
    private boolean isFirstRequest = true;
    private boolean isSwitch = false;
    private boolean isFirstReq = true;

    @SuppressLint("InflateParams")
    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_pulltorefresh_listview, null);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        mPullToRefreshListView.setOnRefreshListener(this);
        PullToRefreshUtil.configure(mPullToRefreshListView, 4);

        return view;
    }

    @Override
    protected void initData() {
        initAdapter();
    }

    @Override
    protected void registerListener() {
        mPullToRefreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visibility tries to load the current patient; if mPatientID is empty nothing
        // is sent, yet isFirstRequest is still cleared.
        if (isVisibleToUser && isFirstRequest) {
            this.requestMedicalRecord(mPatientID);
            isFirstRequest = false;
        }
        // While a switch is pending, each time the page becomes visible the list restarts at page
        // 1.
        if (isVisibleToUser && isSwitch) {
            pageNum = 1;
            initAdapter();
            requestMedicalRecord(mPatientID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the same reload as on visibility, so a pending switch also takes effect when the
        // host resumes.
        if (isSwitch) {
            pageNum = 1;
            initAdapter();
            requestMedicalRecord(mPatientID);
        }
    }

    /**
     * 就诊记录
     */
    public void requestMedicalRecord(String patientID) {
        // A different patient restarts paging, e.g. a request for patient B made while patient A
        // is on page 3 sends pageNum 1.
        if (!TextUtils.equals(patientID, mPatientID))
            pageNum = 1;
        mPatientID = patientID;
        // An empty id sends nothing and leaves the list as it is.
        if (!TextUtils.isEmpty(mPatientID)) {
            if (isFirstReq)
                showProgressDialog("加载中");
            String searchFields = "MRID|PID|PatientID|TreatmentDate|Hospital|Faculty|Doctor|CaseType";
            RequestMessage msg = new RequestMessage("medicalRecordAddOrUpdate");
            msg.put("subMsgType", "get");
            msg.put("pageLimit", pageLimit);
            msg.put("pageNum", pageNum);
            // The filter joins the column name and the value with a bar; outputFields lists the
            // returned columns in the same bar-separated form.
            msg.put("fields", "PatientID|" + patientID);
            msg.put("outputFields", searchFields);
            // Newest records come first, so page 1 holds the latest 20.
            msg.put("sortKey", "CreateDate desc");
            msg.put("version", 2);
            request(handler, msg, REQ_MEDICAL_RECORD);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case REQ_MEDICAL_RECORD:
            // The dialog is dismissed for failed replies too, but only arg1 == 1 is parsed.
            dismissProgressDialog();
            if (msg.arg1 == 1) {
                // isSwitch is cleared only on success, so a failed load is retried on the next
                // visibility change or resume.
                isSwitch = false;
                String retStr = msg.obj.toString();
                // 第1页替换列表, 上拉的后续页追加在后
                List<ArchiveMedical> list = (List<ArchiveMedical>) StringUtil.getJSONObjFromString(retStr, new TypeToken<List<ArchiveMedical>>() {
                }.getType());
                if (pageNum == 1)
                    mList.clear();
                mList.addAll(list);
                // mAdapter wraps mList itself, so a notify is enough to show the new rows.
                initAdapter();
            }
            break;
        default:
            return super.handleMessage(msg);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
        // Subtracts one to map the list view position onto mList, e.g. the first record sits at
        // position 1 and opens mList.get(0).
        intent.putExtra("medical", mList.get(position - 1));
        startActivity(intent);
    }

    private void initAdapter() {
        // Built once around mList itself; later calls only notify, so mList has to be changed in
        // place and never replaced.
        if (mAdapter == null) {
            mAdapter = new BaseAdapter<ArchiveMedical>(getActivity(), mList, R.layout.item_archive_medical_list) {
                @Override
                public void convert(ViewHolder holder, ArchiveMedical item) {
                    // Alternates the row's head-line image: even positions show green, odd
                    // positions show orange.
                    if (holder.getPosition() % 2 == 0) {
                        holder.setImageBitmap(R.id.archive_v_headline,BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.archive_green_line));
                    } else {
                        holder.setImageBitmap(R.id.archive_v_headline,BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.archive_orange_line));
                    }
                    holder.setText(R.id.archieve_tv_treatmentDate, item.getTreatmentDate());
                    holder.setText(R.id.archieve_tv_hospDept, item.getFaculty());
                    holder.setText(R.id.archieve_tv_hospital, item.getHospital());
                }
            };
            mPullToRefreshListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉刷新
        pageNum = 1;
        // Page 1 makes handleMessage replace mList; with the dialog skipped, the pull spinner is
        // the only load indicator.
        isFirstReq = false;
        this.requestMedicalRecord(mPatientID);
        onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 上拉刷新
        pageNum++;
        // The reply is appended to mList, e.g. after pages 1 and 2 of 20 rows, pageNum 3 asks for
        // the third block of 20.
        isFirstReq = false;
        this.requestMedicalRecord(mPatientID);
        onRefreshComplete();
    }

    /**
     * 延迟1秒中后，停止刷新
     */
    private void onRefreshComplete() {
        // Hides the refresh indicator 1000 ms later, whether or not the reply has arrived by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Only stores the new state and patient; the reload waits for the next visibility change or
     * resume.
     */
    public void setIsSwitch(boolean isSwitch, String patientID) {
        this.isSwitch = isSwitch;
        mPatientID = patientID;
    }
}
