package com.solsatra.android.GAND.GloftGLLO;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A pager page showing one picture: a game's splash on the carousel, a help page in the help.
 */
public class PageFragment extends Fragment {

	static PageFragment newInstance(int imageId) {
		PageFragment page = new PageFragment();
		Bundle args = new Bundle();
		args.putInt("image", imageId);
		page.setArguments(args);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page, container, false);
		((ImageView) view.findViewById(R.id.iv_page)).setImageResource(getArguments().getInt("image"));
		return view;
	}
}
