package com.solsatra.android.GAND.GloftGLLO;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.solsatra.android.wrapper.AppHelper;

public class MyReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			
			// Shows or hides frameLayoutG in the active SelectGameActivity. With no active
			// activity nothing happens, and any exception is swallowed.
			if(SelectGameActivity.activeActivity != null){
				FrameLayout wrapper = (FrameLayout)SelectGameActivity.activeActivity.findViewById(R.id.frameLayoutG);				
				if(AppHelper.shouldShowFrame())
				{
					wrapper.setVisibility(View.VISIBLE);
				}else{
					wrapper.setVisibility(View.GONE);
				}				
			}
			
		}catch(Exception e){
		}
		
		
	}
	
}
