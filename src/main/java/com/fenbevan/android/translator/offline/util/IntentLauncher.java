/*
 * Click listener that opens the dictionary screen. The constructor prepares a DictionaryActivity
 * fragment with the chosen dictionary file, index short name and search token. Each click runs the
 * onGo hook, then swaps that fragment into the container with a back-stack entry.
 */
package com.fenbevan.android.translator.offline.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.DictionaryActivity;

import java.io.File;

public class IntentLauncher implements View.OnClickListener {
    private DictionaryActivity dictionaryActivity;
	private Fragment currentFragment;
	
	/**
	 * selectedDictFile must be non-null, since its absolute path is read at once.
	 */
	public IntentLauncher(Fragment currentFragment, File selectedDictFile, String shortName, String searchToken) {
		this.currentFragment = currentFragment;
		this.dictionaryActivity = new DictionaryActivity();
		Bundle bundle = new Bundle();
		bundle.putString("dictFile", selectedDictFile.getAbsolutePath());
		bundle.putString("indexShortName", shortName);
		bundle.putString("searchToken", searchToken);
		dictionaryActivity.setArguments(bundle);
	}
	
	protected void onGo(){
		
	}

	private void go() {
		onGo();
		FragmentTransaction beginTransaction = currentFragment.getFragmentManager().beginTransaction();
		beginTransaction.replace(R.id.root_frame_4, dictionaryActivity).addToBackStack(null).commit();
	}

	@Override
	public void onClick(View v) {
		go();	
	}

}
