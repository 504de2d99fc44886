/*
 * Switches between two child pages, a TbflFragment2 and a StoreFragment, from a radio group. Both
 * stay alive in one container under the tags tbfl and store, and switching only hides one and
 * shows the other. fitData either reuses pages restored by tag or adds only the store page; the
 * other page is added the first time it is selected.
 */
package com.syvovia.myweb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.syvovia.myweb.R;

public class StoreRebateWrapperFragment extends BackHandledFragment
{
    private View view;
    private LayoutInflater inflater;
    private RadioGroup titleRg;

    private FragmentManager mFragmentManager;
    private Fragment mCurrentFragment;
    private Fragment tbflFragment;
    private Fragment storeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater=inflater;
        initView();
        setListener();
        fitData();
        return view;
    }

    private void initView()
    {
        view=inflater.inflate(R.layout.fragment_store_rebate_wrapper,null);
        titleRg=(RadioGroup)view.findViewById(R.id.titleRg);
    }

    private void setListener()
    {
        // The default button is checked before the listener is attached, so no switch runs before
        // fitData has created the pages.
        titleRg.check(R.id.scflRb);
        titleRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                switch(i)
                {
                    case R.id.tbflRb:
                        switchFragment(tbflFragment);
                        break;
                    // Every button other than tbflRb selects the store page.
                    default:
                        switchFragment(storeFragment);
                        break;

                }
            }
        });
    }

    private void fitData()
    {
        mFragmentManager = getChildFragmentManager();
        tbflFragment=mFragmentManager.findFragmentByTag("tbfl");
        storeFragment=mFragmentManager.findFragmentByTag("store");
        if (storeFragment != null)
        {
            // The child pages were restored with the activity, so they are reused instead of added.
            if (tbflFragment == null)
            {
                tbflFragment=new TbflFragment2();
            }
            // The current page is whichever restored page is showing: tbfl if it is added and not
            // hidden, otherwise store.
            mCurrentFragment = tbflFragment.isAdded() && !tbflFragment.isHidden() ? tbflFragment : storeFragment;
            return;
        }
        tbflFragment=new TbflFragment2();
        storeFragment=new StoreFragment();

        mCurrentFragment = storeFragment;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(R.id.rl_content, mCurrentFragment, "store");
        ft.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment targetFragment)
    {
        if (mCurrentFragment != targetFragment)
        {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (!targetFragment.isAdded())
            {
                // The tag is added together with the page so fitData can find it after a restore.
                // Hiding rather than replacing keeps each page's views and state.
                transaction.hide(mCurrentFragment).add(R.id.rl_content, targetFragment, targetFragment == tbflFragment ? "tbfl" : "store").show(targetFragment);

            } else
            {
                transaction.hide(mCurrentFragment).show(targetFragment);
            }
            mCurrentFragment = targetFragment;
            // commitAllowingStateLoss also commits after state is saved, in which case this change
            // may not survive a restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }
}
