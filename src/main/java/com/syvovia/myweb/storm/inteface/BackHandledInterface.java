/*
 * Contract through which a host is told which BackHandledFragment is currently selected.
 */
package com.syvovia.myweb.storm.inteface;

import com.syvovia.myweb.storm.fragment.BackHandledFragment;

public interface BackHandledInterface{

	//当Fragment被选中的时候通知BackHandledFragment
	public abstract void setSelectedFragment(BackHandledFragment backHandledFragment);

}
