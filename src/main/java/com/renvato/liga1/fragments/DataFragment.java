/*
 * Base list fragment that shows one of three views, list, progress or error, chosen by its state
 * fields. Each state setter updates the fields and then calls notifyDataChanged, which refills the
 * adapter from data and sets each view's visibility. Before onCreateView has made the views,
 * notifyDataChanged returns early. onCreateView calls it once, so state set earlier appears as
 * soon as the view exists.
 */
package com.renvato.liga1.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import classic.soccer.league.kor.R;
import com.renvato.liga1.connectivity.BEResponseCode;

import java.util.ArrayList;

public abstract class DataFragment<T> extends Fragment
{
    /**
     * Null until setData; BaseActivity treats null or empty as nothing to show.
     */
    private ArrayList<T> data;
    private boolean loading;
    private boolean keepList;
    private BEResponseCode error;
    private ListView listView;
    private View progressView;
    private TextView errorView;
    private ArrayAdapter<T> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        progressView = view.findViewById(R.id.progress);
        errorView = (TextView) view.findViewById(R.id.error);
        adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        notifyDataChanged();
        return view;
    }

    public ArrayList<T> getData()
    {
        return data;
    }

    public void setData(ArrayList<T> data)
    {
        this.data = data;
        loading = false;
        // New data clears both loading and any error, so the list shows.
        error = null;
        notifyDataChanged();
    }

    public void showError(BEResponseCode error)
    {
        this.error = error;
        loading = false;
        notifyDataChanged();
    }

    /**
     * @param keepList whether the list stays visible under the progress view
     */
    public void showProgress(boolean keepList)
    {
        loading = true;
        this.keepList = keepList;
        // Starting progress clears an earlier error.
        error = null;
        notifyDataChanged();
    }

    public void showLoading()
    {
        showProgress(false);
    }

    public void notifyDataChanged()
    {
        if (listView == null)
            return;
        // The adapter holds its own item list, which is refilled in full on every change.
        adapter.clear();
        if (data != null)
            adapter.addAll(data);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The list shows when there is no error and the fragment is idle, or is loading with
        // keepList; e.g. loading with keepList false leaves only the progress view showing.
        listView.setVisibility(error == null && (!loading || keepList) ? View.VISIBLE : View.GONE);
        errorView.setVisibility(error != null ? View.VISIBLE : View.GONE);
        if (error != null)
            errorView.setText(error.getMessage());
    }
}
