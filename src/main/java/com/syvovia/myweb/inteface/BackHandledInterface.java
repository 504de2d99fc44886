package com.syvovia.myweb.inteface;

import com.syvovia.myweb.fragment.BackHandledFragment;

/**
 * The host records which BackHandledFragment is currently selected.
 */
public interface BackHandledInterface{

    /**
     * set the Fragment to BackHandledFragment
     * @param selectedFragment
     */
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
