/*
 * Serves a fixed list of fragments to a pager by index. Count and items come from the list given
 * to the two-argument constructor, so the list-taking constructor must be used before the adapter
 * is queried.
 */
package com.welledor.doctor.recipe.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<?> fragmentsList;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<?> fragmentsList) {
        super(fm);
        this.fragmentsList = fragmentsList;

    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    public Fragment getItem(int position) {
        // Every element must be a Fragment; anything else fails this cast.
        return (Fragment) fragmentsList.get(position);
    }


    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
 }
