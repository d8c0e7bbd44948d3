package com.dravito.fsrhilmkapp.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * implementation of the pager adapter that shows the interpreter at the
 * All_InterpreterActivity to chose the user an interpreter to ask to interpret his dream
 */
public class ConcatWithInterpreterPager extends FragmentPagerAdapter{
    /**
     * These two lists run in parallel. addFragment always appends to both, so any position
     * below getCount is valid in both getItem and getPageTitle.
     */
    List<Fragment> fragmentList=new ArrayList<>();
    List<String> pagerTitle=new ArrayList<>();
    ConcatWithInterpreterPager(FragmentManager childFragmentManager) {
        super(childFragmentManager);
    }
    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return  pagerTitle.get(position);
    }
    void addFragment(Fragment f,String title){
        fragmentList.add(f);
        pagerTitle.add(title);
    }
}
