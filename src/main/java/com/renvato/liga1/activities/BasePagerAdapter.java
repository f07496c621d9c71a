/*
 * PagerAdapter that hosts framework fragments, one per page. It calls the subclass's getItem only
 * when no fragment with the page's tag exists yet. All adds and attaches made during one pager
 * update go into a single transaction, which finishUpdate commits at once.
 */
package com.renvato.liga1.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePagerAdapter extends PagerAdapter
{
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public BasePagerAdapter(FragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getPageIcon(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        // The tag combines container id and position, so a fragment the FragmentManager restored
        // after recreation is found and reattached, not added twice; e.g. container 7, position 2
        // gives android:switcher:7:2.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null)
            transaction.attach(fragment);
        else
        {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        if (transaction != null)
        {
            // Commits at once, even after state is saved, so the fragments and their views exist
            // before the pager calls isViewFromObject. The field is then cleared so the next
            // update begins a new transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return ((Fragment) object).getView() == view;
    }
}
