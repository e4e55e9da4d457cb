/*
 * Calls lazyLoad each time the fragment's user-visible hint becomes true, and calls onInvisible
 * when it becomes false, so subclasses can wait to load until the page is shown.
 */
package com.sellalia.common.base;

import android.support.v4.app.Fragment;

public abstract class LazyFragment extends Fragment {

	
	protected void onVisible() {
		lazyLoad();
	}

	protected abstract void lazyLoad();

	protected void onInvisible() {
		
	}

	@Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
        super.setUserVisibleHint(isVisibleToUser);  
        if (getUserVisibleHint()) {
            onVisible();  
        } else {  
            onInvisible();  
        }  
    }  
}
